package com.talrilia.imkit.utils;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.model.Node;

/**
 * 选人结果：已选的人（id -> Node）和整个选中的部门（id -> Node）。
 * 选择在各选人界面之间共用，数据有变化时 isDataChanged 为 true。
 */
public class HrmManager {

    private static HrmManager manager;

    private final LinkedHashMap<String, Node> data = new LinkedHashMap<>();
    private final LinkedHashMap<String, Node> selectedParentNode = new LinkedHashMap<>();
    private boolean isDataChanged;

    public static synchronized HrmManager getManager() {
        if (manager == null)
            manager = new HrmManager();
        return manager;
    }

    /** 已选的人 */
    public Map<String, Node> getData() {
        return data;
    }

    public void add(String id, Node node) {
        data.put(id, node);
        isDataChanged = true;
    }

    public void remove(String id) {
        if (data.remove(id) != null)
            isDataChanged = true;
    }

    /** 整个选中的部门 */
    public Map<String, Node> getSelectedParentNode() {
        return selectedParentNode;
    }

    public void addParentNode(String id, Node node) {
        selectedParentNode.put(id, node);
        isDataChanged = true;
    }

    public void removeParentNode(String id) {
        if (selectedParentNode.remove(id) != null)
            isDataChanged = true;
    }

    /** 已选人数：已选的人加上选中部门的总人数 */
    public int getSelectCount() {
        int count = data.size();
        for (Node node : selectedParentNode.values())
            count += NumberUtils.toInt(node.total_count, 0);
        return count;
    }

    /** 清除已选的人和部门 */
    public void clear() {
        data.clear();
        selectedParentNode.clear();
        isDataChanged = true;
    }

    /** 清除选中的部门（部门已展开为人员后调用） */
    public void clearSelectedAll() {
        selectedParentNode.clear();
        isDataChanged = true;
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setIsDataChanged(boolean isDataChanged) {
        this.isDataChanged = isDataChanged;
    }
}
