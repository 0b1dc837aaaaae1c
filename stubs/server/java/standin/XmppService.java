// Stand-in for the company's server (the app's own server can't be had): its XMPP service, carried by Apache Vysper.
// - Listens on 127.0.0.1 with TLS off: the stream offers SASL PLAIN straight away, no STARTTLS (Smack's
//   SecurityMode.disabled or enabled; required fails).
// - SASL PLAIN: the user name is the app's message id "<userId>|<ryudid>" (or the bare "<userId>"; "<userId>_pc|<ryudid>"
//   is the user's desktop login), the password is the access_token that /emp/passport/login handed out; an expired or
//   foreign token is refused.
// - Chat messages go between connected users (offline ones get them on their next login) and are kept for history.
//   A message to "<groupId>@<domain>" goes to every other member of that discussion group, from
//   "<groupId>@<domain>/<senderId>|<ryudid>" (the sender's message id, as the app names users). Copies kept for an
//   offline member are stored as chat messages and go out as groupchat again on delivery. Each delivered copy
//   carries <time xmlns="urn:xmpp:time"><stamp>UTC</stamp></time>, and the sender gets a receipt: a message with the
//   same id, the same stamp and <received xmlns="urn:xmpp:receipts">.
// - The app's IQ namespaces are answered by ImLogic. Server notices (dings, call pushes) arrive as headline messages
//   from the domain with a <subject> naming the kind and a JSON body.
package standin;

