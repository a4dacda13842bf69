// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.tree.TreeNode.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private Object data;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public TreeNode(String parentid, String id, String text, Object data) {
        this(parentid, id, text);
        this.data = data;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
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

    public void setChildren(List<TreeNode> children) {
        this.children = children;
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

    public void addChildren(List<TreeNode> nodes) {
        if (nodes != null) {
            nodes.forEach(this::addChild);
        }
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

    /** The node with that id, this one or below; null when absent. */
    public TreeNode getTreeNode(String nodeId) {
        if (id != null && id.equals(nodeId)) {
            return this;
        }
        if (children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
