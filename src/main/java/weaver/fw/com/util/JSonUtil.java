package weaver.fw.com.util;

import org.json.JSONObject;

/**
 * JSON 取值
 */
public class JSonUtil {

    /**
     * 取 key 对应值的文本，对象为空或没有该 key 时返回空串
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
