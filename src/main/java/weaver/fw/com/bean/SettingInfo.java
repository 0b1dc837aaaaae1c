package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * The passport/getsetting reply as Gson reads it, cached per server by SettingInfoUtil.
 * Only the login page and splash page settings are read back from it.
 */
public class SettingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private LoginInfo login_info;

    private WelcomeInfo welcome_info;

    public LoginInfo getLogin_info() {
        return login_info;
    }

    public void setLogin_info(LoginInfo login_info) {
        this.login_info = login_info;
    }

    public WelcomeInfo getWelcome_info() {
        return welcome_info;
    }

    public void setWelcome_info(WelcomeInfo welcome_info) {
        this.welcome_info = welcome_info;
    }
}
