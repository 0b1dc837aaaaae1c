package com.talrilia.imkit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmevel.platform.BaseActivity;

import java.io.File;

import weaver.fw.com.util.LanguageUtil;

/**
 * PDF 签批界面. 签批需要 iAppPDF 组件及 "demo_lic" 授权, 本应用未带该组件,
 * 因此只能只读浏览 "pdfPath" 指向的文件; 签批模式("isEditPDF")下提示无法签批,
 * 不返回 RESULT_OK(文件未被修改).
 */
public class IappPdfActivity extends BaseActivity {

    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("demo_filename");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        if (getIntent().getBooleanExtra("isEditPDF", false)) {
            Toast.makeText(this, LanguageUtil.getText(this, "pdf_sign_not_available"), Toast.LENGTH_SHORT).show();
        }
        String path = getIntent().getStringExtra("pdfPath");
        try {
            mDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, LanguageUtil.getText(this, "open_file_failure"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.GRAY);
        listView.setDividerHeight(8);
        listView.setAdapter(new PageAdapter(this));
        setContentView(listView);
    }

    private class PageAdapter extends BaseAdapter {
        private final Context mContext;

        PageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = Math.max(parent.getWidth(), 1);
            // Only one page may be open at a time.
            synchronized (mRenderer) {
                PdfRenderer.Page page = mRenderer.openPage(position);
                int height = (int) ((long) width * page.getHeight() / page.getWidth());
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                imageView.setImageBitmap(bitmap);
            }
            return imageView;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mDescriptor != null) {
                mDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
