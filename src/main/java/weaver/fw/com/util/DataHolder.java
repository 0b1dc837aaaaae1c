package weaver.fw.com.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面之间传递不便放进 Intent 的数据（如较大的列表）
 */
public class DataHolder {

    private static DataHolder instance;

    private final Map<String, Object> data = new HashMap<String, Object>();

    public static synchronized DataHolder getInstance() {
        if (instance == null) {
            instance = new DataHolder();
        }
        return instance;
    }

    public void setData(String key, Object object) {
        data.put(key, object);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
