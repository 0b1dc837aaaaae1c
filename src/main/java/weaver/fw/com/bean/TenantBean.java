package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A company and the themes it offers, stored in the file ChangeThemeTenantList.
 */
public class TenantBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tenantId;
    public String tenantName;
    public List<Theme> mThemeList;
}
