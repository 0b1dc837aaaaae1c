// Stand-in for the JRMF SDK's ToastUtil (the JRMF SDK is not served): shows a short toast with the given text.
package com.jrmf360.tools.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
