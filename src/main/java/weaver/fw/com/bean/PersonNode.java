/*
 * Extends HrmNode with one person's identifiers, contact details, tenant data, pinyin name and an
 * extra-info list, all as public serializable fields.
 */
package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a PersonNode also writes extralist, which needs the list and its elements to be
 * Serializable.
 */
public class PersonNode extends HrmNode implements Serializable {
    private static final long serialVersionUID = -1600624509381597871L;
    public String userId;
    public String userName;
    public String department;
    public String workcode;
    public String telephone;
    public String landline;
    public String email;
    public String otherphone;
    public String manager_name;
    // extra info
    public List<ExtraBean> extralist;
    // simple pinyin
    public String simplePinYinName;
    public String baseUserName;
    public int nextcount;
    // avatar
    public String avatar;
    public String tenantId;
    public String tenantName;
    public String englishName;

}
