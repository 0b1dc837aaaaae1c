package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * Splash page settings from welcome_info. welcome_bg_img holds a media id from the server, or
 * the local path of the downloaded picture once PictureUrlUtil has fetched it.
 * welcome_time is in seconds.
 */
public class WelcomeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String welcome_bg_img;
    private String welcome_speech_txt;
    private String welcome_speech_color;
    private int welcome_time;

    public String getWelcome_bg_img() {
        return welcome_bg_img;
    }

    public void setWelcome_bg_img(String welcome_bg_img) {
        this.welcome_bg_img = welcome_bg_img;
    }

    public String getWelcome_speech_txt() {
        return welcome_speech_txt;
    }

    public String getWelcome_speech_color() {
        return welcome_speech_color;
    }

    public int getWelcome_time() {
        return welcome_time;
    }
}
