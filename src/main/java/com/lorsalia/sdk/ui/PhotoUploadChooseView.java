/*
 * A RecyclerView that installs its own vertical LinearLayoutManager and builds a new
 * PhotoUploadAdapter each time setData gets a non-null list. The click listener is kept on the
 * view as well as on the adapter, so it survives adapter replacement and can be set before or
 * after the data. Call setData before update, because update uses the adapter and list that
 * setData stores.
 */
package com.lorsalia.sdk.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import java.util.List;

public class PhotoUploadChooseView extends RecyclerView {

    private Context mContext;

    private List<PhotoUploadBean> mData;
    private PhotoUploadAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private PhotoUploadAdapter.OnItemClickListener mClickListener;

    public PhotoUploadChooseView(Context context) {
        this(context, null);
    }

    public PhotoUploadChooseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoUploadChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;

        mLayoutManager = new LinearLayoutManager(this.mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        setLayoutManager(mLayoutManager);

        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void setData(List<PhotoUploadBean> data) {
        // A null list is ignored, leaving any earlier adapter and data in place.
        if (data != null) {
            mData = data;

            mAdapter = new PhotoUploadAdapter(mContext, mData);
            setAdapter(mAdapter);

            // Re-applies a listener set before this adapter existed, because the new adapter
            // starts without one.
            if (mClickListener != null) {
                mAdapter.setOnItemClickListener(mClickListener);

            }
        }
    }

    public void update() {
        mAdapter.notifyDataSetChanged();
        // With 5 items this aligns item 4's top with the top of the list, showing the newest
        // entry.
        mLayoutManager.scrollToPositionWithOffset(mData.size() - 1, 0);
    }

    public void setOnItemClickListener(PhotoUploadAdapter.OnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;

        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(this.mClickListener);
        }
    }

    /**
     * Clears the listener in both places, so a later setData does not re-attach it.
     */
    public void unregisterCallback() {
        this.mClickListener = null;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(null);
        }
    }
}
