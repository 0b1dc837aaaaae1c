package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalmevel.platform.BaseActivity;

import weaver.fw.com.util.LanguageUtil;

/**
 * 录制视频: 由系统相机录制, 录好的视频 uri 放在返回 Intent 的 data 中(RESULT_OK).
 * "yasuo" 为 true 时请求低画质(较小的文件).
 */
public class VideoRecordActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getIntent().getBooleanExtra("yasuo", false) ? 0 : 1);
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, LanguageUtil.getText(this, "no_cammer_permission"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Intent result = new Intent();
                result.setData(data.getData());
                setResult(RESULT_OK, result);
            }
            finish();
        }
    }
}