import com.google.gson.JsonElement;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class XmppService implements Store.Presence {
    private final Store store;
    private final ImLogic logic;
    private XMPPServer server;
    private ServerRuntimeContext context;
    private StanzaRelay inner;
    private NioSocketAcceptor acceptor;

    XmppService(Store store) {
        this.store = store;
        this.logic = new ImLogic(store);
    }

    /** Starts on host:port (0 picks a free port) and returns the port it listens on. */
    int start(String host, int port) throws Exception {
        server = new XMPPServer(store.domain);
        OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
        registry.add(new Accounts());
        registry.add(new MemoryRosterManager());
        registry.add(new MemoryOfflineStorageProvider());
        server.setStorageProviderRegistry(registry);
        LoopbackEndpoint endpoint = new LoopbackEndpoint(host, port);
        server.addEndpoint(endpoint);
        // Vysper builds its TLS context at start; an empty key store lets it start with TLS unusable, as it is here.
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(null, null);
        ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
        keys.store(keyBytes, "standin".toCharArray());
        server.setTLSCertificateInfo(new ByteArrayInputStream(keyBytes.toByteArray()), "standin");
        server.start();
        context = server.getServerRuntimeContext();
        context.getServerFeatures().setStartTLSRequired(false);
        server.addModule(new AppModule());
        DeliveringInternalInboundStanzaRelay delivering =
                new DeliveringInternalInboundStanzaRelay(context.getServerEnitity(), context.getResourceRegistry(), registry);
        delivering.setServerRuntimeContext(context);
        inner = delivering;
        ((StanzaRelayBroker) context.getStanzaRelay()).setInternalRelay(new AppRelay());
        store.presence = this;
        return ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
    }

    void stop() {
        store.presence = null;
        if (server != null) server.stop();
    }

    // ------------------------------------------------------------ transport bound to one address

    private final class LoopbackEndpoint implements Endpoint {
        private final String host;
        private final int port;
        private ServerRuntimeContext runtime;

        LoopbackEndpoint(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
            runtime = serverRuntimeContext;
        }

        @Override
        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter() {
                @Override
                public void sessionCreated(IoSession session) throws Exception {
                    super.sessionCreated(session);
                    // Vysper 0.7 offers SASL only on an encrypted stream. This loopback transport counts as one,
                    // so clients log in without STARTTLS (TLS off).
                    ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
                }
            };
            adapter.setServerRuntimeContext(runtime);
            acceptor.setHandler(adapter);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(host, port));
        }

        @Override
        public void stop() {
            if (acceptor != null) acceptor.dispose();
        }
    }

    // ------------------------------------------------------------ accounts: users of the data file, tokens as passwords

    private final class Accounts implements UserAuthorization, AccountManagement {
        @Override
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            String id = accountUser(jid);
            boolean ok = !id.isEmpty() && store.tokenValidFor(password, id);
            // One mobile login per user: a new one ends the user's other mobile sessions with a <conflict/> stream
            // error (the client shows "logged in on another device"). Desktop logins ("_pc") stay. Ending a session
            // waits for its socket to close, so it is done off the I/O thread that runs this check.
            if (ok && !desktop(jid)) {
                final List<SessionContext> others = sessions(id, Boolean.FALSE);
                if (!others.isEmpty()) {
                    Thread kick = new Thread("standin-xmpp-conflict") {
                        @Override
                        public void run() {
                            for (SessionContext s : others) {
                                IoSession io = null;
                                for (IoSession candidate : acceptor.getManagedSessions().values()) {
                                    if (candidate.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION) == s) io = candidate;
                                }
                                s.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT,
                                        s.getXMLLang(), "logged in on another device", null));
                                // As servers do after a stream error: the client gets a moment to read it and close its end
                                // (closing first could meet the client's next write and hide the error behind a broken pipe).
                                for (int i = 0; i < 20 && io != null && io.isConnected(); i++) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }
                                s.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
                                if (io != null) io.close(true);
                            }
                        }
                    };
                    kick.setDaemon(true);
                    kick.start();
                }
            }
            return ok;
        }

        @Override
        public boolean verifyCredentials(String username, String password, Object credentials) {
            return verifyCredentials(EntityImpl.parseUnchecked(username.contains("@") ? username : username + "@" + store.domain), password, credentials);
        }

        @Override
        public void addUser(Entity username, String password) throws AccountCreationException {
            throw new AccountCreationException("accounts come from the company's directory");
        }

        @Override
        public void changePassword(Entity username, String password) throws AccountCreationException {
            throw new AccountCreationException("the password is the login token");
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return !accountUser(jid).isEmpty();
        }
    }

    /**
     * The user an account name stands for: "<id>" or "<id>|<ryudid>", any case, and the same with "_pc" after the id
     * for the user's desktop login; "" for anything else.
     */
    String accountUser(Entity jid) {
        if (jid == null || jid.getNode() == null) return "";
        String node = jid.getNode();
        int bar = node.indexOf('|');
        if (bar >= 0) {
            if (!node.substring(bar + 1).equalsIgnoreCase(store.ryudid)) return "";
            node = node.substring(0, bar);
        }
        if (node.toLowerCase(Locale.ROOT).endsWith("_pc")) node = node.substring(0, node.length() - 3);
        return store.userId(node);
    }

    static boolean desktop(Entity jid) {
        String node = jid == null || jid.getNode() == null ? "" : jid.getNode().toLowerCase(Locale.ROOT);
        int bar = node.indexOf('|');
        return (bar >= 0 ? node.substring(0, bar) : node).endsWith("_pc");
    }

    private Entity canonical(String userId) {
        return new EntityImpl((userId + "|" + store.ryudid).toLowerCase(Locale.ROOT), store.domain, null);
    }

    /** Sessions of the user: desktop ones ("_pc" accounts) when desktop is TRUE, the others when FALSE, all when null. */
    private List<SessionContext> sessions(String userId, Boolean desktop) {
        List<SessionContext> r = new ArrayList<>();
        if (context == null) return r;
        List<String> forms = new ArrayList<>();
        for (String id : new String[]{userId, userId + "_pc"}) {
            boolean pc = id.endsWith("_pc");
            if (desktop != null && desktop != pc) continue;
            forms.add(id);
            forms.add(id + "|" + store.ryudid);
            forms.add((id + "|" + store.ryudid).toLowerCase(Locale.ROOT));
        }
        for (String form : forms) {
            for (SessionContext s : context.getResourceRegistry().getSessions(new EntityImpl(form, store.domain, null))) {
                if (!r.contains(s)) r.add(s);
            }
        }
        return r;
    }

    /** Full JIDs of the user's sessions (see sessions); when there are none, the canonical bare JID, for offline storage. */
    private List<Entity> targets(String userId, Boolean desktop) {
        List<Entity> r = new ArrayList<>();
        for (SessionContext s : sessions(userId, desktop)) {
            for (String res : context.getResourceRegistry().getResourcesForSession(s)) {
                r.add(new EntityImpl(s.getInitiatingEntity().getBareJID(), res));
            }
        }
        if (r.isEmpty()) r.add(canonical(userId));
        return r;
    }

    // ------------------------------------------------------------ Store.Presence

    @Override
    public List<String> resources(String userId) {
        List<String> r = new ArrayList<>();
        for (SessionContext s : sessions(userId, null)) {
            for (String res : context.getResourceRegistry().getResourcesForSession(s)) {
                r.add(desktop(s.getInitiatingEntity()) ? "pc/" + res : res);
            }
        }
        return r;
    }

    @Override
    public int closeDesktop(String userId) {
        int n = 0;
        for (SessionContext s : sessions(userId, Boolean.TRUE)) {
            s.endSession(SessionContext.SessionTerminationCause.SERVER_SHUTDOWN);
            n++;
        }
        return n;
    }

    @Override
    public void notify(String userId, String subject, String body) {
        for (Entity to : targets(userId, null)) {
            Stanza s = new StanzaBuilder("message", "jabber:client")
                    .addAttribute("from", store.domain).addAttribute("to", to.getFullQualifiedName())
                    .addAttribute("type", "headline").addAttribute("id", store.newId("n"))
                    .startInnerElement("subject", "jabber:client").addText(subject).endInnerElement()
                    .startInnerElement("body", "jabber:client").addText(body).endInnerElement()
                    .build();
            relayQuietly(to, s);
        }
    }

    private void relayQuietly(Entity to, Stanza s) {
        try {
            inner.relay(to, s, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (DeliveryException e) {
            // Nobody to take it: the receiver has no session and no offline store.
        }
    }

    // ------------------------------------------------------------ chat messages: history, groups, stamps, receipts

    private static String stamp(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static String bodyOf(Stanza s) {
        for (XMLElement e : s.getInnerElements()) {
            if ("body".equals(e.getName())) {
                StringBuilder sb = new StringBuilder();
                for (XMLText t : e.getInnerTexts()) sb.append(t.getText());
                return sb.toString();
            }
        }
        return null;
    }

    private static boolean stamped(Stanza s) {
        for (XMLElement e : s.getInnerElements()) if ("time".equals(e.getName()) && "urn:xmpp:time".equals(e.getNamespaceURI())) return true;
        return false;
    }

    private static Stanza stamped(Stanza original, Entity from, Entity to, long time) {
        StanzaBuilder b = StanzaBuilder.createForward(original, from, to);
        b.startInnerElement("time", "urn:xmpp:time").startInnerElement("stamp", "urn:xmpp:time").addText(stamp(time))
                .endInnerElement().endInnerElement();
        // Offline storage keeps only MessageStanza objects, so copies are wrapped as one.
        return new MessageStanza(b.build());
    }

    private static Stanza retyped(Stanza s, String type) {
        List<org.apache.vysper.xml.fragment.Attribute> attrs = new ArrayList<>();
        for (org.apache.vysper.xml.fragment.Attribute a : s.getAttributes()) {
            if (!"type".equals(a.getName())) attrs.add(a);
        }
        attrs.add(new org.apache.vysper.xml.fragment.Attribute("type", type));
        return new MessageStanza(new Stanza(s.getNamespaceURI(), s.getName(), s.getNamespacePrefix(), attrs, s.getInnerFragments()));
    }

    private final class AppRelay implements StanzaRelay {
        @Override
        public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy failure) throws DeliveryException {
            String body = "message".equals(stanza.getName()) ? bodyOf(stanza) : null;
            Entity from = stanza.getFrom();
            String sender = from == null ? "" : accountUser(from);
            // Stamped messages were taken in already (offline storage hands them back here on the receiver's login).
            if (body == null || sender.isEmpty() || receiver == null || receiver.getNode() == null || stamped(stanza)
                    || !store.domain.equalsIgnoreCase(receiver.getDomain()) || "headline".equals(stanza.getAttributeValue("type"))) {
                inner.relay(receiver, groupTypeRestored(stanza), failure);
                return;
            }
            String node = receiver.getNode();
            Store.Group group;
            synchronized (store) {
                group = store.groups.get(node);
            }
            if (group != null) {
                toGroup(group, sender, from, stanza, body, failure);
                return;
            }
            // A private ("密聊") chat is addressed to "private_<userId>|<ryudid>": it goes to that user, who gets it from
            // "private_<sender>|<ryudid>", the private conversation with the sender.
            boolean secret = node.startsWith("private_");
            String to = accountUser(secret ? new EntityImpl(node.substring("private_".length()), receiver.getDomain(), null) : receiver);
            if (to.isEmpty()) {
                inner.relay(receiver, stanza, failure);
                return;
            }
            Store.Msg m;
            synchronized (store) {
                m = store.addMessage(sender, to, null, body, stanza.getAttributeValue("id"), secret);
            }
            long time = m == null ? store.now() : m.time;
            Boolean desktopOnly = desktop(receiver) ? Boolean.TRUE : null;
            Entity shownFrom = secret ? new EntityImpl("private_" + from.getNode(), from.getDomain(), from.getResource()) : from;
            if (receiver.isResourceSet() && !secret) {
                inner.relay(receiver, stamped(stanza, from, receiver, time), failure);
            } else {
                for (Entity target : targets(to, desktopOnly)) relayQuietly(target, stamped(stanza, shownFrom, target, time));
            }
            receipt(stanza, from, time);
        }

        /** A group copy that offline storage kept as a chat message (it takes no groupchat) goes out as groupchat. */
        private Stanza groupTypeRestored(Stanza s) {
            Entity from = s.getFrom();
            if (!"message".equals(s.getName()) || !"chat".equals(s.getAttributeValue("type")) || !stamped(s)
                    || from == null || from.getNode() == null) {
                return s;
            }
            boolean group;
            synchronized (store) {
                group = store.groups.containsKey(from.getNode());
            }
            return group ? retyped(s, "groupchat") : s;
        }

        private void toGroup(Store.Group group, String sender, Entity from, Stanza stanza, String body,
                             DeliveryFailureStrategy failure) throws DeliveryException {
            Store.Msg m;
            List<String> members;
            synchronized (store) {
                if (!group.members.contains(sender)) {
                    refuse(stanza, from, "not a member of " + group.id);
                    return;
                }
                if ("1".equals(group.flags.get("isDisableWords")) && !group.admin.equals(sender) && !group.managers.contains(sender)) {
                    refuse(stanza, from, "group " + group.id + " is muted");
                    return;
                }
                m = store.addMessage(sender, null, group.id, body, stanza.getAttributeValue("id"), false);
                members = new ArrayList<>(group.members);
            }
            long time = m == null ? store.now() : m.time;
            Entity groupFrom = new EntityImpl(group.id, store.domain, sender + "|" + store.ryudid);
            for (String member : members) {
                if (member.equals(sender)) continue;
                for (Entity target : targets(member, null)) {
                    Stanza copy = stamped(stanza, groupFrom, target, time);
                    // A group message to a user with no session is kept offline as a chat message (offline storage
                    // takes no groupchat); history has it as well.
                    if (!target.isResourceSet()) copy = retyped(copy, "chat");
                    relayQuietly(target, copy);
                }
            }
            receipt(stanza, from, time);
        }

        private void receipt(Stanza original, Entity sender, long time) {
            String id = original.getAttributeValue("id");
            StanzaBuilder b = new StanzaBuilder("message", "jabber:client")
                    .addAttribute("from", store.domain).addAttribute("to", sender.getFullQualifiedName())
                    .addAttribute("type", original.getAttributeValue("type") == null ? "normal" : original.getAttributeValue("type"));
            if (id != null) b.addAttribute("id", id);
            b.startInnerElement("received", "urn:xmpp:receipts");
            if (id != null) b.addAttribute("id", id);
            b.endInnerElement();
            b.startInnerElement("time", "urn:xmpp:time").startInnerElement("stamp", "urn:xmpp:time").addText(stamp(time))
                    .endInnerElement().endInnerElement();
            relayQuietly(sender, b.build());
        }

        private void refuse(Stanza original, Entity sender, String text) {
            StanzaBuilder b = new StanzaBuilder("message", "jabber:client")
                    .addAttribute("from", store.domain).addAttribute("to", sender.getFullQualifiedName()).addAttribute("type", "error");
            String id = original.getAttributeValue("id");
            if (id != null) b.addAttribute("id", id);
            b.startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                    .startInnerElement("not-allowed", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                    .startInnerElement("text", "urn:ietf:params:xml:ns:xmpp-stanzas").addText(text).endInnerElement()
                    .endInnerElement();
            relayQuietly(sender, b.build());
        }
    }

    // ------------------------------------------------------------ the app's IQ namespaces

    private final class AppModule extends DefaultModule {
        @Override
        public String getName() {
            return "company-iq";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
            for (String prefix : ImLogic.PREFIXES) {
                for (String path : ImLogic.PATHS) {
                    String ns = prefix + path;
                    dictionary.add(new NamespaceHandlerDictionary(ns, new AppIQHandler(ns)));
                }
            }
        }
    }

    private final class AppIQHandler extends DefaultIQHandler {
        private final String namespace;

        AppIQHandler(String namespace) {
            this.namespace = namespace;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, namespace);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            return answer(stanza, sessionContext);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            return answer(stanza, sessionContext);
        }

        private Stanza answer(IQStanza stanza, SessionContext session) {
            XMLElement query = stanza.getFirstInnerElement();
            StringBuilder text = new StringBuilder();
            for (XMLText t : query.getInnerTexts()) text.append(t.getText());
            String user = accountUser(session.getInitiatingEntity());
            try {
                JsonElement reply = logic.answer(user, namespace, text.toString());
                return StanzaBuilder.createIQStanza(context.getServerEnitity(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
                        .startInnerElement(query.getName(), namespace).addText(reply.toString()).endInnerElement().build();
            } catch (ImLogic.Refused e) {
                return ServerErrorResponses.getStanzaError(StanzaErrorCondition.NOT_ACCEPTABLE, stanza, StanzaErrorType.CANCEL,
                        e.getMessage(), null, null);
            }
        }
    }
}
