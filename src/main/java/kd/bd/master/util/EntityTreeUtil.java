/*
 * Builds entity field trees. getEntityFieldNodes hands the master type and options to an
 * EntityFieldNodeHandle and returns its result. buildBillTree links a flat node list into a tree
 * under one root.
 */
package kd.bd.master.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;

/**
 * 取实体类字段树 工具类
 */
public class EntityTreeUtil {
    /**
     * 获取实体字段节点
     *
     * @param option 查询字段树参数
     * @return EntityFieldTreeResult 查询字段树结果
     */
    public static EntityFieldTreeResult getEntityFieldNodes(String mastertype,EntityFieldTreeOption option) {
        EntityFieldNodeHandle handle = new EntityFieldNodeHandle(option);
        return handle.getNodes(mastertype);
    }

    /**
     * 创建单据字段树
     *
     * @param fieldNodes 字段 节点 列表
     */
    public static TreeNode buildBillTree(List<TreeNode> fieldNodes) {

        TreeNode root = null;
        // Nodes with a blank id are left out of the map, so no other node can name them as its
        // parent.
        Map<String, TreeNode> nodeMap = new HashMap<>();
        for (TreeNode node : fieldNodes) {
            // A node with a blank parent id becomes the root; if several do, the last one in the
            // list wins.
            if (StringUtils.isBlank(node.getParentid())) {
                root = node;
            }
            if (StringUtils.isNotBlank(node.getId())) {
                nodeMap.put(node.getId(), node);
            }
        }
        for (TreeNode node : fieldNodes) {
            // Nodes whose parent id is blank or not in the map are attached to the root.
            TreeNode parentNode = root;
            if (StringUtils.isNotBlank(node.getParentid()) && nodeMap.containsKey(node.getParentid())) {
                parentNode = nodeMap.get(node.getParentid());
            }
            // This skips nodes when there is no root to fall back on, and it skips the root
            // itself, which would otherwise be added as its own child.
            if (parentNode == null || node.getId() == parentNode.getId()) {
                continue;

            }
            parentNode.addChild(node);
        }

        // With no blank-parent node in the list, an empty labelled root with id "0" is returned,
        // and none of the list's nodes hang under it.
        if (root == null) {
            root = new TreeNode("", "0", ResManager.loadKDString("单据字段列表", "EntityTreeUtil_0", "bd-master-business", new Object[0]));

        }
        root.setIsOpened(true);
        return root;
    }

}
