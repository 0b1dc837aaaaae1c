package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * One micro-search app: its name, description, agent id and icon.
 */
public class SearchList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String agentid;
    private Logo logo;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAgentid() {
        return agentid;
    }

    public Logo getLogo() {
        return logo;
    }

    /**
     * The icon: a media id or an image url, else a text avatar (show_name on show_color).
     */
    public static class Logo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String media_id;
        private String img_url;
        private String show_name;
        private String show_color;

        public String getMedia_id() {
            return media_id;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getShow_name() {
            return show_name;
        }

        public String getShow_color() {
            return show_color;
        }
    }
}
