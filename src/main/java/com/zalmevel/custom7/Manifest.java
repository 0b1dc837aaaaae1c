/*
 * Holds three permission name strings as constants, grouped in a nested permission class so code
 * refers to them by field, not by literal.
 */
package com.zalmevel.custom7;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalmevel.custom7zjsjttzjt.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.zalmevel.custom7zjsjttzjt.permission.MIPUSH_RECEIVE";
        public static final String broadcast = "com.zalmevel.custom7zjsjttzjt.permission.broadcast";
    }
}
