package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A company's micro-search apps inside search_info.
 */
public class SearchTenantList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenant_name;
    private String tenant_corpid;
    private List<SearchList> searchlist;

    public String getTenant_name() {
        return tenant_name;
    }

    public String getTenant_corpid() {
        return tenant_corpid;
    }

    public List<SearchList> getSearchlist() {
        return searchlist;
    }
}
