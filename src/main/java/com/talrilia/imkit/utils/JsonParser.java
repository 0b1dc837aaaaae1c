package com.talrilia.imkit.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音听写结果：{"ws":[{"cw":[{"w":"词"}]}, ...]}，取每段的第一个候选词拼成文字
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                if (items.length() > 0)
                    ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
