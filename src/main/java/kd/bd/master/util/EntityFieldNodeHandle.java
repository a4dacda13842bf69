/*
 * Builds a flat list of tree nodes describing the fields of an entity type and keeps them in the
 * shared result object. getNodes first collects the name of every field-handle property,
 * descending into entry entities, into ableFields. buildFldTreeNodes then walks the entity's
 * properties, recursing into entry entities, and asks buildFldTreeNode for a node per allowed
 * property. Only base-data properties whose type name matches the given master type become field
 * nodes, and an entity node is appended after its fields only when something was added under it.
 * getNodes must run first because the filter in buildFldTreeNodes reads ableFields.
 */
package kd.bd.master.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;

class EntityFieldNodeHandle {
    private static Log log = LogFactory.getLog(EntityFieldNodeHandle.class);

    private EntityFieldTreeOption option;

    //可以查询的字段key集合
    private Set<String> ableFields;
    /**
     * Created once per handle, so calling getNodes again on the same instance appends to the same
     * node and non-field lists.
     */
    private EntityFieldTreeResult result = new EntityFieldTreeResult();

    public EntityFieldNodeHandle(EntityFieldTreeOption option) {
        super();
        this.option = option;
    }

    /**
     * 获取字段树节点
     *
     * @return
     */
    public EntityFieldTreeResult getNodes(String mastertype) {
        //获取实体类型所有的字段
        ableFields = getFields(option.getEntityType());
        try {
            // Starts at the option's entity with no current entity node, so the root node is built
            // inside; a clone failure is only logged and whatever was collected so far is still
            // returned.
            buildFldTreeNodes(option.getEntityType(), option.getParentNode(), option.isReadEntryEntity(), true, null, "",mastertype);
        } catch (CloneNotSupportedException e) {
            log.error(e);
        }
        return result;

    }

    /**
     * 获取所有字段
     *
     * @param entityType
     * @return
     */
    private static Set<String> getFields(IDataEntityType entityType) {
        Set<String> fields = new HashSet<>();
        Iterator iterator = entityType.getProperties().iterator();

        while (iterator.hasNext()) {
            IDataEntityProperty property = (IDataEntityProperty) iterator.next();
            // Entry and sub-entry properties contribute the fields of their item type rather than
            // their own name, so the set also covers nested entries.
            if ((property instanceof EntryProp) || (property instanceof SubEntryProp)) {
                //读取单据体上的字段
                IDataEntityType childEntity = (EntityType) ((EntryProp) property).getItemType();
                fields.addAll(getFields(childEntity));
            } else if (property instanceof IFieldHandle) {
                fields.add(property.getName());
            }
        }
        return fields;
    }


