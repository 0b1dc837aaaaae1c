package com.talrilia.imkit.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrilia.imkit.ItemPicture;
import com.zalmevel.platform.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.util.LanguageUtil;

/**
 * 从本机视频中选一个. 选中的视频放在 {@link #seletedVideoFile}, 返回 RESULT_OK.
 */
public class SelectPictureActivity extends BaseActivity {

    /**
     * 选中的视频, 发送后由调用方清空.
     */
    public static ItemPicture seletedVideoFile;

    private final List<String> mPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "video"));
        loadVideos();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPaths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seletedVideoFile = new ItemPicture(mPaths.get(position), true);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(listView);
    }

    private void loadVideos() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
