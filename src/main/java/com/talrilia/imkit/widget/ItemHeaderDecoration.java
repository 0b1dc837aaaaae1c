package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.talrilia.imkit.model.MessageBean;

import java.util.List;

/**
 * 按月分组的列表的悬浮标题: 列表顶部始终画出当前第一项所在分组的 titleTag,
 * 下一组的标题行滑上来时把它顶上去.
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {

    private final List<MessageBean> mDatas;
    private final Paint mBgPaint;
    private final Paint mTextPaint;
    private final int mTitleHeight;
    private final int mPaddingLeft;

    public ItemHeaderDecoration(Context context, List<MessageBean> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        mPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#F2F2F2"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDatas == null || mDatas.isEmpty() || parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        String tag = mDatas.get(position).titleTag;
        if (tag == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        // When the next row starts a new group, the pinned title is pushed up by it.
        if (position + 1 < mDatas.size()) {
            MessageBean next = mDatas.get(position + 1);
            if (next.titleTag != null && !next.titleTag.equals(tag) && first.getBottom() < mTitleHeight) {
                top = first.getBottom() - mTitleHeight;
            }
        }
        c.drawRect(left, top, right, top + mTitleHeight, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = top + mTitleHeight / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(tag, left + mPaddingLeft, baseline, mTextPaint);
    }
}
