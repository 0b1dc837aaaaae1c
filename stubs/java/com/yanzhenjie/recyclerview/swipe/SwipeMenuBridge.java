// Stand-in for the recyclerview-swipe library (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 lacks
// the members the code calls): the tapped swipe menu item: its index in its menu, the row's adapter
// position, and a way to close the open menu.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {
    private final SwipeMenuRecyclerView recyclerView;
    private final int position;
    private final int adapterPosition;

    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView, int position, int adapterPosition) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    /** Index of the tapped item in its menu, in the order the items were added. */
    public int getPosition() {
        return position;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void closeMenu() {
        recyclerView.closeMenu();
    }
}
