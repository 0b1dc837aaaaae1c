package weaver.fw.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角矩形色块，颜色为 cicleColor（如聊天气泡颜色的预览）。改颜色后调用 invalidate()。
 */
public class ConnerDrawImageView extends ImageView {

    public int cicleColor = Color.parseColor("#A1D3FF");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ConnerDrawImageView(Context context) {
        super(context);
    }

    public ConnerDrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnerDrawImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        paint.setColor(cicleColor);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
