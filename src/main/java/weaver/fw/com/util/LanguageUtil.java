package weaver.fw.com.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import weaver.fw.com.WeaverApplication;

/**
 * 界面文字：优先取服务器下发的多语言明细（键即字符串资源名），没有时取本地字符串资源
 */
public class LanguageUtil {

    /**
     * 当前语言的多语言明细。切换语言时调用方先清空再放入新明细。
     */
    private static final HashMap<String, String> mMultiLanguageHashMap = new HashMap<String, String>();

    public static HashMap<String, String> getMultiLanguageHashMap() {
        return mMultiLanguageHashMap;
    }

    /**
     * 按键取文字：多语言明细中有则用明细，否则用同名字符串资源，都没有时返回键本身
     */
    public static String getText(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String text = mMultiLanguageHashMap.get(key);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        // 界面在构造时（还没有附上 Context）就取文字的，用应用的资源
        if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null) {
            context = WeaverApplication.application;
        }
        if (context != null) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return key;
    }

    /**
     * 按字符串资源取文字：多语言明细中有该资源名时用明细，否则用资源本身（都可带格式参数）
     */
    public static String getString(Context context, int resId, Object... formatArgs) {
        String name = context.getResources().getResourceEntryName(resId);
        String text = mMultiLanguageHashMap.get(name);
        if (!TextUtils.isEmpty(text)) {
            return formatArgs.length == 0 ? text : String.format(context.getResources().getConfiguration().locale, text, formatArgs);
        }
        return context.getString(resId, formatArgs);
    }

    /**
     * 服务器是否开启了多语言
     */
    public static boolean getMutiLanguageStatus(Context context) {
        return SPUtil.getInstance(context).getHasOpenedMultiLanguage();
    }

    /**
     * 把 lang_detail（键值对 JSON 对象）转成 Map，解析失败返回 null
     */
    public static Map<String, String> getMapForJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.optString(key));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把缓存文件 langDetailList 中的多语言明细读入 map
     */
    public static void setMultiLanguageCacheDataToHashMap(Context context) {
        Object cache = ObjectToFile.readObjectInMultiLanguage(context, "langDetailList", "");
        if (cache instanceof String) {
            Map<String, String> map = getMapForJson((String) cache);
            if (map != null && map.size() > 0) {
                mMultiLanguageHashMap.putAll(map);
            }
        }
    }
}
