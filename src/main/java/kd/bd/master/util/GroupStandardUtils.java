/*
 * Works with the group-standard entity and the group entity that GroupStandMap's shared map names
 * for a master-data type. getGroupStandardFilter builds an org-scoped filter over the standard
 * entity. getGroupStandard runs that filter and collects the ids. getGroupOrgId climbs the group
 * entity's control-view org structure to find every org whose groups the given use orgs may read.
 */
package kd.bd.master.util;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bd.master.enums.EnableEnum;
import kd.bd.master.vo.GroupStandMap;
import kd.bd.master.vo.GroupVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 分组分类标准工具类
 */
public class GroupStandardUtils {

    /**
     * 获取基础资料的主键
     * @param object 基础资料对象或主键
     * @return 主键，空时为0
     */
    public static Long getDataByType(Object object) {
        return MasterDataUtil.getDataPkByType(object);
    }

    /**
     * 组织可用的分类标准的过滤条件
     * @param type 主数据实体：bd_customer、bd_supplier、bd_material
     * @param orgId 组织
     * @param onlyEnable 是否只取可用的分类标准
     * @param otherFilter 其他过滤条件，可为空
     */
    public static QFilter getGroupStandardFilter(String type, Long orgId, Boolean onlyEnable, QFilter otherFilter) {
        // type must be a key of the group map; a missing key gives null, and the next line then
        // throws NullPointerException.
        GroupVo groupVo = GroupStandMap.getGroupmap().get(type);
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter(groupVo.getGroupstandard(), orgId);
        // A null onlyEnable counts as false, so only an explicit TRUE adds the enable filter.
        if (Boolean.TRUE.equals(onlyEnable)) {
            filter = filter.and(new QFilter("enable", "=", EnableEnum.ENABLE.getCode()));
        }
        if (otherFilter != null) {
            filter = filter.and(otherFilter);
        }
        return filter;
    }

    /**
     * 组织可用的分类标准
     * @return 分类标准主键
     */
    public static Set<Long> getGroupStandard(String type, Long orgId, Boolean onlyEnable, QFilter otherFilter) {
        GroupVo groupVo = GroupStandMap.getGroupmap().get(type);
        DynamicObjectCollection standards = QueryServiceHelper.query(groupVo.getGroupstandard(), "id",
                new QFilter[]{getGroupStandardFilter(type, orgId, onlyEnable, otherFilter)});
        // LinkedHashSet keeps the query's row order and drops repeated ids.
        Set<Long> standardIds = new LinkedHashSet<>(standards.size());
        for (DynamicObject standard : standards) {
            standardIds.add(standard.getLong("id"));
        }
        return standardIds;
    }

    /**
     * 使用组织可取分组的组织：使用组织本身及其在分组控制视图中的上级组织
     * @param type 主数据实体
     * @param useOrgIds 使用组织
     */
    public static Set<Long> getGroupOrgId(String type, Set<Long> useOrgIds) {
        Set<Long> groupOrgIds = new HashSet<>(useOrgIds);
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(GroupStandMap.getGroupmap().get(type).getGroup());
        // When the group entity has no control view, only the use orgs themselves are returned.
        if (ctrlview == null) {
            return groupOrgIds;
        }
        Set<Long> orgIds = new HashSet<>(useOrgIds);
        // Each pass queries the parents of the current level. A parent goes into the next level
        // only when add succeeds, so no org is queried twice and a cycle cannot loop. For example,
        // use org 3 with parent 2, whose parent is 1, gives {3, 2, 1} after three queries.
        while (!orgIds.isEmpty()) {
            DynamicObjectCollection structures = QueryServiceHelper.query("bos_org_structure", "parent.id",
                    new QFilter[]{new QFilter("view", "=", ctrlview.getPkValue()), new QFilter("org", "in", orgIds)});
            orgIds = new HashSet<>();
            for (DynamicObject structure : structures) {
                long parentId = structure.getLong("parent.id");
                // A parent id of 0 means the org has no parent and is skipped.
                if (parentId != 0L && groupOrgIds.add(parentId)) {
                    orgIds.add(parentId);
                }
            }
        }
        return groupOrgIds;
    }
}
