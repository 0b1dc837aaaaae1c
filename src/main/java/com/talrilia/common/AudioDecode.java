package com.talrilia.common;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 把音频文件（如 amr、aac）解码为 PCM 数据块，供语音识别逐块写入。
 * 解码在后台线程进行，完成后回调 OnCompleteListener（失败时参数为 null）。
 */
public class AudioDecode {

    private static final long TIMEOUT_US = 10000;

    private String filePath;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void completed(ArrayList<byte[]> datas);
    }

    public static AudioDecode newInstance() {
        return new AudioDecode();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * 打开文件并按其第一条音轨创建解码器；失败时 startAsync 会回调 null
     */
    public void prepare() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            codec = null;
        }
    }

    public void startAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<byte[]> datas = decode();
                if (onCompleteListener != null)
                    onCompleteListener.completed(datas);
            }
        }, "AudioDecode").start();
    }

    private ArrayList<byte[]> decode() {
        if (codec == null)
            return null;
        ArrayList<byte[]> datas = new ArrayList<>();
        try {
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffers()[inIndex];
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffers()[outIndex];
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk, 0, info.size);
                    buffer.clear();
                    if (chunk.length > 0)
                        datas.add(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        outputDone = true;
                }
            }
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
