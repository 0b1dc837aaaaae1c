// Stand-in for the recyclerview-swipe library (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 lacks
// the members the code calls, which used a modified copy): fills the left and right swipe menus of a row
// of the given view type.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
