/*
 * Builds a tree of selectable columns for an entity: head fields, entry fields and nested entry
 * fields. Base data references also get child nodes for chosen fields of the referenced entity.
 * Each node id joins the ancestor ids and the property name with dots, and its text joins the
 * display names the same way, through the getLowerTreeNode overloads. Every builder checks the
 * interface's fixedFilter (non-empty alias, not multi-select base data) and filterPro before
 * building a node. buildNodeHead and buildNodeEntry build a node only for properties that
 * reference bd_customer or bd_supplier.
 */
package kd.bd.master.inf;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bd.master.config.BaseCofig;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认属性选择策略
 */
public class DefaultSelectStrategy implements IColsSelectStrategy {

    /**
     * Nested-entry variant: with sub-attributes the id is grandparent.entry.property, e.g.
     * entryentity.subentry.material, under the entry's id; without them the node sits under the
     * entry with the bare property name. Returns null when filterBaseDataPro rejects the property.
     */
    @Override
    public TreeNode buildNode4BaseData(TreeNode parentNode, TreeNode entryNode, BasedataProp pro, boolean needBaseDataSubAttr) {
        if (!filterBaseDataPro(pro)) {
            return null;
        }
        TreeNode baseDataNode = null;
        if (needBaseDataSubAttr) {
            baseDataNode = getLowerTreeNode(parentNode, entryNode, pro);
        } else {
            baseDataNode = getTreeNode(entryNode.getId(), pro.getName(), pro.getDisplayName().getLocaleValue());
        }
        //核算维度 TODO 暂不查询基础资料子属性
        if (pro instanceof FlexProp) {
            return baseDataNode;
        }
        // Children extend this node's full id, e.g. entryentity.subentry.material.name.
        fillBaseDataTree(baseDataNode, pro.getBaseEntityId(), pro);
        return baseDataNode;
    }

    /**
     * Single-parent variant: with sub-attributes the id is parent.property, e.g.
     * entryentity.material; the head path passes false, giving the bare property name under the
     * root.
     */
    @Override
    public TreeNode buildNode4BaseData(TreeNode parentNode, BasedataProp pro, boolean needBaseDataSubAttr) {
        if (!filterBaseDataPro(pro)) {
            return null;
        }
        TreeNode baseDataNode = null;
        if (needBaseDataSubAttr) {
            baseDataNode = getLowerTreeNode(parentNode, pro);
        } else {
            baseDataNode = getTreeNode(parentNode.getId(), pro.getName(), pro.getDisplayName().getLocaleValue());
        }
        //核算维度 TODO 暂不处理核算维度子属性
        if (pro instanceof FlexProp) {
            return baseDataNode;
        }
        fillBaseDataTree(baseDataNode, pro.getBaseEntityId(), pro);
        return baseDataNode;
    }

    private TreeNode getTreeNode(String parentId, IDataEntityProperty pro) {
        return getTreeNode(parentId, pro.getName(), pro.getDisplayName().getLocaleValue());
    }

