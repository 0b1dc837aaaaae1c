// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served): how the floating view moves.
// slide: it can be dragged, and on release it slides to the nearer left or right screen edge.
package com.yhao.floatwindow;

public class MoveType {
    public static final int slide = 3;
}
