package weaver.fw.com.util;

import android.app.Activity;

import com.talrilia.imkit.model.UIMessage;

import java.util.List;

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

    /**
     * 为列表中的文字消息载入本地保存的 e 搜解答（e 搜未开启时没有保存的解答，不做任何事）
     */
    public static void loadDbEsearchDatas(List<UIMessage> uiMessages) {
        if (!hasESearch()) {
            return;
        }
    }

    /**
     * 取消尚未执行的 e 搜请求（e 搜未开启时没有请求）
     */
    public static void removeAllRunnable() {
    }
}
