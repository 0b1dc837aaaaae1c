/*
 * Adds a location button to the chat input's extension bar. It returns the icon's resource id as a
 * string and a localized title. On a tap, it checks the fine and coarse location permissions and,
 * when both are held, starts WeaverLocationActivity for result with request code 1001. The
 * Activity used on a tap is the context saved in obtainPluginTitle. If the tap comes before the
 * title is obtained, that context is null, and the click ends in a caught exception without
 * launching anything.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.WeaverLocationActivity;

import io.rong.imlib.model.Message;

import java.io.File;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class LocationInputProvider extends InputProvider.ExtendProvider {
    /**
     * Set only in obtainPluginTitle. onPluginClick casts it to Activity, so it must be an
     * Activity.
     */
    private Context context;
    Message mCurrentMessage;
    private static final String TAG = "LocationInputProvider";

    public LocationInputProvider(RongContext context) {
        super(context);
    }


    @Override
    public String obtainPluginDrawable(Context context) {
        //图标出现在扩展栏中
        return "" + R.drawable.rc_ic_location;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        //Title出现在图标下方
        this.context = context;
        return LanguageUtil.getText(context, "rc_plugins_location");
    }


    /**
     * Below API 23, this returns true without checking. On API 23 and above, a missing permission
     * is requested through mFragment with request code 100 and false is returned, so the caller
     * does not launch anything and the user has to tap again. Any exception also gives false.
     */
    private boolean hasPermission(String permission, Activity activity){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try{
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    mFragment.requestPermissions(new String[]{permission}, 100);
                    return false;
                }
            } catch(Exception ee){
                ee.printStackTrace();
                return false;
            }

        }
        return true;
    }


    @Override
    public void onPluginClick(View view) {
        //在扩展bar的预留区域放置 logo 与 title
        //logo 点击后回调本方法
        try{
           Activity parentactivty = (Activity)this.context;
           // Because && short-circuits, a missing fine-location permission is requested alone;
           // coarse location is checked only after fine is granted.
           if(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, parentactivty)
                && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION,parentactivty)){

                    Intent messageIntent = new Intent(mContext, WeaverLocationActivity.class);
                    // The result comes back to the parent activity's onActivityResult under
                    // request code 1001.
                    parentactivty.startActivityForResult(messageIntent, 1001);
            }

        } catch(Exception ee){
            ee.printStackTrace();
        }
    }


    @Override
    public void onDetached() {
        super.onDetached();
    }

    /**
     * Picks external storage when it is mounted, otherwise the app's files dir, and puts
     * "<packageName>/img_cache" under it. For package a.b with external storage, this gives
     * "<external>/a.b/img_cache/".
     */
    public static String getDataPath(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/"
                    + context.getPackageName() + "/img_cache";
        } else {
            path = context.getFilesDir().getPath() + "/" + context.getPackageName()
                    + "/img_cache";
        }

        // The path is built ending in "img_cache", so a trailing "/" is always added here.
        if (!path.endsWith("/")) {
            path += "/";
        }
        File localFile = new File(path);
        // mkdirs also creates any missing parent directories.
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("test","hahhah");
    }


}
