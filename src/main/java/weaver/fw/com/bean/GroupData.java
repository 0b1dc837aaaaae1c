package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * A group entry of a company (Tenantlist.groupDatas).
 */
public class GroupData implements Serializable {

    private static final long serialVersionUID = 1L;
}
