package com.zalmevel.platform.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.voice.VoiceUtils;

import java.util.List;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 语音会议的成员列表：每人显示头像、名字和状态（呼叫中、未接通、已拒绝、已挂断、静音），点击交给OnItemClickListener。
 * 列表就是会议的成员列表（MeetingHelper.totalMemberList），增删改都在这个列表上做
 */
public class VoiceMeetingAdapter extends RecyclerView.Adapter<VoiceMeetingAdapter.ViewHolder> {
    private Activity activity;
    private List<MeetingMember> list;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VoiceMeetingAdapter(Activity activity, List<MeetingMember> list) {
        this.activity = activity;
        this.list = list;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 更新一个人的状态
     */
    public void notifyOneItem(int position, MeetingMember member) {
        list.set(position, member);
        notifyItemChanged(position);
    }

    /**
     * 在position处加入新邀请的人
     */
    public void addItem(int position, List<MeetingMember> members) {
        list.addAll(position, members);
        notifyItemRangeInserted(position, members.size());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView avatar = new ImageView(activity);
        layout.addView(avatar, new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density)));
        TextView name = new TextView(activity);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        layout.addView(name);
        TextView state = new TextView(activity);
        state.setTextColor(Color.parseColor("#cccccc"));
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        layout.addView(state);
        layout.setLayoutParams(new RecyclerView.LayoutParams((int) (70 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(layout, avatar, name, state);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MeetingMember member = list.get(position);
        GlideUtil.getInstance().loadCicle(activity, holder.avatar, member.getimageUrl(), R.drawable.rc_default_portrait);
        String userName = member.userName;
        if (StringUtil.isEmpty(userName)) {
            userName = VoiceUtils.getUserName(member.getuserId());
        }
        holder.name.setText(userName);
        holder.state.setText(stateText(member.gettype()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
    }

    private String stateText(int type) {
        switch (type) {
            case MeetingMember.FWVoipCallManageModeCalling:
                return LanguageUtil.getText(activity, "calling");
            case MeetingMember.FWVoipCallManageModeFailed:
                return LanguageUtil.getText(activity, "no_answer");
            case MeetingMember.FWVoipCallManageModeRefused:
                return LanguageUtil.getText(activity, "refused");
            case MeetingMember.FWVoipCallManageModeHangUp:
                return LanguageUtil.getText(activity, "hung_up");
            case MeetingMember.FWVoipCallManageModeMuted:
                return LanguageUtil.getText(activity, "muted");
            default:
                return "";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView state;

        ViewHolder(View itemView, ImageView avatar, TextView name, TextView state) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
            this.state = state;
        }
    }
}
