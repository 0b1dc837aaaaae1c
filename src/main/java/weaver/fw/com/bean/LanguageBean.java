package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * One entry of the server's langlist. isdefault is "1" for the default language.
 */
public class LanguageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String lang_name;
    public String lang_tag;
    public String isdefault;
    public String showorder;
}
