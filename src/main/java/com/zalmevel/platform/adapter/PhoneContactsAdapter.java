package com.zalmevel.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.bean.UserInfo;
import com.talrilia.imkit.widget.WaveSideBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录列表：每组第一个人上方显示首字母，可按姓名、拼音或号码过滤
 */
public class PhoneContactsAdapter extends BaseAdapter implements Filterable {
    /**
     * 全部联系人
     */
    private List<UserInfo> userInfoList = new ArrayList<UserInfo>();
    /**
     * 当前显示的（过滤后的）联系人
     */
    private List<UserInfo> showList = new ArrayList<UserInfo>();
    private ContactFilter filter;

    public PhoneContactsAdapter setData(List<UserInfo> list) {
        userInfoList = list == null ? new ArrayList<UserInfo>() : list;
        showList = userInfoList;
        notifyDataSetChanged();
        return this;
    }

    /**
     * 把出现过的首字母按顺序放进letters，供侧边字母栏使用
     */
    public void setLetter(List<String> letters, WaveSideBarView sideBarView) {
        letters.clear();
        for (UserInfo info : userInfoList) {
            if (!letters.contains(info.getFirstLetter())) {
                letters.add(info.getFirstLetter());
            }
        }
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    /**
     * 首字母为section的第一个人的位置，没有时返回-1
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < showList.size(); i++) {
            String letter = showList.get(i).getFirstLetter();
            if (letter != null && letter.length() > 0 && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.letter = new TextView(context);
            holder.letter.setBackgroundColor(Color.parseColor("#f2f2f2"));
            holder.letter.setTextColor(Color.parseColor("#999999"));
            holder.letter.setPadding(dp(context, 15), dp(context, 4), 0, dp(context, 4));
            holder.name = new TextView(context);
            holder.name.setTextColor(Color.parseColor("#333333"));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setPadding(dp(context, 15), dp(context, 10), dp(context, 15), 0);
            holder.phone = new TextView(context);
            holder.phone.setTextColor(Color.parseColor("#999999"));
            holder.phone.setPadding(dp(context, 15), dp(context, 2), dp(context, 15), dp(context, 10));
            layout.addView(holder.letter);
            layout.addView(holder.name);
            layout.addView(holder.phone);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo info = showList.get(position);
        boolean firstOfSection = position == 0
                || !info.getFirstLetter().equals(showList.get(position - 1).getFirstLetter());
        holder.letter.setVisibility(firstOfSection ? View.VISIBLE : View.GONE);
        holder.letter.setText(info.getFirstLetter());
        holder.name.setText(info.getUsername());
        holder.phone.setText(info.getPhoneNumber());
        return convertView;
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<UserInfo> result;
            if (constraint == null || constraint.length() == 0) {
                result = userInfoList;
            } else {
                String key = constraint.toString().toUpperCase();
                result = new ArrayList<UserInfo>();
                for (UserInfo info : userInfoList) {
                    if ((info.getUsername() != null && info.getUsername().toUpperCase().contains(key))
                            || (info.getPinyin() != null && info.getPinyin().contains(key))
                            || (info.getPhoneNumber() != null && info.getPhoneNumber().contains(key))) {
                        result.add(info);
                    }
                }
            }
            results.values = result;
            results.count = result.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            showList = (List<UserInfo>) results.values;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView letter;
        TextView name;
        TextView phone;
    }
}
