package com.lorsalia.sdk.net.model;

/**
 * Result of seal/apply/auth: the usage authorisation granted for this application (its id and the
 * number of stamps still allowed) and the seal it applies to (its name and the Bluetooth id of the
 * device to connect to).
 */
public class SealAuthResponse {

    private Auth auth;
    private Seal seal;

    public Auth getAuth() {
        return auth;
    }

    public Seal getSeal() {
        return seal;
    }

    /** 用印授权 */
    public static class Auth {
        private String id;
        private int leftCount;

        public String getId() {
            return id;
        }

        public int getLeftCount() {
            return leftCount;
        }
    }

    /** 印章信息 */
    public static class Seal {
        private String name;
        private String bluetooth;

        public String getName() {
            return name;
        }

        public String getBluetooth() {
            return bluetooth;
        }
    }
}
