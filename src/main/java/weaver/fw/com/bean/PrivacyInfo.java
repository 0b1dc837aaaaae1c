/*
 * Holds privacy-policy texts, links and flags for the login and about screens; the enable and
 * check flags default to the string "1", and both links start with the same policy address.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

public class PrivacyInfo implements Serializable {
    private static final long serialVersionUID = -6155658920610871711L;
    public String login_txt;
    public String about_txt;
    public String login_link = "https://www.vendor.example/privacypolicy.html";
    public String login_tips;
    public String enable_login = "1";
    public String enable_about = "1";
    public String about_link = "https://www.vendor.example/privacypolicy.html";
    public String login_default;
    public String login_check = "1";
    public String login_color;
}
