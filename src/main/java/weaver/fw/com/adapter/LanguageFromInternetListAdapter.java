package weaver.fw.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.util.SPUtil;

/**
 * 服务器提供的语言列表：只有一组（第 0 组），每种语言一行，当前所选语言标成蓝色并带勾
 */
public class LanguageFromInternetListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<LanguageBean> languageList;

    public LanguageFromInternetListAdapter(Context context, List<LanguageBean> languageList) {
        this.context = context;
        this.languageList = languageList;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return languageList == null ? 0 : languageList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return languageList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return languageList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = new View(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(10)));
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(dp(15), 0, dp(15), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setBackgroundColor(Color.WHITE);
        }
        LanguageBean bean = languageList.get(childPosition);
        boolean current = bean.lang_tag != null && bean.lang_tag.equals(SPUtil.getInstance(context).getCurrentLanguageTag());
        textView.setText(current ? bean.lang_name + "  \u2713" : bean.lang_name);
        textView.setTextColor(current ? Color.parseColor("#3C8DF5") : Color.parseColor("#333333"));
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
