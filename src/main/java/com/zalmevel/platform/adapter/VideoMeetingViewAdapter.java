package com.zalmevel.platform.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevel.platform.bean.MeetingMember;
import com.talrilia.imkit.RongIM;
import com.talrilia.voice.VoiceUtils;

import java.util.List;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 视频会议底部的小窗口：每人一个视频画面（关闭摄像头的显示名字），点击交给OnItemClickListener（切换到大画面）
 */
public class VideoMeetingViewAdapter extends RecyclerView.Adapter<VideoMeetingViewAdapter.ViewHolder> {
    private Activity activity;
    private List<MeetingMember> list;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VideoMeetingViewAdapter(Activity activity, List<MeetingMember> list) {
        this.activity = activity;
        this.list = list;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(new RecyclerView.LayoutParams((int) (90 * density), (int) (120 * density)));
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MeetingMember member = list.get(position);
        FrameLayout container = (FrameLayout) holder.itemView;
        container.removeAllViews();
        String userId = member.getuserId();
        if (!member.getCloseCamera()) {
            try {
                int uid = Integer.parseInt(userId.replace("_pc", ""));
                RtcEngine engine = RongIM.getInstance().getmRtcEngine();
                SurfaceView surfaceView = RtcEngine.CreateRendererView(activity);
                surfaceView.setZOrderMediaOverlay(true);
                container.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                VideoCanvas canvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid);
                if (engine != null) {
                    if (userId.equals(VoiceUtils.getMyUserId())) {
                        engine.setupLocalVideo(canvas);
                    } else {
                        engine.setupRemoteVideo(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TextView name = new TextView(activity);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        name.setText(VoiceUtils.getUserName(userId));
        container.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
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

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
