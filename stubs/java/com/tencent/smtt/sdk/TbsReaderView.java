// Stand-in for Tencent X5's document reader TbsReaderView (com.tencent.smtt.sdk; the served tbssdk jar needs the X5
// core, which is not installed here, and refuses to build the view): an embedded viewer for the document types
// Android itself can show. preOpen accepts plain-text types (shown as text) and PDF (rendered page by page with
// Android's PdfRenderer at the view's width, in a vertical scroll); for other types it answers false, as the
// reader does for a type its core cannot open. openFile shows the file named by the bundle's "filePath"; a file
// that cannot be read shows its error. onStop releases the open document.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    public static final String KEY_FILE_PATH = "filePath";
    public static final String KEY_TEMP_PATH = "tempPath";

    private static final List<String> TEXT_TYPES = Arrays.asList("txt", "log", "csv", "xml", "json", "ini", "conf");

    /** What the reader reports back to its host (the host code uses it as a callback only). */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback callback;
    private String type;
    private PdfRenderer renderer;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Whether a file of the type (its extension) can be shown. */
    public boolean preOpen(String type, boolean unused) {
        this.type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        return TEXT_TYPES.contains(this.type) || "pdf".equals(this.type);
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        String path = bundle == null ? null : bundle.getString(KEY_FILE_PATH);
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        try {
            File file = new File(path);
            if ("pdf".equals(type)) {
                pages.setBackgroundColor(Color.GRAY);
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            } else {
                TextView text = new TextView(getContext());
                text.setTextIsSelectable(true);
                text.setPadding(24, 24, 24, 24);
                text.setText(new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")));
                pages.addView(text);
            }
        } catch (Exception e) {
            TextView error = new TextView(getContext());
            error.setText(String.valueOf(e.getMessage()));
            pages.addView(error);
        }
    }

    public void onStop() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
