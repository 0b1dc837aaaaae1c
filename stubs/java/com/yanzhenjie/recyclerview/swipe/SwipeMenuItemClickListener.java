// Stand-in for the recyclerview-swipe library (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 lacks
// the members the code calls): told which swipe menu item of which row was tapped.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
