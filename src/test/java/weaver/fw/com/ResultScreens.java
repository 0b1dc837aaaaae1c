package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * What the chat-settings and search/files job tests share beside LoggedIn: the screen a tap opens, together with the
 * request code it was opened with, handing a finished screen's result back to the one that opened it, opening a chat
 * from the conversation list, and the texts of adapter rows and toasts.
 */
final class ResultScreens {

    /** A screen the app opened, and the request code it was opened with (-1 when not for a result). */
    static final class Opened<T extends Activity> {
        final T activity;
        final Intent intent;
        final int requestCode;

        Opened(T activity, Intent intent, int requestCode) {
            this.activity = activity;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private ResultScreens() {
    }

    /** Runs the looper until the app starts a screen (at most 20 s), opens it and returns it with its request code. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> Opened<T> next(Activity from, Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null) {
                // Robolectric keeps each started screen in two queues: take it off the plain one too.
                shadowOf(from).getNextStartedActivity();
            }
            if (next != null && next.intent.getComponent() != null) {
                assertEquals(type.getName(), next.intent.getComponent().getClassName());
                return new Opened<T>((T) AppStartTest.open(next.intent), next.intent, next.requestCode);
            }
            LoggedIn.idle();
        }
        throw new AssertionError("no " + type.getSimpleName() + " was started");
    }

    /** Forgets the screens started so far (after LoggedIn.followTo, which takes them off the plain queue only). */
    static void drain(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** Hands the result of a finished screen back to the screen that opened it for a result. */
    static void backTo(Activity from, Opened<?> child) throws Exception {
        LoggedIn.waitFor(() -> child.activity.isFinishing());
        assertTrue(child.activity.getClass().getSimpleName() + " finished", child.activity.isFinishing());
        ShadowActivity shadow = shadowOf(child.activity);
        shadowOf(from).receiveResult(child.intent, shadow.getResultCode(), shadow.getResultIntent());
        LoggedIn.idle();
    }

    /** The screen comes to the front again (as when the screen above it closes). */
    static void resume(Activity screen) throws Exception {
        android.app.Instrumentation inst = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        inst.callActivityOnPause(screen);
        inst.callActivityOnResume(screen);
        LoggedIn.idle();
    }

    /** The stand-in on free ports from a copy of stubs/server/data.json changed by edit (a server set up differently). */
    static standin.StandInServer server(java.util.function.Consumer<org.json.JSONObject> edit) throws Exception {
        java.nio.file.Path data = java.nio.file.Paths.get("stubs/server/data.json");
        org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(data), "UTF-8"));
        edit.accept(json);
        java.nio.file.Path copy = java.nio.file.Files.createTempFile("data", ".json");
        java.nio.file.Files.write(copy, json.toString().getBytes("UTF-8"));
        copy.toFile().deleteOnExit();
        LoggedIn.lastAppGone();
        return standin.StandInServer.start(copy, 0, 0, 0);
    }

