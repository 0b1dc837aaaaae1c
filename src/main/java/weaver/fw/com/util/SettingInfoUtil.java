package weaver.fw.com.util;

import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.WeaverApplication;

/**
 * 按服务器保存、读取服务器设置（passport/getsetting 的结果），每个服务器地址一个目录
 */
public class SettingInfoUtil {

    private static String getDir(String server) {
        if (server == null) {
            return "";
        }
        return ActivityUtil.getEnglishOrNomberForString(server);
    }

    public static Object readObject(String server, String name) {
        return ObjectToFile.readObject(WeaverApplication.application, name, getDir(server));
    }

    public static boolean writeObject(Object obj, String server, String name) {
        return ObjectToFile.writeObject(WeaverApplication.application, obj, name, getDir(server));
    }
}