    /**
     *
     * @param baseDataNode
     * @param baseDataNo 基础资料
     */
    private void fillBaseDataTree(TreeNode baseDataNode, String baseDataNo, BasedataProp basedataProp) {
        // With no referenced entity number the base data node keeps no children.
        if (StringUtils.isBlank(baseDataNo)) {
            return;
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(baseDataNo);
        Map<String, IDataEntityProperty> fields = type.getFields();
        Set<String> cols = this.getNeedColsOfBaseData(baseDataNo);
        //新增列
        Set<String> addCols = this.getNeedColsOfBaseData(baseDataNo, basedataProp);
        // Merges both column hooks. With the interface defaults the first returns null and the
        // second returns {name, number}, so cols is exactly those two. The all-fields branch runs
        // only when both hooks return null. addAll writes into the set the first hook returned.
        if (cols == null) {
            cols = addCols;
        } else if (addCols != null) {
            cols.addAll(addCols);
        }
        if (cols == null) { //不指定时选取所有通过固化过滤的属性
            for (IDataEntityProperty pro : fields.values()) {
                if (!fixedFilter(pro)) {
                    continue;
                }
                baseDataNode.addChild(getLowerTreeNode(baseDataNode, pro));
            }
        } else {
            for (String col : cols) {
                // Named columns missing from the referenced entity's fields, or failing
                // fixedFilter, are skipped.
                IDataEntityProperty pro = fields.get(col);
                if (pro != null && fixedFilter(pro)) {
                    baseDataNode.addChild(getLowerTreeNode(baseDataNode, pro));
                }
            }
        }
    }

    private TreeNode getLowerTreeNode(TreeNode baseDataNode, IDataEntityProperty pro) {
        String parentId = baseDataNode.getId();
        String parentText = baseDataNode.getText();
        // Dot-joins parent id and property name, e.g. parent material plus name gives
        // material.name; the new node's parent id is the parent's id.
        return getTreeNode(parentId, parentId + "." + pro.getName(), parentText + "." + pro.getDisplayName());
    }

    private TreeNode getLowerTreeNode(TreeNode parentbaseDataNode, TreeNode baseDataNode, IDataEntityProperty pro) {
        String grandParentId = parentbaseDataNode.getId();
        String grandparentText = parentbaseDataNode.getText();

        String parentId = baseDataNode.getId();
        String parentText = baseDataNode.getText();
        // The id has three segments but the parent id is only the inner entry's id, so the node is
        // placed under the inner entry.
        return getTreeNode(parentId, grandParentId + "." + parentId + "." + pro.getName(), grandparentText + "." + parentText + "." + pro.getDisplayName());
    }

    @Override
    public void buildNode4Head(TreeNode root, IDataEntityProperty pro) {
        // BaseCofig's excluded attribute names are checked only for head properties; the entry
        // builders don't check them.
        if (new BaseCofig().getExcludeAttributes().contains(pro.getName())) {
            return;
        }
        if (!fixedFilter(pro)) {
            return;
        }
        if(!filterPro(pro)) {
            return;
        }
        TreeNode node = null;
        if (pro instanceof BasedataProp) {
            // Head base data gets no sub-attribute prefix, so its id is the bare property name.
            node = buildNode4BaseData(root, (BasedataProp) pro, false);
        } else {
            node = getTreeNode(root.getId(), pro);
        }
        root.addChild(node);
    }

    @Override
    public void buildNode4Entry(TreeNode entryNode, IDataEntityProperty pro) {
        if (!fixedFilter(pro)) {
            return;
        }
        if(!filterPro(pro)) {
            return;
        }
        TreeNode node = null;
        if (pro instanceof BasedataProp) {
            node = buildNode4BaseData(entryNode, (BasedataProp) pro, true);
        } else {
            // Entry fields get ids prefixed with the entry id, e.g. entryentity.qty.
            node = getLowerTreeNode(entryNode, pro);
        }
        entryNode.addChild(node);
    }

    @Override
    public void buildNode4Entry(TreeNode parentEntryNode, TreeNode entryNode, IDataEntityProperty pro) {
        if (!fixedFilter(pro)) {
            return;
        }
        if(!filterPro(pro)) {
            return;
        }
        TreeNode node = null;
        if (pro instanceof BasedataProp) {
            node = buildNode4BaseData(parentEntryNode, entryNode, (BasedataProp) pro, true);
        } else {
            node = getLowerTreeNode(parentEntryNode, entryNode, pro);
        }
        entryNode.addChild(node);
    }

    @Override
    public void buildNodeHead(TreeNode root, IDataEntityProperty pro,String entityNumber) {
        if (new BaseCofig().getExcludeAttributes().contains(pro.getName())) {
            return;
        }
        if (!fixedFilter(pro)) {
            return;
        }
        if(!filterPro(pro)) {
            return;
        }
        TreeNode node = null;

        // For item-class properties the companion type property is found in the entity metadata by
        // the last segment of its name. A node is made only if its item types include bd_customer
        // or bd_supplier; otherwise node stays null.
        if(pro instanceof ItemClassProp) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            //普通类型
            ItemClassProp bdProp = (ItemClassProp) pro;
            String typePropName = bdProp.getTypePropName();
            // A null lookup result passes the cast and is handled by the check below.
            ItemClassTypeProp typeProperty = (ItemClassTypeProp)entityType.findProperty(getLastKey(typePropName));
            if (typeProperty != null) {
                Map<String, DynamicObjectType> itemType = typeProperty.getItemTypes();
                if (itemType != null && itemType.size() > 0) {
                    for (Entry<String, DynamicObjectType> entry : itemType.entrySet()) {
                        if ("bd_customer".equals(entry.getKey()) || "bd_supplier".equals(entry.getKey())) {
                            node = getTreeNode(root.getId(), pro);
                            break;
                        }
                    }
                }
            }
        }
        else if (pro instanceof BasedataProp) {
            BasedataProp bdProp = (BasedataProp) pro;
            IDataEntityType bdType = bdProp.getComplexType();
            String entitynumer = bdType.getName();
            // Plain base data is kept only when the referenced entity is bd_customer or
            // bd_supplier; every other property type leaves node null.
            if (entitynumer.equals("bd_customer") || entitynumer.equals("bd_supplier")) {
                node = getTreeNode(root.getId(), pro);
            }
        }
        root.addChild(node);
    }

    @Override
    public void buildNodeEntry(TreeNode entryNode, IDataEntityProperty pro, String entityNumber) {
        if (!fixedFilter(pro)) {
            return;
        }
        if(!filterPro(pro)) {
            return;
        }
        TreeNode node = null;

        if(pro instanceof ItemClassProp) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            //普通类型
            ItemClassProp bdProp = (ItemClassProp) pro;
            String typePropName = bdProp.getTypePropName();
            ItemClassTypeProp typeProperty = (ItemClassTypeProp)entityType.findProperty(getLastKey(typePropName));
            if (typeProperty != null) {
                Map<String, DynamicObjectType> itemType = typeProperty.getItemTypes();
                if (itemType != null && itemType.size() > 0) {
                    // Unlike buildNodeHead this loop doesn't break, but each match builds an
                    // identical node, so the result is the same.
                    for (Entry<String, DynamicObjectType> entry : itemType.entrySet()) {
                        if ("bd_customer".equals(entry.getKey()) || "bd_supplier".equals(entry.getKey())) {
                            node = getLowerTreeNode(entryNode, pro);
                        }
                    }
                }
            }
        }
        else if (pro instanceof BasedataProp) {
            BasedataProp bdProp = (BasedataProp) pro;
            IDataEntityType bdType = bdProp.getComplexType();
            String entitynumer = bdType.getName();
            if (entitynumer.equals("bd_customer") || entitynumer.equals("bd_supplier")) {
                node = getLowerTreeNode(entryNode, pro);
            }
        }

        entryNode.addChild(node);
    }

    /**
     * 对于 单据类型 类似于 repmu_hrmd.Id 的问题进行处理，全取最后一个关键字
     *
     * @param key
     * @return
     */
    private String getLastKey(String key){
        if(StringUtils.isEmpty(key)){
            return key;
        }
        // Splits on literal dots: a.b.c gives c, while a single segment, empty or null key comes
        // back unchanged.
        String[] splitKey = key.split("\\.");
        if(splitKey.length>1){
            return splitKey[splitKey.length-1];
        }else {
            return key;
        }
    }
}
