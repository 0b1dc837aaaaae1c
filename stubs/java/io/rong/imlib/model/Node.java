// Stand-in for the IM client library's Node model as this app's fork has it (io.rong.imlib, not served
// by any registry): one entry of the organisation tree (company, department or person) with its
// parent, children and the selection state the pickers keep on it.
package io.rong.imlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String value;
    public String deptId;
    public String parentId;
    public String corpid;
    public String media_id;
    public String show_name;
    public String show_color;
    public String position;
    public String realyShowName;
    /** Id and name of the main account this entry belongs to, when it is a secondary identity. */
    public String main_base_user_id;
    public String main_base_user_name;
    public String total_count;
    public int inline;
    public int inline_count;
    public boolean isChecked;
    public boolean isExpand;
    public boolean isLeaf;
    public boolean forbidCancle;
    public Node parent;
    public List<Node> children;
    public List<Node> datas;

    public List<Node> getChildren() {
        return children;
    }

    public void addChild(Node node) {
        if (children == null)
            children = new ArrayList<>();
        children.add(node);
    }

    /** Depth in the tree: 0 for a root. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** Shallow copy of this entry (same parent and children lists), of the runtime class. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
