/*
 * Holds the settings for reading a field tree from an entity type: whether entry-entity fields are
 * read, which field class to pick, a parent tree node, and whether the ID field is included.
 * Callers either pass all five values to the full constructor or use the no-argument constructor
 * and then the setters.
 */
package kd.bd.master.util;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.tree.TreeNode;

/**
 * 取字段树参数
 */
public class EntityFieldTreeOption {
    //是否读取单据体字段
    private boolean readEntryEntity;
    //字段类型
    private Class<?> fieldType;
    //父节点
    private TreeNode parentNode;
    //数据类型
    private IDataEntityType entityType;
    //是否包含ID字段
    private boolean includeID = false;

    public boolean isReadEntryEntity() {
        return readEntryEntity;
    }

    public void setReadEntryEntity(boolean readEntryEntity) {
        this.readEntryEntity = readEntryEntity;
    }

    public Class<?> getFieldType() {
        return fieldType;
    }

    public void setFieldType(Class<?> fieldType) {
        this.fieldType = fieldType;
    }

    public TreeNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(TreeNode parentNode) {
        this.parentNode = parentNode;
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(IDataEntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isIncludeID() {
        return includeID;
    }

    public void setIncludeID(boolean includeID) {
        this.includeID = includeID;
    }

    /**
     * Stores all five settings as given, with no checks, so a null entity type, field type or
     * parent node is kept as null.
     */
    public EntityFieldTreeOption(IDataEntityType entityType, boolean readEntryEntity,  Class<?> fieldType, TreeNode parentNode, boolean includeID) {
        this.entityType = entityType;
        this.readEntryEntity = readEntryEntity;
        this.fieldType = fieldType;
        this.parentNode = parentNode;
        this.includeID = includeID;
    }

    /**
     * Leaves both booleans false and the references null until the setters are called.
     */
    public EntityFieldTreeOption() {
    }
}
