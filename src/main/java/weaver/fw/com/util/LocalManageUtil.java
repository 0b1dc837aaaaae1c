package weaver.fw.com.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言选择：保存用户选定的语言标记，并把标记换算成 Locale
 */
public class LocalManageUtil {

    /**
     * 保存选定的语言标记，空串表示跟随系统
     */
    public static void saveSelectLanguage(Context context, String select) {
        SPUtil.getInstance(context).saveCurrentLanguageTag(select);
    }

    /**
     * 用户选定的语言，未选定时为系统语言
     */
    public static Locale getSetLanguageLocale(Context context) {
        String tag = SPUtil.getInstance(context).getCurrentLanguageTag();
        if (TextUtils.isEmpty(tag)) {
            return getSystemLocale(context);
        }
        if ("zh_CN".equals(tag)) {
            return Locale.CHINA;
        } else if ("zh_TW".equals(tag)) {
            return Locale.TAIWAN;
        } else if ("zh".equals(tag)) {
            return Locale.CHINESE;
        } else if ("en".equals(tag)) {
            return Locale.ENGLISH;
        }
        String[] parts = tag.split("_");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(tag);
    }

    public static Locale getSystemLocale(Context context) {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
