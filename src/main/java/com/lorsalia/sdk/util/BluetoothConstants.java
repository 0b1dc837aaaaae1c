/*
 * Package-private holder of fixed message strings, plus a helper that pulls the first run of
 * digits out of a received message. The strings are used as-is, except USE_FORMAT, which has one
 * %s placeholder for String.format.
 */
package com.lorsalia.sdk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BluetoothConstants {

    public static final String LOCK = "#AHCF4A$";


    public static final String BATTERY = "#BN8XST=";
    public static final String BATTERY_LOW = "#ERLOQS2G$";


    public static final String AREA_DISABLE = "#IRDISABLE$";
    public static final String AREA_ENABLE = "#IRENABLE$";

    public static final String USE_DEVICE_RECEIVE_SUCCESS = "#R1UTBNCM$";
    /**
     * Filled through String.format, which replaces the single %s with the given argument.
     */
    public static final String USE_FORMAT = "#FTVRC8F=%s$";

    private static final String SEAL_OUT = "#A0LPSK3MQX$";
    private static final String SEAL_OUT_DONE = "#CV2BQ6KFDSD$";


    public static final String USE_DEVICE_LEFT_HEAD = "#SOXEAG=";

    // Returns the first number found in the message, or 0 if there is none
    public static int getLeftCount(String msg) {

        // The pattern is compiled on every call. By default \d matches only the ASCII digits 0-9,
        // so for "x 42 y 7" the first run, 42, is returned.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(msg);
        if (matcher.find()) {
            // A digit run larger than Integer.MAX_VALUE, such as 3000000000, makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(matcher.group());
        } else {
            return 0;
        }
    }


}
