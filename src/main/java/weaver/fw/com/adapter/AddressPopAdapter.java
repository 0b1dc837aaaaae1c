package weaver.fw.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import io.rong.imlib.model.Node;

/**
 * 组织架构页标题弹窗中的根节点（公司）列表，当前选中的节点标成蓝色
 */
public class AddressPopAdapter extends BaseAdapter {

    private final Context context;
    private final List<Node> datas;

    public AddressPopAdapter(Context context, List<Node> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(dp(15), 0, dp(15), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setSingleLine(true);
        }
        Node node = datas.get(position);
        textView.setText(node.name);
        textView.setTextColor(node.isChecked ? Color.parseColor("#3C8DF5") : Color.parseColor("#333333"));
        return textView;
    }
}
