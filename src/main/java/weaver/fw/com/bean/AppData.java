package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * An app entry of a company (Tenantlist.appDatas).
 */
public class AppData implements Serializable {

    private static final long serialVersionUID = 1L;
}
