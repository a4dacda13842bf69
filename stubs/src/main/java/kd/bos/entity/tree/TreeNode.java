// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.tree.TreeNode.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    /** Adds a child; a null node is ignored. */
    public void addChild(TreeNode node) {
        if (node == null) {
            return;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    /** Removes the node with that id anywhere below this one. */
    public void deleteChildNode(String nodeId) {
        if (children == null) {
            return;
        }
        Iterator<TreeNode> it = children.iterator();
        while (it.hasNext()) {
            TreeNode child = it.next();
            if (child.getId() != null && child.getId().equals(nodeId)) {
                it.remove();
            } else {
                child.deleteChildNode(nodeId);
            }
        }
    }
}
