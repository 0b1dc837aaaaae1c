package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.PicturePagerActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 图片消息气泡: 显示缩略图(本地缩略图文件, 或消息带的 Base64 缩略图, 或服务器上的图片).
 * 点击打开图片浏览 PicturePagerActivity(extra message), 可左右翻看会话中的图片; 长按为消息操作菜单.
 */
@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setMaxWidth(dp(context, 140));
        image.setMaxHeight(dp(context, 140));
        image.setMinimumWidth(dp(context, 60));
        image.setMinimumHeight(dp(context, 60));
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return image;
    }

    @Override
    public View bindView(View v, int position, ImageMessage content, UIMessage message) {
        ImageView image = (ImageView) v;
        Uri thumUri = content.getThumUri();
        if (thumUri != null && "file".equals(thumUri.getScheme()) && new File(thumUri.getPath()).exists()) {
            Bitmap thumb = BitmapFactory.decodeFile(thumUri.getPath());
            if (thumb != null) {
                image.setImageBitmap(thumb);
                return v;
            }
        }
        if (!TextUtils.isEmpty(content.getBase64())) {
            try {
                byte[] bytes = Base64.decode(content.getBase64(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    return v;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Uri uri = content.getLocalUri() != null ? content.getLocalUri() : content.getRemoteUri();
        if (uri != null) {
            Glide.with(v.getContext().getApplicationContext()).load(uri).into(image);
        } else {
            image.setImageResource(R.drawable.viewpager_default);
        }
        return v;
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(), "picture") + "]");
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), PicturePagerActivity.class);
        intent.putExtra("message", message.getMessage());
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(final View view, int position, ImageMessage content, final UIMessage message) {
        showLongClickActions(view, message);
    }

    /**
     * 长按菜单: MessageItemLongClickActionManager 中对这条消息可用的操作, 按优先级从高到低.
     */
    static void showLongClickActions(final View view, final UIMessage message) {
        final Context context = view.getContext();
        final List<MessageItemLongClickAction> actions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        Collections.sort(actions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                return rhs.priority - lhs.priority;
            }
        });
        List<String> items = new ArrayList<>();
        for (MessageItemLongClickAction action : actions) {
            items.add(action.getTitle(context));
        }
        OptionsPopupDialog.newInstance(context, items.toArray(new String[items.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        actions.get(which).listener.onMessageItemLongClick(context, view, message);
                    }
                }).show();
    }
}
