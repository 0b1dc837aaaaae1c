/*
 * Carries login-screen appearance settings plus an encryption flag and public key, each kept in a
 * private String field behind a plain getter and setter pair. No value is parsed or checked:
 * colors, flags and the key stay text, and a getter returns null until its setter has run, so
 * conversion and null handling fall to callers.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously written LoginInfo
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = -2115175763144200494L;

    /**
     * Held as text rather than a boolean, so callers compare the string themselves and must treat
     * null as unset.
     */
    private String enable_encrypt;
    private String login_logo;
    private String login_bg_color;
    private String login_bg_img;
    private String login_foot_txt;
    private String login_foot_color;
    private String custom_login_page;
    private String complete_login_logo;
    private String complete_login_bg_img;
    private String login_func_txt_color;
    private String login_btn_txt_color;
    private String login_btn_bg_color;
    /**
     * Stored as an opaque string; nothing here parses or validates the key, so a malformed value
     * only fails where it is used.
     */
    private String login_public_key;
    public String getLogin_public_key() {
        return login_public_key;
    }

    public void setLogin_public_key(String login_public_key) {
        this.login_public_key = login_public_key;
    }

    public String getEnable_encrypt() {
        return enable_encrypt;
    }

    public void setEnable_encrypt(String enable_encrypt) {
        this.enable_encrypt = enable_encrypt;
    }

    /**
     * Reads login_input_color, which is declared near the end of the class; member order does not
     * matter for field access in Java.
     */
    public String getLogin_input_color() {
        return login_input_color;
    }

    public void setLogin_input_color(String login_input_color) {
        this.login_input_color = login_input_color;
    }

    public String getLogin_logo() {
        return login_logo;
    }

    public void setLogin_logo(String login_logo) {
        this.login_logo = login_logo;
    }

    public String getLogin_bg_color() {
        return login_bg_color;
    }

    public void setLogin_bg_color(String login_bg_color) {
        this.login_bg_color = login_bg_color;
    }

    public String getLogin_bg_img() {
        return login_bg_img;
    }

    public void setLogin_bg_img(String login_bg_img) {
        this.login_bg_img = login_bg_img;
    }

    public String getLogin_foot_txt() {
        return login_foot_txt;
    }

    public void setLogin_foot_txt(String login_foot_txt) {
        this.login_foot_txt = login_foot_txt;
    }

    public String getLogin_foot_color() {
        return login_foot_color;
    }

    public void setLogin_foot_color(String login_foot_color) {
        this.login_foot_color = login_foot_color;
    }

    public String getCustom_login_page() {
        return custom_login_page;
    }

    public void setCustom_login_page(String custom_login_page) {
        this.custom_login_page = custom_login_page;
    }

    public String getComplete_login_logo() {
        return complete_login_logo;
    }

    public void setComplete_login_logo(String complete_login_logo) {
        this.complete_login_logo = complete_login_logo;
    }

    public String getComplete_login_bg_img() {
        return complete_login_bg_img;
    }

    public void setComplete_login_bg_img(String complete_login_bg_img) {
        this.complete_login_bg_img = complete_login_bg_img;
    }

    public String getLogin_func_txt_color() {
        return login_func_txt_color;
    }

    public void setLogin_func_txt_color(String login_func_txt_color) {
        this.login_func_txt_color = login_func_txt_color;
    }

    public String getLogin_btn_txt_color() {
        return login_btn_txt_color;
    }

    public void setLogin_btn_txt_color(String login_btn_txt_color) {
        this.login_btn_txt_color = login_btn_txt_color;
    }

    public String getLogin_btn_bg_color() {
        return login_btn_bg_color;
    }

    public void setLogin_btn_bg_color(String login_btn_bg_color) {
        this.login_btn_bg_color = login_btn_bg_color;
    }

    /**
     * Declared after the methods but used by getLogin_input_color and setLogin_input_color above;
     * its position changes nothing at runtime.
     */
    private String login_input_color;
    /**
     * Static, so it returns the serialization constant without needing an instance.
     */
    public static long getSerialVersionUID(){
        return serialVersionUID;
    }
}
