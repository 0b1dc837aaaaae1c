/*
 * Holds profile and password editing switches, their type and setting strings, a multi-account
 * flag and a version string as public Serializable fields with no logic.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

public class MineInfo implements Serializable {

    private static final long serialVersionUID = -8570797660312770273L;

    public boolean enable_update_baseinfo;

    public boolean enable_update_password;

    public String update_baseinfo_type;

    public String update_password_type;

    public String update_password_setting;

    // 多账号登录 default is false
    public boolean enable_multi_account;

    public String version;
}
