package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * One theme of a company's themelist.
 */
public class Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    public String themeId;
    public boolean selected;
    public String isDefault;
    public String status;
    public String isSys;
    public String clientType;
    public String corpid;
    public String themeName;
}
