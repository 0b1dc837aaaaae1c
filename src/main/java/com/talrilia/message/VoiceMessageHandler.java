/*
 * Stores voice-message audio as .amr files in a per-user "voice" folder under the app's files
 * directory. When a message is decoded, its file name comes from the msg_id in the content's extra
 * JSON or from the message id. An existing file is reused. Otherwise the audio is downloaded by
 * fileId, or decoded from the inline base64, and then the content's uri is pointed at the file and
 * its base64 is cleared. Before a message is encoded, the bytes at the content's uri are embedded
 * as base64 unless Constants.msgVoiceFileMode is set, and are always copied into the same folder.
 * Downloads run asynchronously, so the uri is set later from the download callback.
 */
package com.talrilia.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.FileUtils;
import com.talrilia.common.RLog;
import com.talrilia.imkit.RongContext;

import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VoiceMessageHandler extends MessageContent.MessageHandler<VoiceMessage> {

    /**
     * Appended to the per-user directory from obtainVoiceUri to form the voice folder, giving
     * <filesDir>/<userId>/voice/.
     */
    private static final String VOICE_PATH = "/voice/";
    private static final String TAG = "VoiceMessageHandler";

    /**
     * Kept for OkHttpHelper in downloadFile.
     */
    private Context context;

    public VoiceMessageHandler(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public void afterDecodeMessage(Message message, VoiceMessage content) {
        Uri fileDir = obtainVoiceUri(getContext());
        String extra = content.getExtra();
        String fileId = null;

        String msg_id = null;

        // If extra is null or not JSON, the exception is printed and msg_id and fileId stay null.
        // Naming then falls back to the message id, and only the base64 branch can run.
        try {
            JSONObject obj = new JSONObject(extra);
            if (obj.has("msg_id"))
                msg_id = obj.getString("msg_id");
            // optString gives "" when the key is absent, so a missing fileId is handled like an
            // empty one.
            fileId = obj.optString("fileId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String fileName = "";
        // The msg_id name is used only if it resolves directly inside the voice folder. For
        // example, "abc" gives abc.amr, while "../x" resolves elsewhere and falls back to the
        // message id.
        if (StringUtil.isNotEmpty(msg_id) && isInVoiceDir(fileDir, msg_id + ".amr")) {
            fileName = msg_id + ".amr";
        } else {
            fileName = message.getMessageId() + ".amr";
        }

        File file = new File(fileDir.toString() + VOICE_PATH + fileName);

        // An existing file short-circuits decoding, so the file is never downloaded or rewritten
        // twice.
        if (!file.exists()) {
            if (!TextUtils.isEmpty(fileId)) {
                // Returns before the download finishes, so the uri is left unchanged until the
                // listener's success callback sets it.
                downloadFile(fileId, file, content);
            } else if (!TextUtils.isEmpty(content.getBase64())) {
                try {
                    // Malformed base64 throws IllegalArgumentException, which is caught below and
                    // leaves the uri unchanged and the base64 in place.
                    byte[] bytes = Base64.decode(content.getBase64(), Base64.NO_WRAP);
                    file = saveFile(bytes, fileDir.toString() + VOICE_PATH, fileName);
                    content.setUri(Uri.fromFile(file));
                    content.setBase64(null);
                } catch (IllegalArgumentException e) {
                    RLog.e(TAG, "afterDecodeMessage Not Base64 Content!");
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            content.setUri(Uri.fromFile(file));
            content.setBase64(null);
        }
    }

    @Override
    public boolean beforeEncodeMessage(Message message, VoiceMessage content) {
        Uri fileDir = obtainVoiceUri(getContext());
        // Reads the bytes of the file the sender's uri points at, before any base64 or copy is
        // made from them.
        byte[] bytes = FileUtils.getByteFromUri(content.getUri());

        File file = null;

        try {
            // In file mode no base64 is attached, and the bytes are only copied locally.
            if (!Constants.msgVoiceFileMode) {
                content.setBase64(Base64.encodeToString(bytes, Base64.NO_WRAP));
            }
            String extra = content.getExtra();

            String msg_id = null;

            try {
                JSONObject obj = new JSONObject(extra);
                if (obj.has("msg_id"))
                    msg_id = obj.getString("msg_id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fileName = "";
            if (StringUtil.isNotEmpty(msg_id) && isInVoiceDir(fileDir, msg_id + ".amr")) {
                fileName = msg_id + ".amr";
            } else {
                // Without a usable msg_id, the copy is named after the current millisecond time.
                fileName = System.currentTimeMillis() + ".amr";
            }

            // saveFile overwrites any file of the same name.
            file = saveFile(bytes, fileDir.toString() + VOICE_PATH, fileName);
        } catch (IllegalArgumentException e) {
            RLog.e(TAG, "beforeEncodeMessage Not Base64 Content!");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If saving failed, the uri keeps pointing at the original source.
        if (file != null && file.exists()) {
            content.setUri(Uri.fromFile(file));
        }

        // Returns true even when embedding or saving failed.
        return true;
    }

    /**
     * Wraps the callback-based download in an Observable subscribed on the io scheduler. The
     * VoiceMessage is updated inside the listener callbacks, and the observer only logs.
     */
    private void downloadFile(String fileId, File file, final VoiceMessage voiceMessage) {
        Observable.create(new Observable.OnSubscribe<JSONObject>() {

            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                try {
                    // The media id is appended to the current service URL as the media_id query
                    // parameter.
                    final String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + fileId;
                    OkHttpHelper.getInstance(context).downLoadFile(url, file, new DownLoadListener() {
                        @Override
                        public void onDownLoading(long progress) {
                            LogUtils.showErrorLog("VoiceMessageHandler", "onDownLoading progress = " + progress);
                        }

                        @Override
                        public void success(Object obj) {
                            voiceMessage.setUri(Uri.fromFile(file));
                            voiceMessage.setBase64(null);
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void failed(Exception e) {
                            // On failure the uri is set to null, so the message has neither a file
                            // nor base64.
                            voiceMessage.setUri(null);
                            voiceMessage.setBase64(null);
                            subscriber.onError(e);
                        }
                    });

                } catch (Exception e) {
                    // An exception while starting the download is only printed, and the subscriber
                    // is never notified.
                    e.printStackTrace();
                }
            }
        })
                .onBackpressureBuffer(100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.showErrorLog("VoiceMessageHandler", "onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.showErrorLog("VoiceMessageHandler", "onError():" + e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject o) {
                        LogUtils.showErrorLog("VoiceMessageHandler", "onNext()");
                    }
                });
    }

    /**
     * filePath is joined to fileName by plain concatenation, so it must end with a separator, as
     * VOICE_PATH does.
     */
    private static File saveFile(byte[] content, String filePath, String fileName) throws IOException {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(filePath + fileName);
        // The finally block closes the stream even when the write throws.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bos.write(content);
            bos.flush();
        } finally {
            bos.close();
        }
        return file;
    }

    /**
     * Compares canonical paths, so "..", "." and separators in fileName are resolved before
     * checking that the file's parent is exactly the voice folder.
     */
    private static boolean isInVoiceDir(Uri fileDir, String fileName) {
        try {
            File dir = new File(fileDir.toString() + VOICE_PATH).getCanonicalFile();
            File file = new File(fileDir.toString() + VOICE_PATH + fileName).getCanonicalFile();
            return dir.equals(file.getParentFile());
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    /**
     * Joins the files directory and the current user id, so each user gets a separate folder. The
     * Uri is only used through toString as a plain path.
     */
    private static Uri obtainVoiceUri(Context context){
        String filePath = context.getFilesDir().getAbsolutePath();

        String currUserId = NativeClient.getNativeInstance().getCurrentUserId();

        return Uri.parse(filePath + File.separator + currUserId);
    }
}
