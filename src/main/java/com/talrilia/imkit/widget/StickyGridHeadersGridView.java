package com.talrilia.imkit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组显示的 GridView: 适配器是 {@link StickyGridHeadersSimpleAdapter} 时,
 * 每组之前插入一行标题(标题放在该行第一格, 其余格留空), 组的最后一行不足时用空格补齐.
 * 点击回调中的 position 是适配器中的原始位置.
 */
public class StickyGridHeadersGridView extends GridView {

    private int mNumColumns;
    private HeadersAdapterWrapper mWrapper;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        if (numColumns > 0) {
            mNumColumns = numColumns;
            if (mWrapper != null) {
                mWrapper.rebuild();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        if (columns > 0 && columns != mNumColumns) {
            mNumColumns = columns;
            if (mWrapper != null) {
                mWrapper.rebuild();
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            int columns = getNumColumns();
            if (columns > 0) {
                mNumColumns = columns;
            }
            mWrapper = new HeadersAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(mWrapper);
        } else {
            mWrapper = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int original = mWrapper == null ? position : mWrapper.toOriginalPosition(position);
                if (original >= 0) {
                    listener.onItemClick(parent, view, original, id);
                }
            }
        });
    }

    private class HeadersAdapterWrapper extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;

        private final StickyGridHeadersSimpleAdapter mDelegate;
        /**
         * For each grid cell: the original position (>= 0) of an item, or HEADER/FILLER.
         */
        private final List<Integer> mCells = new ArrayList<>();
        /**
         * For each HEADER cell: the original position of the first item of its group.
         */
        private final List<Integer> mHeaderFirst = new ArrayList<>();

        HeadersAdapterWrapper(StickyGridHeadersSimpleAdapter delegate) {
            mDelegate = delegate;
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                }
            });
            build();
        }

        private void build() {
            mCells.clear();
            mHeaderFirst.clear();
            int columns = Math.max(1, mNumColumns);
            int count = mDelegate.getCount();
            int i = 0;
            while (i < count) {
                long headerId = mDelegate.getHeaderId(i);
                mCells.add(HEADER);
                mHeaderFirst.add(i);
                for (int k = 1; k < columns; k++) {
                    mCells.add(FILLER);
                    mHeaderFirst.add(-1);
                }
                int inGroup = 0;
                while (i < count && mDelegate.getHeaderId(i) == headerId) {
                    mCells.add(i);
                    mHeaderFirst.add(-1);
                    inGroup++;
                    i++;
                }
                int rest = inGroup % columns;
                if (rest != 0) {
                    for (int k = rest; k < columns; k++) {
                        mCells.add(FILLER);
                        mHeaderFirst.add(-1);
                    }
                }
            }
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        int toOriginalPosition(int position) {
            if (position < 0 || position >= mCells.size()) {
                return -1;
            }
            int cell = mCells.get(position);
            return cell >= 0 ? cell : -1;
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            int original = toOriginalPosition(position);
            return original >= 0 ? mDelegate.getItem(original) : null;
        }

        @Override
        public long getItemId(int position) {
            int original = toOriginalPosition(position);
            return original >= 0 ? mDelegate.getItemId(original) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int original = toOriginalPosition(position);
            return original >= 0 && mDelegate.isEnabled(original);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = mCells.get(position);
            if (cell == HEADER) {
                return mDelegate.getViewTypeCount();
            } else if (cell == FILLER) {
                return mDelegate.getViewTypeCount() + 1;
            }
            return mDelegate.getItemViewType(cell);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = mCells.get(position);
            if (cell == HEADER) {
                return mDelegate.getHeaderView(mHeaderFirst.get(position), convertView, parent);
            } else if (cell == FILLER) {
                View filler = convertView;
                if (filler == null) {
                    filler = new View(parent.getContext());
                }
                return filler;
            }
            return mDelegate.getView(cell, convertView, parent);
        }
    }
}
