// Stand-in for Agora's signaling client NativeAgoraAPI (the Agora Signaling SDK and its signaling service
// are not served; the served RTC SDK does not contain it): no signaling server can be reached here, so
// every call that needs one fails the way the SDK reports it: joining a channel ends in
// onChannelJoinFailed, an invitation in onInviteFailed; channel and instant messages reach nobody, and
// answers to invitations go nowhere. Ending one's own invitation is reported with onInviteEndByMyself.
// Callbacks come on the client's own callback thread, as the SDK's do.
package io.agora;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NativeAgoraAPI {
    /** Error code of every call that needs the signaling server: it cannot be reached. */
    public static final int ECODE_NO_SIGNALING_SERVICE = 1;

    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "agora-signaling-callback");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile CallBack callBack = new CallBack();

    public NativeAgoraAPI() {
    }

    /** Sets the callback that all later events go to. */
    public void callbackSet(CallBack callBack) {
        this.callBack = callBack != null ? callBack : new CallBack();
    }

    public void channelJoin(final String channelID) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLog("channelJoin " + channelID + ": no signaling service");
                cb.onChannelJoinFailed(channelID, ECODE_NO_SIGNALING_SERVICE);
            }
        });
    }

    /** Leaves a channel; no channel was ever joined, so there is nothing to leave. */
    public void channelLeave(final String channelID) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLog("channelLeave " + channelID + ": not in the channel");
            }
        });
    }

    public void channelInviteUser2(final String channelID, final String account, final String extra) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteFailed(channelID, account, 0, ECODE_NO_SIGNALING_SERVICE, extra);
            }
        });
    }

    public void channelInviteAccept(final String channelID, final String account, int uid, String extra) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLog("channelInviteAccept " + channelID + " from " + account + ": no signaling service");
            }
        });
    }

    public void channelInviteRefuse(final String channelID, final String account, int uid, String extra) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLog("channelInviteRefuse " + channelID + " from " + account + ": no signaling service");
            }
        });
    }

    /** Withdraws one's own invitation of the account to the channel. */
    public void channelInviteEnd(final String channelID, final String account, final int uid) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteEndByMyself(channelID, account, uid);
            }
        });
    }

    public void messageChannelSend(final String channelID, String msg, String msgID) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLog("messageChannelSend " + channelID + ": no signaling service");
            }
        });
    }

    public void messageInstantSend(final String account, int uid, String msg, String msgID) {
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLog("messageInstantSend to " + account + ": no signaling service");
            }
        });
    }

    private void post(final Event event) {
        callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                event.fire(callBack);
            }
        });
    }

    private abstract static class Event {
        abstract void fire(CallBack cb);
    }

    /** The signaling events; every method does nothing until overridden. */
    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onLog(String txt) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelLeaved(String channelID, int ecode) {
        }

        public void onChannelUserJoined(String account, int uid) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }

        public void onChannelUserList(String[] accounts, int[] uids) {
        }

        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        }

        public void onInviteReceived(String channelID, String account, int uid, String extra) {
        }

        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        }

        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }
    }
}
