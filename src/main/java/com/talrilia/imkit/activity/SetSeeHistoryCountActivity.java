/*
 * Shows a list of history-count options and lets the user pick one, returning the pick to the
 * screen that opened it. The starting pick comes from the "seeHistory_count" extra and the list
 * from MessageUtils.getSeeHistoryCount(). onCreate reads both, then initView sets up the views and
 * the row listener, and initData attaches the adapter. Tapping a row stores its value in
 * current_count and redraws the list to move the check mark. The confirm text returns that value
 * as "select_count" with result code 111, while the back button closes with no result.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SetSeeHistoryCountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each entry is both the label shown and the value returned; "-1" is shown with the "all"
     * string but still returned as "-1".
     */
    private List<String> seeHistoryCount;
    /**
     * Holds the current pick: the caller's value at first, then the last tapped row.
     * onBindViewHolder compares it to each row, and the confirm button returns it.
     */
    private String current_count;
    private RecyclerView ry_listview;
    private CountRecyclerAdapter adapter;
    /**
     * Created in initView before initData builds the adapter, so the row click handlers find it
     * already set.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_history_layout);

        // Needs to be set before any row is bound, because onBindViewHolder calls equals on it.
        current_count = getIntent().getStringExtra("seeHistory_count");
        seeHistoryCount = MessageUtils.getSeeHistoryCount();
        // initView has to run before initData, since it assigns ry_listview and the listener that
        // the adapter uses.
        initView();
        initData();
    }

    private void initData() {
        // With a null list no adapter is attached and the list stays blank.
        if (seeHistoryCount != null) {
            adapter = new CountRecyclerAdapter();
            ry_listview.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        TextView toptitle = (TextView) this.findViewById(R.id.title);
        toptitle.setText(LanguageUtil.getText(this, "new_member_see_count"));
        TextView rightText = (TextView) this.findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        rightText.setText(LanguageUtil.getText(this, "sure"));

        this.findViewById(R.id.top_back).setOnClickListener(this);

        ry_listview = (RecyclerView) findViewById(R.id.ry_listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        ry_listview.setLayoutManager(mLayoutManager);

        itemClickListener = new onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The whole list is redrawn so the old row hides its mark and the new one
                    // shows it. For example, tapping position 2 of ["10","20","-1"] sets
                    // current_count to "-1". A position outside the list throws; the error is
                    // printed and the pick stays as it was.
                    current_count = seeHistoryCount.get(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.top_back) {
            finish();
        } else if (viewid == R.id.right_text) {
            Intent intent = new Intent();
            // If no row was tapped, the caller gets back the value it passed in.
            intent.putExtra("select_count", current_count);
            setResult(111, intent);
            finish();
        }
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * As an inner class it reads seeHistoryCount and current_count straight from the activity, so
     * notifyDataSetChanged draws their current values.
     */
    class CountRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public CountRecyclerAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.seehistory_item, parent, false);
            final seeViewHolder viewHolder = new seeViewHolder(contentView);
            // The listener is set once for each created view. The position is read at click time,
            // so a recycled holder reports the row it shows now.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int position = viewHolder.getLayoutPosition();
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String key = seeHistoryCount.get(position);
            seeViewHolder realViewHolder = (seeViewHolder) holder;

            // Visibility is set in both branches because holders are reused, and a reused row
            // could still show an old mark.
            if (current_count.equals(key)) {
                realViewHolder.count_isChecked.setVisibility(View.VISIBLE);
            } else {
                realViewHolder.count_isChecked.setVisibility(View.GONE);
            }

            // "-1" stands for "all history"
            if ("-1".equals(key)) {
                // The label is swapped only after the comparison above, so current_count keeps the
                // raw "-1".
                key = getString(R.string.all);
            }

            realViewHolder.see_history_count.setText(key);
        }

        @Override
        public int getItemCount() {
            // Returns zero rows for a null list.
            return seeHistoryCount == null ? 0 : seeHistoryCount.size();
        }

        class seeViewHolder extends RecyclerView.ViewHolder {
            private TextView see_history_count;
            private ImageView count_isChecked;
            private ImageView below_line;

            seeViewHolder(View itemView) {
                super(itemView);
                see_history_count = (TextView) itemView.findViewById(R.id.see_history_count);
                count_isChecked = (ImageView) itemView.findViewById(R.id.count_isChecked);
                below_line = (ImageView) itemView.findViewById(R.id.below_line);
            }
        }
    }

}
