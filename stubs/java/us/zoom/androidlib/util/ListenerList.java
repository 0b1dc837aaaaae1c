// Stand-in for the Zoom SDK's ListenerList (the vendor library is not served): an ordered list of
// listeners, each held once, handed out as a snapshot array.
package us.zoom.androidlib.util;

import java.util.ArrayList;
import java.util.List;

public class ListenerList {
    private final List<IListener> mListeners = new ArrayList<IListener>();

    /**
     * Adds the listener unless it is null or already in the list.
     */
    public synchronized void add(IListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }

    public synchronized void remove(IListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A copy of the listeners, so a listener may add or remove listeners while the caller walks it.
     */
    public synchronized IListener[] getAll() {
        return mListeners.toArray(new IListener[mListeners.size()]);
    }
}
