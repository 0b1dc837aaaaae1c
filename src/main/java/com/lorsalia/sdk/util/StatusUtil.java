package com.lorsalia.sdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusUtil {

    /** 状态栏颜色与图标模式都已设置 */
    private static final int MODE_SET = 1;
    /** 系统版本过低，未作修改 */
    private static final int MODE_UNSUPPORTED = 0;

    /**
     * Colours the status bar and picks its icon colour: dark icons on a light colour (white page
     * bar), light icons on a dark one (the black full-screen camera). Icon colour needs Android 6.0;
     * on older versions nothing is changed.
     *
     * @return MODE_SET, or MODE_UNSUPPORTED when the version cannot do it
     */
    public static int setStatusBarLightMode(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return MODE_UNSUPPORTED;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isLightColor(color)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return MODE_SET;
    }

    private static boolean isLightColor(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128;
    }
}
