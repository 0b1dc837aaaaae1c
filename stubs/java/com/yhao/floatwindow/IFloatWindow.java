// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served): a built floating window.
package com.yhao.floatwindow;

public interface IFloatWindow {
    void show();
}
