package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.AppClose;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * "+" 面板中的图片: 打开相册多选图片(最多 9 张).
 * 相册结果以 MessageUtils.REQUEST_CODE_FILE 回到会话界面, 由会话界面交给文字输入区域发送.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        return "" + R.drawable.group_pictrue;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rc_plugins_image);
    }

    @Override
    public void onPluginClick(View view) {
        Activity activity = getCurrentFragment() != null ? getCurrentFragment().getActivity() : null;
        if (activity == null) {
            activity = AppClose.getInstance().getCurrActivity();
        }
        if (activity == null) {
            return;
        }
        boolean noScreenShot = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(9)
                .previewImage(true)
                .NoSrceenShot(noScreenShot)
                .forResult(MessageUtils.REQUEST_CODE_FILE);
    }
}
