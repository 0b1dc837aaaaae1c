package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * An e-search reply as Gson reads it: the answer for a question sent in a chat.
 * ESearchData is also stored as the extra of an ESearchMessage.
 */
public class ESearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ESearchData data;

    public ESearchData getData() {
        return data;
    }

    /**
     * total is the number of answers; view is the page that shows them.
     */
    public static class ESearchData implements Serializable {

        private static final long serialVersionUID = 1L;

        private int total;
        private String view;
        private String question;
        private String reqType;
        private String icon_url;
        private String icon_color;
        private String alert_title;
        private String automaticContent;
        private String automaticContentColor;

        public int getTotal() {
            return total;
        }

        public String getView() {
            return view;
        }

        public String getQuestion() {
            return question;
        }

        public String getReqType() {
            return reqType;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getIcon_color() {
            return icon_color;
        }

        public String getAlert_title() {
            return alert_title;
        }

        public String getAutomaticContent() {
            return automaticContent;
        }

        public String getAutomaticContentColor() {
            return automaticContentColor;
        }
    }
}