    /**
     * 创建节点
     *
     * @param entityType     数据实体类型
     * @param parentNode     父级数据实体相关联的字段节点
     * @param readEntryEntity 是否读取单据体字段
     * @param searchSubBaseData      是否读取子树
     * @param currentEntityNode      当前实体类型相关联的字段节点
     * @param prexFullName    前缀全名
     * @param mastertype
     * @throws CloneNotSupportedException
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void buildFldTreeNodes(IDataEntityType entityType, TreeNode parentNode, boolean readEntryEntity, boolean searchSubBaseData, TreeNode currentEntityNode, String prexFullName, String mastertype) throws CloneNotSupportedException {
        //数据实体节点相关信息初始化
        if (currentEntityNode == null) {
            // Root case: the parent id is empty when no parent node is given, the node id is the
            // entity name and the node name falls back to an empty string without a display name;
            // the id is also recorded as a non-field.
            String parentId = "";
            if (parentNode != null) {
                parentId = parentNode.getId();
            }
            String entityNodeId = entityType.getName();
            String entityNodeName = "";
            if (((EntityType) entityType).getDisplayName() != null) {
                entityNodeName = ((EntityType) entityType).getDisplayName().toString();

            }
            result.getNonFields().add(entityNodeId);
            currentEntityNode = new TreeNode(parentId, entityNodeId, entityNodeName);
        }
        // Node count before this entity's properties are processed; it is compared at the end to
        // see whether this entity or any entry beneath it added a node.
        int oriNodeCount = result.getNodes().size();
        //遍历属性
        Iterator propertyIterator = entityType.getProperties().iterator();
        while (propertyIterator.hasNext()) {
            IDataEntityProperty property = (IDataEntityProperty) propertyIterator.next();
            if (property instanceof EntryProp) {
                // Entries are always recorded as non-fields, even when readEntryEntity is false
                // and their fields are skipped.
                result.getNonFields().add(property.getName());
                if (readEntryEntity) {//读取单据体上的字段

                    IDataEntityType childEntity = (EntityType) ((EntryProp) property).getItemType();
                    // An entry whose item type has no alias gets no node, and its fields are not
                    // read.
                    if (StringUtils.isBlank(childEntity.getAlias())) {
                        continue;
                    }
                    //添加树节点
                    TreeNode entityNode = new TreeNode(currentEntityNode.getId(), property.getName(), ((EntryProp) property).getDisplayName().toString());
                    //递归遍历孩子节点
                    buildFldTreeNodes(childEntity, currentEntityNode, readEntryEntity, searchSubBaseData, entityNode, prexFullName,mastertype);

                }
                continue;
            }
            // Properties missing from ableFields are skipped when the set is non-empty; with an
            // empty set every property goes on to buildFldTreeNode.
            if (searchSubBaseData && ableFields.size() > 0 && !ableFields.contains(property.getName())) {
                continue;
            }
            TreeNode fldNode = buildFldTreeNode(property, currentEntityNode, prexFullName, mastertype);
            if (fldNode != null && property instanceof BasedataProp) {
                BasedataProp bdProp = (BasedataProp) property;
                IDataEntityType bdType = bdProp.getComplexType();
                String entitynumer="";
                // Maps the master type to the type-name fragment to match: "1" to supplier, "2" to
                // customer, and "3" or any other value to material.
                switch (mastertype){
                    case "1":
                        entitynumer= "bd_supplier";
                        break;
                    case "2":
                        entitynumer="bd_customer";
                        break;
                    case "3":
                        entitynumer = "bd_material";
                        break;
                    default:
                        entitynumer = "bd_material";
                }
                // The match is a substring test, so for master type "3" a type named bd_material_x
                // would also pass; flex properties never pass.
                if (!(property instanceof FlexProp) && bdType.getName().contains(entitynumer)) {
                    try {
                        // The returned type is unused; the node is added only when this lookup
                        // does not throw a KDException.
                        MetadataServiceHelper.getDataEntityType(bdType.getName());
                        result.getNodes().add(fldNode);
                    } catch (KDException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Appending the entity node after its fields means child nodes come before their parent in
        // the list.
        if (oriNodeCount != result.getNodes().size()) {
            result.getNodes().add(currentEntityNode);
        } else if (StringUtils.isNotBlank(option.getFieldType()) && option.getFieldType().equals(DateTimeProp.class)) {
            result.getNodes().add(currentEntityNode);
        }
    }

    /**
     * 创建字段树节点
     *
     * @param fldProperty 属性
     * @param parentNode  父级节点
     * @param prefix      父级前缀
     * @param mastertype
     * @return
     */
    private TreeNode buildFldTreeNode(IDataEntityProperty fldProperty, TreeNode parentNode, String prefix, String mastertype) {
        TreeNode fldNode = null;
        DynamicProperty prop = (DynamicProperty) fldProperty;
        // A node is built only when the option asks for IDs and the property is base data;
        // otherwise null is returned and the caller adds nothing.
        if (option.isIncludeID()&& prop instanceof BasedataProp) {
            // With no prefix the id key is appended, so supplier becomes supplier.id; with prefix
            // p it becomes p.supplier, without the id suffix.
            String fullPropName = StringUtils.isBlank(prefix) ? prop.getName() + ".id" : prefix + "." + prop.getName();
            String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            fldNode = new TreeNode(parentNode.getId(), fullPropName, fldNodeName);
        }
        return fldNode;
    }

}
