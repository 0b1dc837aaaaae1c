// Stand-in for the Zoom SDK's StringUtil (the vendor library is not served): null-safe string comparison.
package us.zoom.androidlib.util;

public class StringUtil {
    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean isSameString(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        }
        return s1.equals(s2);
    }
}
