/*
 * Static helpers that keep pattern-lock state and a few login flags in WeaverApplication.mPref.
 * Pattern keys are prefixed with ActivityUtil.getServerAndUserString(), so each server and user
 * pair has its own "set" flag, "open" switch, SHA-1 string and error count. The tenant-change,
 * account-switch and re-login flags use fixed keys shared by all users. The pattern is stored as
 * PatternUtils' SHA-1 string and checked by hashing the drawn cells the same way. Every write uses
 * apply().
 */
package weaver.fw.com.view.patternlockview;

import android.text.TextUtils;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import weaver.fw.com.WeaverApplication;

public class PatternLockUtils {
    public static final String PATTERN_IS_SET = "pref_key_pattern_is_set";
    public static final String PATTERN_IS_OPEN = "pref_key_pattern_open";
    public static final String PATTERN_SHA1_PSW = "pref_key_pattern_sha1_PSW";
    public static final String PATTERN_ERROR_TIME = "pref_error_time";
    private PatternLockUtils() {}
    /**
     * If the prefix is P, the key becomes P + "pref_key_pattern_is_set". The three getters below
     * build their keys the same way.
     */
    private static String getPatternIsSet() {
        return ActivityUtil.getServerAndUserString()+PATTERN_IS_SET;
    }

    private static String getIsOPenStr() {
        return ActivityUtil.getServerAndUserString()+PATTERN_IS_OPEN;
    }

    private static String getPswStr() {
        return ActivityUtil.getServerAndUserString()+PATTERN_SHA1_PSW;
    }

    private static String getErrorTimeStr() {
        return ActivityUtil.getServerAndUserString()+PATTERN_ERROR_TIME;
    }

    public static boolean hasPattern() {
        return WeaverApplication.mPref.getBoolean(getPatternIsSet(), false);
    }

    /**
     * The flag and the hash are written in two separate edits, each with its own apply().
     */
    public static void setPattern(List<PatternView.Cell> pattern) {
        WeaverApplication.mPref.edit().putBoolean(getPatternIsSet(), true).apply();
        String sha1Str = PatternUtils.patternToSha1String(pattern);
        WeaverApplication.mPref.edit().putString(getPswStr(), sha1Str).apply();

    }

    /**
     * 清除手势密码
     */
    public static void clearPattern() {
        // Clears the flag and the hash but keeps the open switch and the error count.
        // clearAllPattern resets those too.
        WeaverApplication.mPref.edit().putBoolean(getPatternIsSet(), false).apply();
        WeaverApplication.mPref.edit().putString(getPswStr(), "").apply();
    }

    /**
     * 清除状态与手势密码
     */
    public static void clearAllPattern() {
        // Unlike clearPattern, this also turns pattern mode off.
        WeaverApplication.mPref.edit().putBoolean(getIsOPenStr(), false).apply();
        WeaverApplication.mPref.edit().putBoolean(getPatternIsSet(), false).apply();
        WeaverApplication.mPref.edit().putString(getPswStr(), "").apply();
        setErrorPswTimes(0);//比如注销密码则需要清除次数
    }

    /**
     * Returns "" when no pattern was stored for the current server and user.
     */
    private static String getPatternSha1() {
        return WeaverApplication.mPref.getString(getPswStr(), "");
    }

    /**
     * 设置输错次数
     */
    public static void setErrorPswTimes(int time) {
        WeaverApplication.mPref.edit().putInt(getErrorTimeStr(), time).apply();
    }

    /**
     * 获取输错次数
     */
    public static int getErrorPswTimes() {
        // Defaults to 0 when no error count was stored for this key.
        return WeaverApplication.mPref.getInt(getErrorTimeStr(), 0);
    }

    /**
     * Hashes the drawn cells and compares the result with the stored string. TextUtils.equals also
     * accepts null on either side.
     */
    public static boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), getPatternSha1());
    }
    /**
     * Only the hash is cleared, so hasPattern can still return true afterwards.
     */
    public static void clearPatternPsw(){
        WeaverApplication.mPref.edit().putString(getPswStr(), "").apply();
    }

    /**
     * 设置，手势密码可用
     */
    public static void setPatternMode(boolean open) {
        WeaverApplication.mPref.edit().putBoolean(getIsOPenStr(), open).apply();
    }

    /**
     * true 代表手势密码可用
     */
    public static boolean isOpenPattern() {
        return WeaverApplication.mPref.getBoolean(getIsOPenStr(), false);
    }


    /**
     * 多租户情况下机构或者分部变更
     * true 代表相关信息变更
     */
    private final static String thirdChangeSymb ="thirdChangeSymb";
    /**
     * The key has no server or user prefix, so the flag is global. It stays true until
     * resetAllthirdChangeSymb writes false.
     */
    public static void setThirdChangeSymb() {
        WeaverApplication.mPref.edit().putBoolean(thirdChangeSymb, true).apply();
    }

    public static boolean isThirdChangeSymb() {
        return WeaverApplication.mPref.getBoolean(thirdChangeSymb, false);
    }

    public static void resetAllthirdChangeSymb() {
        WeaverApplication.mPref.edit().putBoolean(thirdChangeSymb, false).apply();
    }

    /**
     * Returns exactly the value of isThirdChangeSymb.
     */
    public static boolean isThirdPatternChange() {
        if(isThirdChangeSymb()) {
            return true;
        }
        return false;
    }

    /**
     * 账号切换
     */
    private final static String SwitchAccount ="SwitchAccount";
    //设置账号切换标志
    public static void setSwitchAccountSymb(boolean flag) {
        // Uses a fixed key shared by all users, and false when never set.
        WeaverApplication.mPref.edit().putBoolean(SwitchAccount, flag).apply();
    }

    //获取账号切换标志
    public static boolean isSwitchAccountSymb() {
        return WeaverApplication.mPref.getBoolean(SwitchAccount, false);
    }
    /**
     * 真重登的标志
     */
    private final static String reLoginSymb ="reLoginSymb";
    public static void setReLoginSymb(boolean flag) {
        // Also a global key, and it reads false until set.
        WeaverApplication.mPref.edit().putBoolean(reLoginSymb, flag).apply();
    }

    public static boolean isReLoginSymb() {
        return WeaverApplication.mPref.getBoolean(reLoginSymb,false);
    }
}
