package weaver.fw.com.util;

import android.util.TypedValue;
import android.widget.TextView;

import weaver.fw.com.WeaverApplication;

/**
 * 字体大小：三档（0 小、1 标准、2 大），对应缩放 0.9、1.0、1.1。页面（BaseActivity）整体按档位缩放，
 * 下面的设置方法只补上控件所在界面还没有的那部分缩放
 */
public class TextFontUtil {

    private static final String KEY_FONT_INDEX = "text_font_size_index";

    private static final float[] FONT_SCALES = {0.9f, 1.0f, 1.1f};

    public static int getCurrentIndex() {
        if (WeaverApplication.mPref == null) {
            return 1;
        }
        int index = WeaverApplication.mPref.getInt(KEY_FONT_INDEX, 1);
        if (index < 0 || index >= FONT_SCALES.length) {
            index = 1;
        }
        return index;
    }

    public static void setCurrentIndex(int index) {
        WeaverApplication.mPref.edit().putInt(KEY_FONT_INDEX, index).commit();
    }

    public static float getFontScale() {
        return FONT_SCALES[getCurrentIndex()];
    }

    /**
     * 标准 16sp 按当前档位缩放
     */
    public static void setText16Font(TextView... textViews) {
        setSize(16, textViews);
    }

    /**
     * 标准 14sp 按当前档位缩放
     */
    public static void setText14Font(TextView... textViews) {
        setSize(14, textViews);
    }

    /**
     * 把控件当前字号按当前档位缩放，只在控件创建后调用一次
     */
    public static void setTextFont(TextView... textViews) {
        if (textViews == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * missingScale(textView));
            }
        }
    }

    private static void setSize(float sp, TextView... textViews) {
        if (textViews == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp * missingScale(textView));
            }
        }
    }

    /**
     * 当前档位的缩放中控件所在界面还没有的部分：界面已按档位缩放时为 1
     */
    private static float missingScale(TextView textView) {
        if (WeaverApplication.application == null) {
            return getFontScale();
        }
        float system = WeaverApplication.application.getResources().getConfiguration().fontScale;
        float applied = textView.getResources().getConfiguration().fontScale;
        return applied > 0 && system > 0 ? getFontScale() * system / applied : getFontScale();
    }
}
