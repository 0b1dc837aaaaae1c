/*
 * Builds media image URLs from a server address and loads images with Glide. The two URL builders
 * differ only in the endpoint they target, get or getopen. The welcome-page download takes the
 * background image ID from the global settingInfo, fetches the file, and writes its local path
 * back into those settings before saving them under the server address. getPicPixels decodes an
 * image and reports its width and height through OnPicturePixelListener.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;

import java.io.File;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.WelcomeInfo;

public class PictureUrlUtil {
    //拼接 media/get 图片地址
    public static String initShowIconUrl(String mediaId, String emobile_url){
        // An empty or null mediaId yields an empty string, not null.
        String url = "";
        if(StringUtil.isNotEmpty(mediaId)) {
            // A mediaId that already starts with "/" is treated as a path and appended to
            // addressNoEmp of the server address, with no media endpoint added.
            if(mediaId.startsWith("/")) {
                return WeaverApplication.addressNoEmp(emobile_url) + mediaId;
            }
            // Example: with mediaId "abc", base "S/emp" gives "S/emp/api/media/get?media_id=abc",
            // and base "S" gives the same URL because "/emp" is inserted.
            if(emobile_url.endsWith("/emp")) {
                url = emobile_url + "/api/media/get?media_id=" + mediaId;
            } else {
                url = emobile_url + "/emp/api/media/get?media_id=" + mediaId;
            }
        }
        return url;
    }
    //拼接 media/getopen 图片地址
    public static String initOpenPicUrl(String mediaId, String emobile_url){
        // Same rules as initShowIconUrl, but this builds a getopen media URL.
        String url = "";
        if(StringUtil.isNotEmpty(mediaId)) {
            if(mediaId.startsWith("/")) {
                return WeaverApplication.addressNoEmp(emobile_url) + mediaId;
            }
            if(emobile_url.endsWith("/emp")) {
                url = emobile_url + "/api/media/getopen?media_id=" + mediaId;
            } else {
                url = emobile_url + "/emp/api/media/getopen?media_id=" + mediaId;
            }
        }
        return url;
    }

    /**
     * 获取 SettingInfo 中的 WelInfo 中的欢迎页地址 进行网络图片及设置
     */
    public static  void downloadWelPicture(Context context){
        try {
            WelcomeInfo welInfo = WeaverApplication.settingInfo.getWelcome_info();
            if(welInfo !=null ){
                String url = PictureUrlUtil.initOpenPicUrl(welInfo.getWelcome_bg_img(), WeaverApplication.application.getServerAddress());
                // An empty URL, meaning no welcome image ID, skips the download.
                if(TextUtils.isEmpty(url)) {
                    return;
                }
                GlideUtil.getInstance().downLoadOnly(context,url,new SimpleTarget<File>(){
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure, only the superclass runs, so the settings keep the previous
                        // value.
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        String path = resource.getAbsolutePath();

                        if(!TextUtils.isEmpty(path)){
                            LogUtils.showErrorLog("downloadWelPicture","path = " + path );
                            // The welcome image field is replaced in memory by the downloaded
                            // file's path, and the whole settingInfo is then saved under the
                            // current server address.
                            welInfo.setWelcome_bg_img(path);
                            SettingInfoUtil.writeObject(WeaverApplication.settingInfo,WeaverApplication.application.getServerAddress(),"SettingInfo");
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void download(final Context context){
        try {
            WelcomeInfo welInfo = WeaverApplication.settingInfo.getWelcome_info();
            if(welInfo !=null ){
                String url = PictureUrlUtil.initOpenPicUrl(welInfo.getWelcome_bg_img(), WeaverApplication.application.getServerAddress());

                FutureTarget<File> future = Glide.with(context)
                        .load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                // future.get() blocks the calling thread until the file is ready or the load
                // fails; any failure is caught below and the settings are left unchanged.
                File file = future.get();
                String path = file.getAbsolutePath();

                if(!TextUtils.isEmpty(path)){
                    LogUtils.showErrorLog("downloadWelPicture","path = " + path );
                    welInfo.setWelcome_bg_img(path);
                    SettingInfoUtil.writeObject(WeaverApplication.settingInfo,WeaverApplication.application.getServerAddress(),"SettingInfo");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******
     * 获取图片的像素
     * @param context context
     * @param url  图片url
     * @param listener  回调
     * @throws Exception
     */
    public static void getPicPixels(Context context, String url, final OnPicturePixelListener listener) throws Exception{
        // An empty URL returns at once, and neither listener method is called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        // A null listener is allowed; the load still runs, but its result is
                        // dropped.
                        if (listener != null) {
                            listener.pixel(width, height);
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        LogUtils.showErrorLog("ryt", "onLoadStarted");
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        LogUtils.showErrorLog("ryt", "onLoadFailed");
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                });
    }

    /**
     * Exactly one of these is called for each load that starts: pixel on success, or onLoadFailed
     * on failure.
     */
    public interface OnPicturePixelListener {
        void pixel(int width, int height);
        void onLoadFailed();
    }
}
