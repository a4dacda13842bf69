/*
 * Builds a TreeNode hierarchy of an entity's fields and can serialize it to JSON. The root node
 * has id "0" and is labelled with the entity's display name. Head fields are attached to the root
 * through the select strategy. In the entry-aware build, fields of entries and sub-entries are
 * grouped under entry nodes, which are cached in a map keyed by entry name. A second pass then
 * removes entry nodes that received no children. When no strategy is supplied,
 * DefaultSelectStrategy is used.
 */
package kd.bd.master.inf;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetaHelper {

	/**
	 * Decides how each field becomes a tree node and which entries are kept; it is never null
	 * after construction.
	 */
	private IColsSelectStrategy strategy;

	private MainEntityType meta;

	/**
	 * A null entity type is rejected with a localized business exception, while a null strategy
	 * falls back to the default one.
	 */
	public MetaHelper(IColsSelectStrategy strategy, MainEntityType meta) {
		if (meta == null) {
			throw new KDBizException(this.getMsgMetaHelperError());
		}

		this.meta = meta;
		this.strategy = strategy == null ? new DefaultSelectStrategy() : strategy;
	}

	private String getMsgMetaHelperError() {
		return ResManager.loadKDString("传入的实体对象不能为空。", "MetaHelper_0", "bd-master-business", new Object[0]);
	}

	public MetaHelper(IColsSelectStrategy strategy, String metaNo) {
		// Resolves the entity type by its number; if the lookup yields null, the delegated
		// constructor throws.
		this(strategy, MetadataServiceHelper.getDataEntityType(metaNo));
	}

	public MetaHelper(String metaNo) {
		this(null, metaNo);
	}

	public MetaHelper(MainEntityType meta) {
		this(null, meta);
	}


	/**
	 * The same "0" serves as the root's id and as the parent id given to every entry node created
	 * in getEntryNode.
	 */
	private String getRootId() {
		return "0";
	}

	public String buildTree2JSON() {
		return SerializationUtils.toJsonString(this.buildTree());
	}

	public String buildTreeWithEntry2JSON(String entityNumber) {
		return SerializationUtils.toJsonString(this.buildTreeWithEntry(entityNumber));
	}

	/**
	 * The first pass attaches each field according to where it sits: on the main entity, in an
	 * entry of the main entity, or in an entry nested inside another entry. Fields whose parent
	 * fits none of these cases are skipped. The second pass prunes entry nodes left without
	 * children.
	 */
	public TreeNode buildTreeWithEntry(String entityNumber) {
		Map<String, IDataEntityProperty> allFields = this.meta.getAllFields();
		Map<String, TreeNode> nodeMap = new HashMap();
		String rootId = this.getRootId();
		TreeNode root = new TreeNode((String) null, rootId, this.meta.getDisplayName().getLocaleValue());
		nodeMap.put(rootId, root);
		root.setIsOpened(true);
		IDataEntityType parent = null;
		for (IDataEntityProperty pro : allFields.values()) {
			parent = pro.getParent();
			if (parent instanceof MainEntityType) {
				strategy.buildNodeHead(root, pro, entityNumber);
			} else if (parent instanceof EntryType && parent.getParent() instanceof MainEntityType) {
				// Entries rejected by the strategy contribute no node and none of their fields.
				if (!strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				TreeNode entryNode = this.getEntryNode(nodeMap, parent);
				strategy.buildNodeEntry(entryNode, pro, entityNumber);
				// Many fields share one entry node, so it is registered and attached to the root
				// only the first time; later getEntryNode calls then return this same instance.
				if (!nodeMap.containsKey(entryNode.getId())) {
					nodeMap.put(entryNode.getId(), entryNode);
					root.addChild(entryNode);
				}
			} else if (parent instanceof EntryType && parent.getParent() instanceof EntryType) {
				EntryType grandParent = (EntryType) parent.getParent();
				if (!strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				TreeNode subEntryNode = this.getEntryNode(nodeMap, parent);
				TreeNode entryNode = this.getEntryNode(nodeMap, grandParent);
				strategy.buildNodeEntry(entryNode, subEntryNode, pro, entityNumber);
				if (!nodeMap.containsKey(entryNode.getId())) {
					nodeMap.put(entryNode.getId(), entryNode);
					root.addChild(entryNode);
				}
				if (!nodeMap.containsKey(subEntryNode.getId())) {
					nodeMap.put(subEntryNode.getId(), subEntryNode);
					entryNode.addChild(subEntryNode);
				}
			}
		}
		// Remove entry nodes that ended up without any field children
		for (IDataEntityProperty pro : allFields.values()) {
			// This pass applies the same filter as the first, so every entry looked up here was
			// registered there and the lookup returns the existing node.
			parent = pro.getParent();
			if (parent instanceof EntryType && parent.getParent() instanceof MainEntityType) {
				if (!strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				TreeNode entryNode = this.getEntryNode(nodeMap, parent);
				// Children may be null, not just empty, when the strategy added nothing.
				if (entryNode.getChildren() == null || entryNode.getChildren().size() == 0) {
					root.deleteChildNode(entryNode.getId());
				}
			} else if (parent instanceof EntryType && parent.getParent() instanceof EntryType) {
				EntryType grandParent = (EntryType) parent.getParent();
				if (!strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				TreeNode subEntryNode = this.getEntryNode(nodeMap, parent);
				TreeNode entryNode = this.getEntryNode(nodeMap, grandParent);
				if (subEntryNode.getChildren() == null || subEntryNode.getChildren().size() == 0) {
					root.deleteChildNode(subEntryNode.getId());
				}
				if (entryNode.getChildren() == null || entryNode.getChildren().size() == 0) {
					root.deleteChildNode(entryNode.getId());
				}
			}
		}
		return root;
	}

	/**
	 * Only fields directly on the main entity are added, through buildNode4Head; the entry
	 * branches are empty, so entry fields never appear in this tree.
	 */
	public TreeNode buildTree() {
		Map<String, IDataEntityProperty> allFields = this.meta.getAllFields();

		String rootId = this.getRootId();
		TreeNode root = new TreeNode((String) null, rootId, this.meta.getDisplayName().getLocaleValue());
		root.setIsOpened(true);
		IDataEntityType parent = null;
		for (IDataEntityProperty pro : allFields.values()) {
			parent = pro.getParent();
			if (parent instanceof MainEntityType) {
				strategy.buildNode4Head(root, pro);
			} else if (parent instanceof EntryType && parent.getParent() instanceof MainEntityType) {
			} else if (parent instanceof EntryType && parent.getParent() instanceof EntryType) {
			}
		}
		return root;
	}

	/**
	 * Looks up by entry name, but callers register nodes by node id, so reuse works only when the
	 * strategy gives the node an id equal to the entry name. A newly created node is not stored
	 * here; the caller must put it into the map.
	 */
	private TreeNode getEntryNode(Map<String, TreeNode> nodeMap, IDataEntityType entryType) {
		String entryName = entryType.getName();
		TreeNode entryNode = nodeMap.get(entryName);
		if (entryNode == null) {
			entryNode = this.strategy.getTreeNode(this.getRootId(), entryName, entryType.getDisplayName().toString());
			entryNode.setIsOpened(true);
		}
		return entryNode;
	}
}
