package com.talrilia.imkit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.bean.Bimp;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weaver.fw.com.util.LanguageUtil;

/**
 * 图片批注: 在 {@link #PATH} 指向的图片上用手指画红色批注, 完成后把结果写回 PATH.
 * 带 "shouldAddToBitmap" 时把批注后的图片放进 Bimp.selectedMap, 返回 RESULT_OK.
 */
public class AnnotationWithZoneActivity extends BaseActivity {

    /**
     * 要批注的图片路径, 由调用方在启动前设置.
     */
    public static String PATH;

    private AnnotationView mAnnotationView;

    /**
     * 批注图片的文件名: 以当前时间命名的 jpg.
     */
    public static String getFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "edit"));
        Bitmap bitmap = PATH == null ? null : BitmapFactory.decodeFile(PATH);
        if (bitmap == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        mAnnotationView = new AnnotationView(this, bitmap);
        layout.addView(mAnnotationView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        Button undo = new Button(this);
        undo.setText(LanguageUtil.getText(this, "undo"));
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnnotationView.undo();
            }
        });
        Button done = new Button(this);
        done.setText(LanguageUtil.getText(this, "sure"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(undo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void save() {
        Bitmap result = mAnnotationView.render();
        try {
            FileOutputStream out = new FileOutputStream(PATH);
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, LanguageUtil.getText(this, "save_failure"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (getIntent().getBooleanExtra("shouldAddToBitmap", false)) {
            Bimp.selectedMap.put(PATH, result);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 显示图片并记录手指画出的线, 线的坐标按图片像素保存.
     */
    private static class AnnotationView extends View {
        private final Bitmap mBitmap;
        private final List<Path> mPaths = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mDst = new RectF();
        private Path mCurrent;

        AnnotationView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(Math.max(4, bitmap.getWidth() / 150f));
        }

        private float scale() {
            return mDst.width() / mBitmap.getWidth();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float scale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
            float dw = mBitmap.getWidth() * scale;
            float dh = mBitmap.getHeight() * scale;
            mDst.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(mBitmap, null, mDst, null);
            canvas.save();
            canvas.translate(mDst.left, mDst.top);
            canvas.scale(scale(), scale());
            for (Path path : mPaths) {
                canvas.drawPath(path, mPaint);
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mDst.width() == 0) {
                return false;
            }
            float x = (event.getX() - mDst.left) / scale();
            float y = (event.getY() - mDst.top) / scale();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurrent = new Path();
                    mCurrent.moveTo(x, y);
                    mPaths.add(mCurrent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurrent != null) {
                        mCurrent.lineTo(x, y);
                    }
                    break;
                default:
                    mCurrent = null;
                    break;
            }
            invalidate();
            return true;
        }

        void undo() {
            if (!mPaths.isEmpty()) {
                mPaths.remove(mPaths.size() - 1);
                invalidate();
            }
        }

        Bitmap render() {
            Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (Path path : mPaths) {
                canvas.drawPath(path, mPaint);
            }
            return result;
        }
    }
}
