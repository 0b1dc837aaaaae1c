package weaver.fw.com.util;

import android.content.Context;

/**
 * 日程同步。进入主界面时调用 startCalService。
 * 本工程中没有日程同步服务（设置页的日程同步入口也不做任何事），所以这里不启动任何服务。
 */
public class CalUtil {

    private static CalUtil instance;

    public static synchronized CalUtil getInstance() {
        if (instance == null) {
            instance = new CalUtil();
        }
        return instance;
    }

    public void startCalService(Context context) {
    }
}
