package com.talrilia.imkit.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * 表情处理。表情字符由系统字体直接绘制，这里负责判断文字中是否含表情，
 * 并把文字转成可显示的 Spannable。
 */
public class AndroidEmoji {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /** 是否为表情字符 */
    private static boolean isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 各类表情、符号、交通、旗帜
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // 杂项符号、装饰符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)  // 杂项技术符号（⌚ ⏰ 等）
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)  // 箭头、星形
                || codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x203C || codePoint == 0x2049
                || codePoint == 0x2122 || codePoint == 0x2139 || codePoint == 0x3030 || codePoint == 0x303D;
    }

    /** 文字中是否含有表情 */
    public static boolean isEmoji(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isEmojiCodePoint(codePoint))
                return true;
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /** 把文字转成可显示表情的 Spannable */
    public static SpannableStringBuilder ensure(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    /** 表情由系统字体绘制，已有的 Spannable 原样返回 */
    public static Spannable ensure(Spannable spannable) {
        return spannable;
    }

    public static SpannableStringBuilder ensure(SpannableStringBuilder builder) {
        return builder;
    }
}
