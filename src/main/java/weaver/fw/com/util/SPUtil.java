package weaver.fw.com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 多语言相关的本地设置：当前语言标记、语言明细版本、服务器是否开启多语言
 */
public class SPUtil {

    private static final String SP_NAME = "language_setting";
    private static final String KEY_LANGUAGE_TAG = "current_language_tag";
    private static final String KEY_LANGUAGE_VERSION = "current_language_version";
    private static final String KEY_OPENED_MULTI_LANGUAGE = "has_opened_multi_language";

    private static SPUtil instance;

    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    /**
     * 用户选定的语言标记（如 zh_CN、zh_TW、en），从未选择过时为空
     */
    public String getCurrentLanguageTag() {
        return mPreferences.getString(KEY_LANGUAGE_TAG, "");
    }

    public void saveCurrentLanguageTag(String tag) {
        mPreferences.edit().putString(KEY_LANGUAGE_TAG, tag).commit();
    }

    public void saveCurrentLanguageVersion(String version) {
        mPreferences.edit().putString(KEY_LANGUAGE_VERSION, version).commit();
    }

    public boolean getHasOpenedMultiLanguage() {
        return mPreferences.getBoolean(KEY_OPENED_MULTI_LANGUAGE, false);
    }

    public void saveHasOpenedMultiLanguage(boolean opened) {
        mPreferences.edit().putBoolean(KEY_OPENED_MULTI_LANGUAGE, opened).commit();
    }
}
