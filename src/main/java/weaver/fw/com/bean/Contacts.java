package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * enable_redpacket is a String, not a boolean, so callers compare its text. Changing
 * serialVersionUID stops stored instances from reading back.
 */
public class Contacts implements Serializable {

    private static final long serialVersionUID = -999434792808175025L;
    public String loginId;
    public String password;
    public String userId;
    public String userName;
    public String mobile;
    public String avatar;
    public String gender;
    public String nickName;
    public String operationLogId;

    public String email;

    public String birthday;

    /**
     * Server address.
     */
    public String server;

    /**
     * Whether or not red packet module is available.
     */
    public String enable_redpacket;

    /**
     * Work status icon.
     */
    public String work_status_icon;

    /**
     * Work status text.
     */
    public String work_status_text;
}
