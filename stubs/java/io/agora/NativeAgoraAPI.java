// Stand-in for Agora's signaling client NativeAgoraAPI (the Agora Signaling SDK and its signaling service
// are not served; the served RTC SDK does not contain it). The signaling service itself is a small one
// inside this process: clients that logged in (login2) under an account can join channels, invite each
// other, answer invitations and send channel and instant messages, with the events the SDK reports for
// each. A client that has not logged in is refused (onChannelJoinFailed, onInviteFailed), and an
// invitation to an account that no client has logged in as fails (onInviteFailed, "peer not exists").
// Callbacks come on each client's own callback thread, as the SDK's do, and like the SDK's answers, which
// come back from the service, only after the main thread has finished what it is doing when the call is made.
package io.agora;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NativeAgoraAPI {
    /** Error code of calls made before login. */
    public static final int ECODE_NOT_LOGGED_IN = 1;
    /** Error code of an invitation to an account that is not online. */
    public static final int ECODE_PEER_NOT_ONLINE = 2;

    /** The signaling service: the clients online by account, and the accounts in each channel. */
    private static final Map<String, NativeAgoraAPI> ONLINE = new HashMap<String, NativeAgoraAPI>();
    private static final Map<String, Set<String>> CHANNELS = new HashMap<String, Set<String>>();

    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "agora-signaling-callback");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile CallBack callBack = new CallBack();
    private String account;

    public NativeAgoraAPI() {
    }

    /** Sets the callback that all later events go to. */
    public void callbackSet(CallBack callBack) {
        this.callBack = callBack != null ? callBack : new CallBack();
    }

    /** Logs in under the account; a client already online under it is logged out. */
    public void login2(String appId, final String account, String token, final int uid, String deviceID, int retryTimeInS, int retryCount) {
        if (account == null || account.isEmpty()) {
            post(new Event() {
                @Override
                void fire(CallBack cb) {
                    cb.onLoginFailed(ECODE_NOT_LOGGED_IN);
                }
            });
            return;
        }
        NativeAgoraAPI previous;
        synchronized (ONLINE) {
            logoutLocked();
            previous = ONLINE.put(account, this);
            this.account = account;
        }
        if (previous != null && previous != this) {
            previous.dropped();
        }
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLoginSuccess(uid, 0);
            }
        });
    }

    public void logout() {
        synchronized (ONLINE) {
            logoutLocked();
        }
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLogout(0);
            }
        });
    }

    public void channelJoin(final String channelID) {
        final List<NativeAgoraAPI> others;
        synchronized (ONLINE) {
            if (account == null) {
                post(new Event() {
                    @Override
                    void fire(CallBack cb) {
                        cb.onChannelJoinFailed(channelID, ECODE_NOT_LOGGED_IN);
                    }
                });
                return;
            }
            Set<String> members = CHANNELS.get(channelID);
            if (members == null) {
                members = new LinkedHashSet<String>();
                CHANNELS.put(channelID, members);
            }
            others = clients(members);
            members.add(account);
        }
        final String me = account;
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onChannelJoined(channelID);
            }
        });
        for (NativeAgoraAPI other : others) {
            other.post(new Event() {
                @Override
                void fire(CallBack cb) {
                    cb.onChannelUserJoined(me, 0);
                }
            });
        }
    }

    public void channelLeave(final String channelID) {
        final List<NativeAgoraAPI> others;
        final String me = account;
        synchronized (ONLINE) {
            Set<String> members = CHANNELS.get(channelID);
            if (me == null || members == null || !members.remove(me)) {
                return;
            }
            others = clients(members);
            if (members.isEmpty()) {
                CHANNELS.remove(channelID);
            }
        }
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onChannelLeaved(channelID, 0);
            }
        });
        for (NativeAgoraAPI other : others) {
            other.post(new Event() {
                @Override
                void fire(CallBack cb) {
                    cb.onChannelUserLeaved(me, 0);
                }
            });
        }
    }

    public void channelInviteUser2(final String channelID, final String peer, final String extra) {
        final NativeAgoraAPI target = online(peer);
        final String me = account;
        if (me == null || target == null) {
            post(new Event() {
                @Override
                void fire(CallBack cb) {
                    cb.onInviteFailed(channelID, peer, 0, me == null ? ECODE_NOT_LOGGED_IN : ECODE_PEER_NOT_ONLINE,
                            me == null ? "not logged in" : "peer not exists");
                }
            });
            return;
        }
        target.post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteReceived(channelID, me, 0, extra);
            }
        });
    }

    public void channelInviteAccept(final String channelID, final String inviter, int uid, final String extra) {
        answer(inviter, new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteAcceptedByPeer(channelID, account(), 0, extra);
            }
        });
    }

    public void channelInviteRefuse(final String channelID, final String inviter, int uid, final String extra) {
        answer(inviter, new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteRefusedByPeer(channelID, account(), 0, extra);
            }
        });
    }

    /** Withdraws one's own invitation of the account to the channel. */
    public void channelInviteEnd(final String channelID, final String peer, final int uid) {
        final String me = account;
        answer(peer, new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteEndByPeer(channelID, me, 0, "");
            }
        });
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onInviteEndByMyself(channelID, peer, uid);
            }
        });
    }

    /** Every member of the channel, the sender too, receives the message. */
    public void messageChannelSend(final String channelID, final String msg, String msgID) {
        final List<NativeAgoraAPI> members;
        final String me = account;
        synchronized (ONLINE) {
            Set<String> accounts = CHANNELS.get(channelID);
            members = me == null || accounts == null || !accounts.contains(me) ? new ArrayList<NativeAgoraAPI>() : clients(accounts);
        }
        for (NativeAgoraAPI member : members) {
            member.post(new Event() {
                @Override
                void fire(CallBack cb) {
                    cb.onMessageChannelReceive(channelID, me, 0, msg);
                }
            });
        }
    }

    public void messageInstantSend(final String peer, int uid, final String msg, String msgID) {
        final String me = account;
        if (me == null) {
            return;
        }
        answer(peer, new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onMessageInstantReceive(me, 0, msg);
            }
        });
    }

    private String account() {
        return account;
    }

    private void answer(String peer, Event event) {
        NativeAgoraAPI target = account == null ? null : online(peer);
        if (target != null) {
            target.post(event);
        }
    }

    private static NativeAgoraAPI online(String account) {
        synchronized (ONLINE) {
            return ONLINE.get(account);
        }
    }

    private static List<NativeAgoraAPI> clients(Set<String> accounts) {
        List<NativeAgoraAPI> list = new ArrayList<NativeAgoraAPI>();
        for (String a : accounts) {
            NativeAgoraAPI c = ONLINE.get(a);
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }

    private void logoutLocked() {
        if (account != null && ONLINE.get(account) == this) {
            ONLINE.remove(account);
            for (Set<String> members : CHANNELS.values()) {
                members.remove(account);
            }
        }
        account = null;
    }

    /** Another client logged in under this one's account. */
    private void dropped() {
        account = null;
        post(new Event() {
            @Override
            void fire(CallBack cb) {
                cb.onLogout(ECODE_NOT_LOGGED_IN);
            }
        });
    }

    private void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbackThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        event.fire(callBack);
                    }
                });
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
