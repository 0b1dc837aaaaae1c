// Stand-in for the eteams IM module's conversation list (com.zalmevel.teams.imkit, part of a separately built
// library served by no registry): the eteams conversations of the signed-in user. The eteams IM service can't
// be reached here, so the list is empty, refreshing finds nothing and the unread total stays 0.
package com.zalmevel.teams.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalmevel.teams.imkit.listener.OnUnreadSumChangeListener;

public class ConversationListFragment extends Fragment {
    private OnUnreadSumChangeListener onUnreadSumChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    public void setOnUnreadSumChangeListener(OnUnreadSumChangeListener listener) {
        this.onUnreadSumChangeListener = listener;
    }

    /**
     * Asks the service again; with no service there is nothing new, and the unread total is 0.
     */
    public void refreshList() {
        if (onUnreadSumChangeListener != null) {
            onUnreadSumChangeListener.onUnreadSumChange(0);
        }
    }
}
