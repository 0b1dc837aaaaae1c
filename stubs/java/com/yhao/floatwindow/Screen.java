// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served): which screen side a size or
// position ratio is taken from.
package com.yhao.floatwindow;

public class Screen {
    public static final int width = 0;
    public static final int height = 1;
}
