package weaver.fw.com.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;

/**
 * 给图标着色：ImageView 着色其图片，其他 View 着色其背景
 */
public class DrawableTintUtil {

    public static void tintListDrawable(ColorStateList colors, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
                    DrawableCompat.setTintList(wrapped, colors);
                    ((ImageView) view).setImageDrawable(wrapped);
                }
            } else if (view.getBackground() != null) {
                Drawable wrapped = DrawableCompat.wrap(view.getBackground().mutate());
                DrawableCompat.setTintList(wrapped, colors);
                view.setBackgroundDrawable(wrapped);
            }
        }
    }

    /**
     * 去掉 tintListDrawable 加上的着色
     */
    public static void unTintListDrawable(View... views) {
        tintListDrawable(null, views);
    }
}
