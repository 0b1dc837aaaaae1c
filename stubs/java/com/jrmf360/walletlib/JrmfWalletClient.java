// Stand-in for the JRMF wallet SDK's JrmfWalletClient (the JRMF SDK and its payment service are not served):
// payment checks stay in force, and this stand-in never opens a wallet nor reports one as opened. Asking for
// the wallet shows no wallet screen: the entrance listener is told the wallet is not available.
package com.jrmf360.walletlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jrmf360.tools.interfaces.IEntranceListener;

public final class JrmfWalletClient {
    /** Result code told to the entrance listener: the wallet was not opened. */
    public static final String RESULT_UNAVAILABLE = "UNAVAILABLE";
    private static final String MSG_UNAVAILABLE = "The wallet payment service is not available; no wallet was opened.";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JrmfWalletClient() {
    }

    /** Opens the wallet of the given user; answered with "not available". */
    public static void intentWallet(Activity activity, String userId, String token, String userName, String userIcon,
                                    final IEntranceListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnterResult(RESULT_UNAVAILABLE, MSG_UNAVAILABLE);
            }
        });
    }
}
