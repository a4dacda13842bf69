/*
 * Loads group-standard detail rows for a batch of record ids and caches them, together with the
 * standards and groups they point to, in one GroupStandExportVo held by the instance.
 * setExportGroupStand then rebuilds a record's "entry_groupstandard" rows from that cache and
 * loads nothing itself, so getGroupStand must run first for the ids of the records later passed
 * in. The type argument selects through GroupStandMap the detail entity, the field linking details
 * to records, and the standard and group entity names.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.vo.GroupStandExportVo;
import kd.bd.master.vo.GroupStandMap;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GroupstandardQueryHelper {
	
	//缓存分组明细、分组标准及分组信息
	private GroupStandExportVo groupStandExportVo = new GroupStandExportVo();

	public void getGroupStand(String type, DynamicObject[] queryValues, DynamicObjectType dynamicObjectType, DynamicObjectType groupstandardType, Set<Long> ids){
		Map<Object,List<DynamicObject>> groupDetailMap = this.groupStandExportVo.getGroupDetailMap();
		Map<Object, DynamicObject> standardMap = groupStandExportVo.getStandardMap();
        Map<Object, DynamicObject> groupMap = groupStandExportVo.getGroupMap();
		//查询分组明细
        QFilter[] filters = new QFilter[1];
        // Selects detail rows whose link field, named by GroupStandMap for this type, holds one of
        // the given ids.
        filters[0] = new QFilter(GroupStandMap.getGroupstandmap().get(type).getName(), "in", ids);
        // Record types without an "entry_groupstandard" entry load nothing.
        if (dynamicObjectType.getProperty("entry_groupstandard") != null) {
        	Set<Object> standardIds = new HashSet<>();
        	Set<Object> gourpIds = new HashSet<>();
        	List<DynamicObject> groupDetail = null;
        	DynamicObject groupStandard;
            Map<Object, DynamicObject> groupDetails = BusinessDataServiceHelper.loadFromCache(
            		GroupStandMap.getGroupmap().get(type).getGroupDetail(), filters);
            for (Iterator<DynamicObject> iterator = groupDetails.values().iterator(); iterator.hasNext();) {
                groupStandard = iterator.next();
                // The key is the linked record's primary key, the same value setExportGroupStand
                // looks up with dynamicObject.getPkValue().
                Object id = groupStandard.getDynamicObject(GroupStandMap.getGroupstandmap().get(type).getName()).getPkValue();
                groupDetail = groupDetailMap.get(id);
                // The first detail of a record starts its list and later ones are appended, e.g.
                // three details for record 10 give one list of three.
                if(groupDetail == null){
                	groupDetail = new ArrayList<DynamicObject>();
                }
                groupDetail.add(groupStandard);
                groupDetailMap.put(id, groupDetail);
                
                // Standard ids go into a set so each distinct standard is loaded once per call,
                // and only when the entry type has a "standardid" property.
                if(groupstandardType.getProperty("standardid") != null && !standardMap.containsKey(groupStandard.get("standard"))){
                	standardIds.add(groupStandard.getDynamicObject("standard").getPkValue());
                }
                // The group is collected only when the detail's group is a DynamicObject, so
                // details with no group add nothing here.
                if(groupstandardType.getProperty("groupid") != null && !groupMap.containsKey(groupStandard.get("group")) && groupStandard.getDynamicObject("group") instanceof DynamicObject){
                	gourpIds.add(groupStandard.getDynamicObject("group").getPkValue());
                }
            }
            //缓存分组标准
            if(!standardIds.isEmpty()){
            	DynamicObjectType dt = EntityMetadataCache.getDataEntityType(GroupStandMap.getGroupmap().get(type).getGroupstandard());
            	DynamicObject[] standards = BusinessDataServiceHelper.load(standardIds.toArray(new Object[standardIds.size()]), dt);
            	if(standards != null && standards.length > 0){
                	for(DynamicObject groupstandard : standards){
                		standardMap.put(groupstandard.getPkValue(), groupstandard);
                	}
            	}
            }
            //缓存分组
            if(!gourpIds.isEmpty()){
            	DynamicObjectType dt = EntityMetadataCache.getDataEntityType(GroupStandMap.getGroupmap().get(type).getGroup());
            	DynamicObject[] groups = BusinessDataServiceHelper.load(gourpIds.toArray(new Object[gourpIds.size()]), dt);
            	if(groups != null && groups.length > 0){
	            	for(DynamicObject group : groups){
	            		groupMap.put(group.getPkValue(), group);
	            	}
            	}
            }

        }
	}
	
	/**
	 * Records with no cached details are left unchanged; for the others one new row of the entry's
	 * own type is appended per cached detail, copying id, standard and group only where the entry
	 * type has those properties, without clearing rows already present.
	 */
	public void setExportGroupStand(DynamicObjectType dynamicObjectType, DynamicObject dynamicObject){
    	DynamicObject groupstandard = null;
    	if(dynamicObjectType != null && dynamicObjectType.getProperty("entry_groupstandard") != null){
    		List<DynamicObject> groupDetail = this.groupStandExportVo.getGroupDetailMap().get(dynamicObject.getPkValue());
    		if(groupDetail != null && groupDetail.size() > 0){
	    		DynamicObjectType groupstandardType = dynamicObject.getDynamicObjectCollection("entry_groupstandard").getDynamicObjectType();
	    		for(DynamicObject data : groupDetail){
	    			groupstandard = new DynamicObject(groupstandardType);
	    			if(groupstandardType.getProperty("id") != null){
						groupstandard.set("id", data.get("id"));
					}
					if(groupstandardType.getProperty("standardid") != null){
						// A standard absent from the cache yields null, which is then set as
						// "standardid".
						DynamicObject standard = this.groupStandExportVo.getStandardMap().get(data.getDynamicObject("standard").getPkValue());
						groupstandard.set("standardid", standard);
					}
					if(groupstandardType.getProperty("groupid") != null && data.getDynamicObject("group") instanceof DynamicObject){
						DynamicObject group = this.groupStandExportVo.getGroupMap().get(data.getDynamicObject("group").getPkValue());
						groupstandard.set("groupid", group);
					}
					dynamicObject.getDynamicObjectCollection("entry_groupstandard").add(groupstandard);
	    		}
    		}
    	}
    }
}
