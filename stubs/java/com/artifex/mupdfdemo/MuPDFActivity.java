// Stand-in for the MuPDF demo viewer's MuPDFActivity (the MuPDF library and its native renderer are not
// served): shows the PDF named by the "pdfPath" extra (or the intent's data) page by page, rendered with
// Android's PdfRenderer at the screen's width, in a vertical scroll. It is a viewer only; "readMode" is
// kept, and no page can be edited either way. A file that cannot be opened shows its error instead.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class MuPDFActivity extends Activity {
    private PdfRenderer renderer;
    private boolean readMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readMode = getIntent().getBooleanExtra("readMode", true);
        String path = getIntent().getStringExtra("pdfPath");
        if (path == null && getIntent().getData() != null) {
            path = getIntent().getData().getPath();
        } else if (path != null && path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }

        ScrollView scroll = new ScrollView(this);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.GRAY);
        scroll.addView(pages);
        setContentView(scroll);

        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = 8;
                pages.addView(image, lp);
            }
        } catch (IOException | RuntimeException e) {
            TextView error = new TextView(this);
            error.setTextColor(Color.WHITE);
            error.setText(String.valueOf(e.getMessage()));
            pages.addView(error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.close();
        }
    }
}
