// Stand-in for the eteams IM module's SharePreferenceUtils (com.zalmevel.teams.im.ettalk: a separately built
// library, served by no registry): the account and password of the last eteams sign-in. No eteams sign-in
// succeeds here (the service can't be reached), so none is stored and both read as empty.
package com.zalmevel.teams.im.ettalk.utils;

public class SharePreferenceUtils {
    private static String loginAccount = "";
    private static String loginPassword = "";

    public static String getLoginAccount() {
        return loginAccount;
    }

    public static String getLoginPassword() {
        return loginPassword;
    }
}
