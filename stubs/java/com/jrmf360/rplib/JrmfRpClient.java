// Stand-in for the JRMF red-packet SDK's JrmfRpClient (the JRMF SDK and its payment service are not
// served): payment checks stay in force, and this stand-in always answers unpaid. Sending an envelope
// opens no payment screen and pays nothing: the entrance listener is told the envelope was not paid,
// and no RESULT_OK envelope ever comes back to the caller's onActivityResult. Opening a packet grabs
// nothing: the grab callback is never told of a grab, and the entrance listener hears "unpaid".
package com.jrmf360.rplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jrmf360.rplib.bean.EnvelopeBean;
import com.jrmf360.rplib.utils.callback.GrabRpCallBack;
import com.jrmf360.tools.interfaces.IEntranceListener;

public final class JrmfRpClient {
    /** Result code told to the entrance listener: the envelope was not paid. */
    public static final String RESULT_UNPAID = "UNPAID";
    private static final String MSG_UNPAID = "The red-packet payment service is not available; nothing was paid.";

    /** Result extras of a paid envelope, read by getEnvelopeInfo. */
    public static final String EXTRA_ENVELOPE_MESSAGE = "envelopeMessage";
    public static final String EXTRA_ENVELOPE_NAME = "envelopeName";
    public static final String EXTRA_ENVELOPES_ID = "envelopesID";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JrmfRpClient() {
    }

    /** Sends a red packet to one person; answered unpaid. */
    public static void sendSingleEnvelopeForResult(Activity activity, String targetId, String userId, String token,
                                                   String userName, String userIcon, int requestCode,
                                                   IEntranceListener listener) {
        answerUnpaid(listener);
    }

    /** Sends a red packet to a group of memberCount people; answered unpaid. */
    public static void sendGroupEnvelopeForResult(Activity activity, String targetId, String userId, String token,
                                                  int memberCount, String userName, String userIcon, int requestCode,
                                                  IEntranceListener listener) {
        answerUnpaid(listener);
    }

    /** Opens a red packet sent in a private chat; nothing was paid into it, so nothing is grabbed. */
    public static void openSingleRp(Activity activity, String userId, String token, String userName, String userIcon, String rpId,
                                    GrabRpCallBack grabRpCallBack, IEntranceListener listener) {
        answerUnpaid(listener);
    }

    /** Opens a red packet sent in a group; nothing was paid into it, so nothing is grabbed. */
    public static void openGroupRp(Activity activity, String userId, String token, String userName, String userIcon, String rpId,
                                   GrabRpCallBack grabRpCallBack, IEntranceListener listener) {
        answerUnpaid(listener);
    }

    /** Reads the envelope a send screen returned in its result data. */
    public static EnvelopeBean getEnvelopeInfo(Intent data) {
        EnvelopeBean bean = new EnvelopeBean();
        if (data != null) {
            bean.setEnvelopeMessage(data.getStringExtra(EXTRA_ENVELOPE_MESSAGE));
            bean.setEnvelopeName(data.getStringExtra(EXTRA_ENVELOPE_NAME));
            bean.setEnvelopesID(data.getStringExtra(EXTRA_ENVELOPES_ID));
        }
        return bean;
    }

    private static void answerUnpaid(final IEntranceListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnterResult(RESULT_UNPAID, MSG_UNPAID);
            }
        });
    }
}
