package weaver.fw.com.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import io.rong.imlib.model.Conversation;

import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 上传本地文件并发到会话：图片按图片消息发送，其他文件按文件消息发送（上传由发送过程完成）
 */
public class UpLoadFileUtils {

    /**
     * @param sendOriginal 图片是否发送原图
     */
    public static void upFileAndSendMessage(String path, Activity activity, String targetId, Conversation.ConversationType type, boolean sendOriginal) {
        String extension = "";
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && dot < path.length() - 1) {
            extension = path.substring(dot + 1);
        }
        if (Arrays.asList(FileType.getPhotoType()).contains(extension)) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(path);
            MessageUtils.sendImageMessage(paths, type, targetId, sendOriginal);
        } else {
            MessageUtils.sendFileMessage(path, type, targetId);
        }
    }
}
