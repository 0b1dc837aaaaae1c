// Stand-in for the eteams IM module's unread listener (com.zalmevel.teams.imkit, part of a separately built
// library served by no registry): hears the total of unread messages.
package com.zalmevel.teams.imkit.listener;

public interface OnUnreadSumChangeListener {
    void onUnreadSumChange(int sum);
}
