// Stand-in for the recyclerview-swipe library (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 lacks
// the members the code calls): the items of one side's swipe menu, in the order they were added (the first
// is the one nearest the row's content).
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /** Width of the whole menu in pixels. */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
