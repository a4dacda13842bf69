/*
 * Holds two lists that start empty: tree nodes found and names lacking the field. The getters
 * return the live lists, so additions change this result.
 */
package kd.bd.master.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 单据字段树查询结果
 */
public class EntityFieldTreeResult {
    //字段节点
    private List<TreeNode> nodes = new ArrayList<>();
    //不含所需字段的实体及字段
    private List<String> nonFields = new ArrayList<>();

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public List<String> getNonFields() {
        return nonFields;
    }
}
