package weaver.fw.com.listener;

import io.rong.imlib.model.Node;

/**
 * 组织架构树中展开、收起某个节点的下级
 */
public interface ItemDataClickListener {
    void onExpandChildren(Node node, int position);

    void onHideChildren(Node node, int position);
}
