package kd.bd.master.inf;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.util.StringUtils;

/**
 * 主数据列选择策略
 */
public interface IColsSelectStrategy {

    //固化条件过滤
    default boolean fixedFilter(IDataEntityProperty pro) {
        return !StringUtils.isEmpty(pro.getAlias()) && !(pro instanceof MulBasedataProp);
    }

    /**
     * 根据entity属性过滤, 被固化过滤包含
     *
     * @return Boolean
     */
    default boolean filterBaseDataPro(BasedataProp pro) {
        return true;
    }

    /**
     * 根据分录属性过滤
     *
     * @return Boolean
     */
    default boolean filterEntryPro(EntryType pro) {
        return true;
    }

    /**
     * 根据属性过滤
     *
     * @return Boolean
     */
    default boolean filterPro(IDataEntityProperty pro) {
        return true;
    }

    /**
     * 其他基础维护属性列选取
     * 
     * @param baseDataNo 基础资料
     * @return Set<String> 指定选取属性，传null选取所有显示属性
     */
    default Set<String> getNeedColsOfBaseData(String baseDataNo) {
        return null;
    }

    /**
     * 主次表关联基础资料列选取（默认选取名称、编码）
     * @return Set<String> 指定选取属性
     */
    default Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
        Set<String> cols = new HashSet<>();
        cols.add("name");
        cols.add("number");
        return cols;
    }

    default TreeNode getTreeNode(String parentId, String id, String text) {
        return new TreeNode(parentId, id, text);
    }

    //TODO 1、是否需要判断 是否聚合主体、启用、是否崩溃
    //TODO 2、主表属性描述是否需要处理，表头跟分录缩写 TODO 3，基础资料子属性是否需要

    /**
     * 构建主实体类属性节点
     *
     * @param root 根节点
     * @param pro 主表属性
     */
    void buildNode4Head(TreeNode root, IDataEntityProperty pro);

    void buildNode4Entry(TreeNode entryNode, IDataEntityProperty pro);

    default void buildNode4Entry(TreeNode parentEntryNode, TreeNode entryNode, IDataEntityProperty pro) {
        this.buildNode4Entry(entryNode, pro);
    }

    /**
     * 基础资料类型节点
     *
     * @param parentNode 父节点（虚拟根节点）
     * @param pro   基础资料属性
     * @param needBaseDataSubAttr 基础资料属性节点是否需要子属性
     * @return TreeNode
     *
     */
    TreeNode buildNode4BaseData(TreeNode parentNode, BasedataProp pro, boolean needBaseDataSubAttr);

    /**
     * 基础资料类型节点
     *
     * @param parentNode 父结点
     * @param pro 基础资料属性
     * @param needBaseDataSubAttr 基础资料属性节点是否需要子属性
     * @return TreeNode
     *
     */
    default TreeNode buildNode4BaseData(TreeNode parentNode, TreeNode entryNode, BasedataProp pro, boolean needBaseDataSubAttr) {
        return this.buildNode4BaseData(entryNode, pro, needBaseDataSubAttr);
    }

    /**
     * 主实体类属性节点
     *
     * @param root 根节点
     * @param pro 主表属性
     * @param entityNumber
     */
    void buildNodeHead(TreeNode root, IDataEntityProperty pro,String entityNumber);

    /**
     * 处理分录节点属性、包含分录本身节点
     * @param entryNode 分录entry（分录节点）
     * @param pro
     * @param entityNumber
     */
    void buildNodeEntry(TreeNode entryNode,IDataEntityProperty pro,String entityNumber);

    default void buildNodeEntry(TreeNode parentEntryNode, TreeNode entryNode, IDataEntityProperty pro, String entityNumber) {
        this.buildNodeEntry(entryNode, pro, entityNumber);
    }
}
