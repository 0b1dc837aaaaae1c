package weaver.fw.com.util;

import android.app.Activity;

import io.rong.imlib.model.Message;

/**
 * e搜（对发出的文字消息给出智能解答）。服务器的设置和接口中都没有 e 搜，所以 e 搜不开启：
 * hasESearch 为 false，请求解答也不做任何事。
 */
public class ESearchUtil {

    public static boolean hasESearch() {
        return false;
    }

    /**
     * 为一条文字消息请求 e 搜解答（e 搜未开启时不做任何事）
     *
     * @param sentTime 消息发送时间
     * @param isSend   是否为自己发出的消息
     */
    public static void requestESearchStatus(long sentTime, Activity activity, Message message, boolean isSend) {
        if (!hasESearch()) {
            return;
        }
    }
}