    /** Position of a conversation in the conversation list, -1 when it is not there. */
    static int conversation(String targetId) {
        ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (targetId.equals(adapter.getItem(i).getConversationTargetId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a conversation of the list on the messages tab and returns the chat it opens. */
    static ConversationActivity openChat(MainActivity main, String targetId) throws Exception {
        LoggedIn.waitFor(() -> conversation(targetId) >= 0);
        RongContext.getInstance().getConversationListAdapter().getmOnItemClickListener().onItemClick(null, conversation(targetId));
        ConversationActivity chat = (ConversationActivity) LoggedIn.followTo(main, ConversationActivity.class);
        drain(chat);
        return chat;
    }

    /** The chat's settings, opened with the chat's right button. */
    static Opened<ConversationSetActivity> openSettings(ConversationActivity chat) throws Exception {
        chat.findViewById(R.id.iv_right).performClick();
        Opened<ConversationSetActivity> set = next(chat, ConversationSetActivity.class);
        // a group's settings are shown once its members have loaded and the spinner is gone
        View loading = set.activity.findViewById(R.id.progressBar);
        LoggedIn.waitFor(() -> loading == null || !loading.isShown());
        return set;
    }

    /** Opens the chat's "+" panel and taps the plugin with the title. */
    static void plugin(ConversationActivity chat, String title) throws Exception {
        LoggedIn.waitFor(() -> chat.findViewById(R.id.new_input_add) != null);
        chat.findViewById(R.id.new_input_add).performClick();
        LoggedIn.idle();
        tapRow(first(chat.getWindow().getDecorView(), com.talrilia.imkit.widget.InputView.class).mPluginsLayout, title);
    }

    /** The chat's message rows whose content is of the given kind, oldest first. */
    static java.util.List<Integer> rowsOf(ConversationActivity chat, Class<?> kind) {
        com.talrilia.imkit.widget.adapter.MessageListAdapter adapter = messages(chat).getMessageListAdapter();
        java.util.List<Integer> r = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (kind.isInstance(adapter.getItem(i).getContent())) {
                r.add(i);
            }
        }
        return r;
    }

    /** Message row i of the chat as the list shows it (freshly bound when it is off the screen). */
    static View messageRow(ConversationActivity chat, int i) {
        android.widget.ListView list = messages(chat).getMessageListView();
        int at = i + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        return at >= 0 && at < list.getChildCount() ? list.getChildAt(at) : messages(chat).getMessageListAdapter().getView(i, null, list);
    }

    private static com.talrilia.imkit.fragment.ConversationFragment messages(ConversationActivity chat) {
        return (com.talrilia.imkit.fragment.ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fr_fragment);
    }

    /** Taps (or long-presses) the bubble of message row i, freshly bound. */
    static void tapBubble(ConversationActivity chat, int i, boolean longPress) {
        View row = messages(chat).getMessageListAdapter().getView(i, null, messages(chat).getMessageListView());
        View bubble = clickable(row.findViewById(R.id.rc_content));
        if (longPress) {
            bubble.performLongClick();
        } else {
            bubble.performClick();
        }
    }

    /** The popup window shown last (the "+" panel's notice editor, the photo sheet). */
    static android.widget.PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The first view of the type in the screen (a list the screen builds without an id). */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view in the subtree that takes taps (where a message bubble's listeners sit). */
    static View clickable(View view) {
        View bubble = clickable(view, true);
        return bubble != null ? bubble : clickable(view, false);
    }

    /** The bubble takes taps and long presses; other parts of a row (a read count) only taps. */
    private static View clickable(View view, boolean longToo) {
        if (view.hasOnClickListeners() && (!longToo || view.isLongClickable())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), longToo);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text in the dialog shown last (a sheet item, a button). */
    static void tapInDialog(String text) throws Exception {
        LoggedIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && (find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null
                || dialogList(text) != null));
        View view = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (dialogList(text) != null) {
            // a dialog that lists its choices in a ListView
            tapRow(dialogList(text), text);
            return;
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
        LoggedIn.idle();
    }

    private static AdapterView<?> dialogList(String text) {
        AdapterView<?> list = first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        return list != null && row(list, text) >= 0 ? list : null;
    }

    /** Taps the text shown in the screen, or the nearest of its parents that takes taps (a list row). */
    static void tapText(Activity screen, String text) throws Exception {
        LoggedIn.waitFor(() -> find(screen.getWindow().getDecorView(), text) != null);
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + AppStartTest.texts(screen));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                LoggedIn.idle();
                return;
            }
            view = parent;
        }
        view.performClick();
        LoggedIn.idle();
    }

    /** Taps the row of the list that shows the text (its own tap listener, else the list's). */
    static void tapRow(AdapterView<?> list, String text) throws Exception {
        LoggedIn.waitFor(() -> row(list, text) >= 0);
        int i = row(list, text);
        if (i < 0) {
            throw new AssertionError("no row \"" + text + "\"");
        }
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(i, null, (ViewGroup) list);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, i, adapter.getItemId(i));
        }
        LoggedIn.idle();
    }

    /** Taps the text inside a freshly bound row of the list (the nearest part of the row that takes taps). */
    static void tapInRow(AdapterView<?> list, String text) throws Exception {
        LoggedIn.waitFor(() -> row(list, text) >= 0);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list);
            View view = find(row, text);
            if (view != null) {
                while (!view.hasOnClickListeners() && view != row && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                LoggedIn.idle();
                return;
            }
        }
        throw new AssertionError("no row with \"" + text + "\"");
    }

    static int row(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, (ViewGroup) list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The shown view whose text is the given one. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A PNG file of the given colour, as a picture the user picks. */
    static java.io.File picture(String name, int color) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.File file = new java.io.File(RongContext.getInstance().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the system document picker that a picker screen opened with the given files. */
    static void pickFiles(Activity picker, java.io.File... files) throws Exception {
        ShadowActivity.IntentForResult system = null;
        long end = System.currentTimeMillis() + 20000;
        while (system == null && System.currentTimeMillis() < end) {
            system = shadowOf(picker).getNextStartedActivityForResult();
            LoggedIn.idle();
        }
        Intent data = new Intent();
        data.setData(android.net.Uri.fromFile(files[0]));
        if (files.length > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri("", android.net.Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, data);
        LoggedIn.idle();
    }

    /** The texts a row of an adapter shows. */
    static String rowText(ListAdapter adapter, int i, ViewGroup parent) {
        View row = adapter.getView(i, null, parent);
        return String.join(" ", texts(row));
    }

    static java.util.List<String> texts(View view) {
        java.util.List<String> r = new java.util.ArrayList<>();
        collect(view, r);
        return r;
    }

    private static void collect(View view, java.util.List<String> r) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            r.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), r);
            }
        }
    }

    /** Whether a toast with the text of the LanguageUtil key showed since the last call (waits for it up to 20 s). */
    static boolean toasted(String key) throws Exception {
        LoggedIn.waitFor(() -> ShadowToast.showedToast(text(key)));
        boolean shown = ShadowToast.showedToast(text(key));
        ShadowToast.reset();
        return shown;
    }

    static String text(String key) {
        return LanguageUtil.getText(RongContext.getInstance(), key);
    }
}
