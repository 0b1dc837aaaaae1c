package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.activity.VideoPlayerActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.FileMessage;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * 文件消息气泡: 文件图标、文件名和大小(extra 中的 fileSize). 点击与会话文件列表一样打开:
 * 需允许接收文件, 可预览的类型在禁止下载预览时提示; 视频在播放界面打开, 其余(pdf 也是)在下载界面打开.
 * 长按为消息操作菜单(含存到云盘).
 */
@ProviderTag(messageContent = FileMessage.class)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(context, 10), dp(context, 8), dp(context, 10), dp(context, 8));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(dp(context, 6));
        layout.setBackgroundDrawable(bubble);
        ViewHolder holder = new ViewHolder();
        holder.icon = new ImageView(context);
        layout.addView(holder.icon, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(context, 8), 0, 0, 0);
        holder.name = new TextView(context);
        holder.name.setTextColor(Color.parseColor("#333333"));
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.name.setMaxWidth(dp(context, 180));
        texts.addView(holder.name);
        holder.size = new TextView(context);
        holder.size.setTextColor(Color.parseColor("#999999"));
        holder.size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(holder.size);
        layout.addView(texts);
        layout.setTag(holder);
        return layout;
    }

    private static String extraValue(FileMessage content, String key) {
        try {
            return ActivityUtil.getDataFromJson(new JSONObject(content.getExtra()), key);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public View bindView(View v, int position, FileMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String name = content.getContent() == null ? "" : content.getContent();
        holder.icon.setImageResource(ActivityUtil.getResoureID(name));
        holder.name.setText(name);
        long size = NumberUtils.toLong(extraValue(content, "fileSize"), -1);
        holder.size.setText(size >= 0 ? MessageUtils.formetFileSize(size) : "");
        return v;
    }

    @Override
    public Spannable getContentSummary(FileMessage data) {
        return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(), "file") + "]" + (data.getContent() == null ? "" : data.getContent()));
    }

    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {
        if (!RongContext.getInstance().isChatFileReceive()) {
            return;
        }
        Context context = view.getContext();
        String fileName = content.getContent() == null ? "" : content.getContent();
        String extension = ActivityUtil.getFileExtension(fileName);
        extension = extension == null ? "" : extension;
        if (RongContext.getInstance().isCanFilePre(extension) && RongContext.getInstance().isForbid_download_preview()) {
            ActivityUtil.DisplayShortToast(context, LanguageUtil.getText(context, "forbid_download_document"));
            return;
        }
        String url = ActivityUtil.initDownloadFileUrl(extraValue(content, "fileid"), message.getTargetId());
        if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("3gp")) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("videoType", extension);
            intent.putExtra("msg_id", extraValue(content, "msg_id"));
            intent.putExtra("video_name", fileName);
            if (StringUtil.isNotEmpty(content.getFilepath()))
                intent.putExtra("video_path", content.getFilepath());
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, FileDownLoadActivity.class);
        intent.putExtra("filename", URLEncoder.encode(fileName));
        intent.putExtra("url", url);
        if (extension.equals("pdf")) {
            intent.putExtra("pdfname", fileName);
            intent.putExtra("isOnlyReadMode", false);
        }
        context.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, FileMessage content, UIMessage message) {
        ImageMessageItemProvider.showLongClickActions(view, message);
    }
}
