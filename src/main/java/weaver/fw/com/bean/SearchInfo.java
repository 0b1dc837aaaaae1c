package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The search_info part of getinit as Gson reads it, stored in the file search_info.
 * The flags are the server's strings ("1" means on).
 */
public class SearchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String enable_search;
    public String input_search_type;
    public String input_search_agentid;
    public String input_search_corpid;
    public String detail_search_group;
    public String detail_search_msg;
    public String input_search_group;
    public String input_search_contact;
    private List<SearchTenantList> tenantlist;

    public List<SearchTenantList> getTenantlist() {
        return tenantlist;
    }
}
