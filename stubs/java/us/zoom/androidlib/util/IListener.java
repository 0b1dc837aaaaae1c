// Stand-in for the Zoom SDK's IListener (the vendor library is not served): the marker type of every
// listener a ListenerList holds.
package us.zoom.androidlib.util;

public interface IListener {
}
