/*
 * Keeps a master-data record's "entry_groupstandard" rows (a standard and a group per row) in step
 * with stored group detail records, with all entity and field names taken from GroupStandMap for a
 * type key. On the form side it adds filters to the standard and group F7 selectors. It also
 * rebuilds the entry from stored details, locks group cells by org, and copies the jbflbz row's
 * group into the header "group" field. On the save side, saveGroupStandard writes details
 * directly, while the batch path runs in a set order: setGroupData records each id's from-database
 * flag in a shared map, getGroupOrg adds group create orgs under "createorg", and
 * queryGrpDetailByMasterId loads the stored details. Only then can setGroupDetail turn each entry
 * into new details and delete ids without saving anything itself.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.util.GroupStandardUtils;
import kd.bd.master.util.MasterDataUtil;
import kd.bd.master.vo.GroupStandMap;
import kd.bd.master.vo.GroupVo;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GroupStandardHelper {
    private static Log log = LogFactory.getLog(GroupStandardHelper.class);
    private static final String COPYMATID = "copyMatId";
    private static final String DATAID = "dataid";
    /**
     * Used as a prefix: the master-data field name from GroupStandMap is appended, which is why
     * the string ends with a comma.
     */
    private static final String QUERYCONDITION = "id,standard,group,";
    /**
     * Same prefix pattern as QUERYCONDITION but without id, for the read-only query that rebuilds
     * the entry.
     */
    private static final String SELECTFIELDS = "standard,group,";
    /**
     * Fields loaded for group standards when deciding, from each standard's creating org, whether
     * a group cell stays editable.
     */
    private static final String QUERY_CONDITION = "id,createorg";
    /**
     * Group id to creating-org id, filled by getGroupOrg and never cleared, so one helper instance
     * carries entries across calls. The same map object is handed to callers under "createorg", so
     * the lazy lookups in setGroupDetail write into it as well.
     */
    private Map<Long, Long> gourpOrgMaps = new HashMap<Long, Long>();

    /**
     * Without a create org no filter is added and the F7 lists every standard; the cast assumes
     * the F7 opens a list form.
     */
    public static void addGroupStandardbeforeF7Select(IDataModel model,String type,BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject createOrg = model.getDataEntity().getDynamicObject("createorg");
        QFilter qfilter = null;
        if (createOrg != null) {
            // restrict the selectable group standards to those available to the creating org
            qfilter = GroupStandardUtils.getGroupStandardFilter(type,createOrg.getLong("id"), true ,null);
            ((ListShowParameter) beforeF7SelectEvent
                    .getFormShowParameter()).getListFilterParameter().getQFilters().add(qfilter);
        }
    }

    public static void addGroupbeforeF7Select(IDataModel model,BeforeF7SelectEvent beforeF7SelectEvent) {
        // The current row of the entry decides which standard's groups are offered; no org filter
        // is applied in this static variant.
        int currentRowIndex = model.getEntryCurrentRowIndex("entry_groupstandard");
        DynamicObject entryRowEntity = model.getEntryRowEntity("entry_groupstandard", currentRowIndex);
        // No current row (for example an empty entry) leaves the selector unfiltered.
        if (entryRowEntity == null) return;
        Object standard = entryRowEntity.get("standardid");
        if (currentRowIndex >= 0 && standard != null) {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent
                    .getFormShowParameter();
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            // The cast requires "standardid" to hold a loaded DynamicObject, not a bare id; the
            // filter keeps only groups of that standard.
            qFilters.add(new QFilter("standard", "=", ((DynamicObject) standard).getPkValue()));
            // only leaf groups may be selected when the new group mode is on
            MasterDataHelper masterDataHelper = new MasterDataHelper();
            // When getGroupNew is true only leaf groups pass, so a parent group can never be
            // chosen for a row.
            boolean  isGroupLastNew =  masterDataHelper.getGroupNew();
            if(isGroupLastNew==true){
                qFilters.add(new QFilter("isleaf", "=", "1"));
            }

            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setCustomParam("groupStandard", ((DynamicObject) standard).getPkValue());
        }
    }

    /**
     * Filters the group F7 by the current row's standard and by the orgs the use org may take groups from.
     */
    public void addGroupbeforeF7Select(IDataModel model,BeforeF7SelectEvent beforeF7SelectEvent,String type) {
        int currentRowIndex = model.getEntryCurrentRowIndex("entry_groupstandard");
        DynamicObject entryRowEntity = model.getEntryRowEntity("entry_groupstandard", currentRowIndex);
        if (entryRowEntity == null) return;
        // The use org, not the create org, decides here which orgs' groups may be picked.
        Object useOrg = model.getValue("useorg");
        Long useOrgId = GroupStandardUtils.getDataByType(useOrg);
        Set<Long> useOrgIds = new HashSet<>(1);
        useOrgIds.add(useOrgId);
        // A single-element set is passed because getGroupOrgId takes a set of orgs; its result is
        // the set of creating orgs allowed for groups of this type.
        Set<Long>  groupOrgIds  = GroupStandardUtils.getGroupOrgId(type,useOrgIds);
        Object standard = entryRowEntity.get("standardid");
        if (currentRowIndex >= 0 && standard != null) {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent
                    .getFormShowParameter();
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            qFilters.add(new QFilter("standard", "=", ((DynamicObject) standard).getPkValue()));
            // only leaf groups may be selected when the new group mode is on
            MasterDataHelper masterDataHelper = new MasterDataHelper();
            boolean  isGroupLastNew =  masterDataHelper.getGroupNew();
            if(isGroupLastNew==true){
                qFilters.add(new QFilter("isleaf", "=", "1"));
            }
            // An empty result adds no org filter, so groups of every creating org remain
            // selectable.
            if(!groupOrgIds.isEmpty()){
                qFilters.add(new QFilter("createorg", "in", groupOrgIds));
            }

            listShowParameter.setCustomParam("groupStandard", ((DynamicObject) standard).getPkValue());
            // The use org travels to the list as a string parameter; toString here needs
            // getDataByType to have returned a non-null id.
            listShowParameter.setCustomParam("useOrg",useOrgId.toString());
        }
    }
    /**
     * Saves the master data and replaces its group details with the entered group standards.
     *
     * @param dataEntity
     * @param groupstandards
     */
    public static void saveGroupStandard(DynamicObject dataEntity, DynamicObjectCollection groupstandards,String type) {
        // The cast requires a Long pk; a record never saved would pass its current pk, usually 0.
        long masterId = (Long) dataEntity.getPkValue();

        List<DynamicObject> entityGroupDetails = new ArrayList<>();
        Set<Long> deleteIds = new HashSet<>();

        // 0 means no jbflbz row with a group was found, which leaves the header group untouched.
        Long defGroupid = 0L;

        Iterator<DynamicObject> it = groupstandards.iterator();
        Map<Long, DynamicObject> newDynamicObject = new HashMap<>();
        Set<Long> standardSet = new HashSet<>();
        while (it.hasNext()) {
            DynamicObject dynamicObject = it.next();
            Long standard = GroupStandardUtils.getDataByType(dynamicObject.get("standardid"));
            // The standard is recorded before the group check, so a row with no group still causes
            // the stored detail of that standard to be deleted. For example, standard 5 with group
            // 0 deletes the stored detail for 5 and writes nothing in its place.
            standardSet.add(standard);
            Long groupid = GroupStandardUtils.getDataByType(dynamicObject.get("groupid"));
            if(groupid ==0){
                continue;
            }

            // Only the jbflbz standard sets the master data's own group; if several rows carry it,
            // the last one wins.
            if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standard)) {
                defGroupid = groupid;
            }
            // The group's create org is read from the loaded group object, so "groupid" must hold
            // a DynamicObject here.
            Long groupCreatOrgId = MasterDataUtil.getDataPkByType(dynamicObject.getDynamicObject("groupid").get("createorg"));
            DynamicObject entityGroupDetail = BusinessDataServiceHelper.newDynamicObject(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType());
            entityGroupDetail.set("standard", standard);
            entityGroupDetail.set("group", groupid);
            entityGroupDetail.set("createorg", groupCreatOrgId);
            entityGroupDetail.set(GroupStandMap.getGroupstandmap().get(type).getName(), masterId);
            // Keyed by standard, so a later row with the same standard replaces the earlier detail
            // and at most one detail per standard is saved.
            newDynamicObject.put(standard, entityGroupDetail);
        }
        if (defGroupid != 0) {
            // the group of the basic standard becomes the master data's group
            dataEntity.set("group", defGroupid);
        }
        // without a basic standard entry, fall back to the default group 1
        if (newDynamicObject == null || !newDynamicObject.containsKey(GroupStandMap.getGroupstandmap().get(type).getJbflbz())) {
            // The object type for this fallback comes from GroupStandMap.getGroupmap() rather than
            // from getGroupstandmap().
            DynamicObject entityGroupDetail = BusinessDataServiceHelper.newDynamicObject(GroupStandMap.getGroupmap().get(type).getGroupDetail());
            // Adding jbflbz to standardSet makes any stored jbflbz detail get deleted and replaced
            // by this group-1 detail.
            standardSet.add(GroupStandMap.getGroupstandmap().get(type).getJbflbz());
            entityGroupDetail.set("standard", GroupStandMap.getGroupstandmap().get(type).getJbflbz());
            entityGroupDetail.set("group", 1L);
            // Group 1 is loaded from the "<type>group" entity only to copy its creating org onto
            // the detail.
            DynamicObject defGroup = BusinessDataServiceHelper.
                    loadSingleFromCache(1L, type+"group", "createorg");
            Long defGroupOrgId = GroupStandardUtils.getDataByType(defGroup.get("createorg"));
            entityGroupDetail.set("createorg", defGroupOrgId);
            entityGroupDetail.set(GroupStandMap.getGroupstandmap().get(type).getName(), dataEntity.getPkValue());
            newDynamicObject.put(GroupStandMap.getGroupstandmap().get(type).getJbflbz(), entityGroupDetail);
        }
        // existing details of the same standards are replaced
        DynamicObject[] storedDetails = BusinessDataServiceHelper.load(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType(), QUERYCONDITION + GroupStandMap.getGroupstandmap().get(type).getName(), new QFilter[]{new QFilter(GroupStandMap.getGroupstandmap().get(type).getName(), "=", dataEntity.getPkValue())});
        for (DynamicObject dynamicObject : storedDetails) {
            Long standard = GroupStandardUtils.getDataByType( dynamicObject.get("standard"));
            // Stored details whose standards are absent from the entry (and are not jbflbz) are
            // kept untouched.
            if (standardSet != null && standardSet.contains(standard)) {
                deleteIds.add(dynamicObject.getLong("id"));
            }
        }
        entityGroupDetails.addAll(newDynamicObject.values());
        // The master record is updated first, then old details are deleted, then new ones saved;
        // saving before deleting would leave two details for the same standard.
        SaveServiceHelper.update(dataEntity);
        if (deleteIds.size() > 0) {
            DeleteServiceHelper.delete(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType(), new QFilter[]{new QFilter("id", "in", deleteIds)});
        }
        if (entityGroupDetails.size() > 0) {
            SaveServiceHelper.save(entityGroupDetails.toArray(new DynamicObject[0]));
        }
    }
    /**
     * Runs the save operation on the master data and shows the errors if it fails.
     *
     * @param dataEntity
     * @param groupstandards
     */
    public static boolean saveGroupStandard(DynamicObject dataEntity, DynamicObjectCollection groupstandards, String type, IFormView view) {
        // Runs the platform "save" operation on the entity's own type, so its validators and
        // plugins take part.
        OperationResult opResult = OperationServiceHelper.executeOperate("save", dataEntity.getDynamicObjectType().getName(), new DynamicObject[]{dataEntity}, OperateOption.create());
        if (!opResult.isSuccess()) {
            List<IOperateInfo> errorInfoList = opResult.getAllErrorOrValidateInfo();
            // The tip starts with a localized prefix loaded under the resource key
            // GroupStandardHelper_0, followed by every error and validation message separated by
            // spaces.
            StringBuilder error = new StringBuilder(ResManager.loadKDString("分类标准保存失败：","GroupStandardHelper_0", "bd-master-business"));
            for (IOperateInfo ori : errorInfoList) {
                error.append(ori.getMessage());
                error.append(' ');
            }
            // Shown for 2000 ms; the false return lets the caller stop its own flow.
            view.showTipNotification(error.toString(), 2000);
            return false;
        }
        return true;
    }


    /**
     * Fills the group standard entry from the saved group details and the standards available to the org.
     *
     * @param pkValue
     * @param model
     */
    public static void setGroupStandard(Object pkValue, String createOrg, IFormView parentView, IDataModel model, IFormView view,String type) {
        DynamicObject dataEntity = model.getDataEntity();
        // A blank or "0" create org falls back to the use org of a BaseShowParameter view; a
        // non-numeric string makes parseLong throw.
        if ((StringUtils.isBlank(createOrg) || Long.parseLong(createOrg) == 0L) && view != null && view.getFormShowParameter() instanceof BaseShowParameter) {
            BaseShowParameter baseShowParameter = (BaseShowParameter) view.getFormShowParameter();
            long useOrgId = baseShowParameter.getUseOrgId();
            if (useOrgId != 0L) {
                createOrg = useOrgId + "";
            }
        }
        // Only a blank value stops here; "0" passes on and queries standards for org 0.
        if (StringUtils.isBlank(createOrg)) {
            return;
        }

        // The entry is cleared first so the rows below are the only ones present.
        model.deleteEntryData("entry_groupstandard");
        // Standards available to the create org for this type; rows are shown only for these.
        Set<Long> groupStandard = GroupStandardUtils.getGroupStandard(GroupStandMap.getGroupstandmap().get(type).getType(), Long.valueOf(createOrg), Boolean.TRUE, null);
        List<Long> standards = new ArrayList<>();
        // A pk of 0 marks a new record with no stored details, so only empty rows are created
        // below.
        if (pkValue != null && Long.parseLong(pkValue.toString()) != 0L) {
            QFilter[] filters = new QFilter[]{new QFilter(GroupStandMap.getGroupstandmap().get(type).getName(), "=", pkValue)};
            DynamicObjectCollection col = QueryServiceHelper.query(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType(), SELECTFIELDS+ GroupStandMap.getGroupstandmap().get(type).getName(), filters);
            if (col != null && !col.isEmpty()) {
                for (DynamicObject object : col) {
                    Long standard = GroupStandardUtils.getDataByType(object.get("standard"));
                    // Every stored standard is noted, even one not available to the org, so the
                    // second loop creates no duplicate empty row for it.
                    standards.add(standard);
                    if (!groupStandard.contains(standard)) {
                        continue;
                    }

                    // The value returned by createNewEntryRow is replaced by row count minus one,
                    // the index of the appended row; for 3 rows that is 2.
                    int currentRow = model.createNewEntryRow("entry_groupstandard");
                    currentRow = model.getEntryRowCount("entry_groupstandard");
                    currentRow--;
                    Long standardId = GroupStandardUtils.getDataByType(object.get("standard"));
                    Long groupId = GroupStandardUtils.getDataByType(object.get("group"));
                    model.setValue("standardid", standardId, currentRow);
                    model.setValue("groupid", groupId, currentRow);
                    // The back-reference field is the master-data field name plus "id".
                    model.setValue(GroupStandMap.getGroupstandmap().get(type).getName()+"id",dataEntity.getPkValue(),currentRow);
                    // The jbflbz row's group is also copied to the header group so both agree.
                    if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standard)) {
                        model.setValue("group", groupId);
                    }
                }
            }
        }
        // add empty rows for the available standards not filled yet
        if (groupStandard != null && groupStandard.size() > 0) {
            // Example: available standards {1, 2, 3} with stored details for 1 and 3 gives one
            // empty row for 2.
            for (Long standard : groupStandard) {
                if(standards.contains(standard)){
                    continue;
                }
                int currentRow = model.createNewEntryRow("entry_groupstandard");
                currentRow = model.getEntryRowCount("entry_groupstandard");
                currentRow--;
                model.setValue("standardid", standard, currentRow);
                // Without a parent view each row gets only its standard and no group.
                if (parentView == null) {
                    continue;
                }
                DataEntityPropertyCollection properties = parentView.getModel().getDataEntityType().getProperties();
                // Parent forms without a "cmbstandardlst" field cannot preselect a group.
                if(properties.get("cmbstandardlst") == null){
                    continue;
                }
                Object standardId = parentView.getModel().getValue("cmbstandardlst");
                // Compared as strings because the parent value and the Long may be of different
                // types.
                if(standardId!=null && standard.toString().equals(standardId.toString())){
                    FormShowParameter fsp = view.getFormShowParameter();
                    // The group chosen in the parent list arrives as the "selGroup" custom
                    // parameter and fills the matching standard's row.
                    Object selGroup = fsp.getCustomParam("selGroup");
                    model.setValue("groupid", selGroup,currentRow);
                    if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standard)) {
                        model.setValue("group", selGroup);
                    }
                }
            }
        }
    }


    public static void setGrouptandard(IDataModel model,IFormView view,IPageCache currentPageCache,String type) {
        // The org and copy markers live in the parent page's cache, not in this form's own cache.
        IPageCache pageCache = SessionManager.getCurrent()
                .getPageCache(view.getFormShowParameter().getParentPageId());
        String copymatid = pageCache.get(COPYMATID);
        if (!StringUtils.isBlank(copymatid)) {
            // The copy marker is cleared after one read so later loads are not treated as copies.
            pageCache.put(COPYMATID, null);
        }

        String createOrg = pageCache.get("createOrg");
        if (createOrg != null) {
            Object createorg = model.getValue("createorg");
            Long createorgId = 0L;
            // Handles both a loaded org object and a raw Long; any other value keeps 0, which
            // skips the locking below.
            if (createorg instanceof DynamicObject) {
                createorgId = (Long) ((DynamicObject) createorg).getPkValue();
            } else if (createorg instanceof Long) {
                createorgId = (Long) createorg;
            }
            log.info("createorgId:" + createorgId + " createOrg:" + createOrg);
            // Rows are locked only when the form's create org differs from the org cached by the
            // parent. For example, cache "100" and model org 200 runs the check, while model org
            // 100 leaves every row as it is.
            if (createorgId != 0L && !createOrg.equals(createorgId.toString())) {
                int entryRowCount = model.getEntryRowCount("entry_groupstandard");
                Set<Long> standardIds = new HashSet<>(entryRowCount);
                for (int i = 0; i < entryRowCount; i++) {
                    Object standard = model.getValue("standardid", i);
                    Long standardId = GroupStandardUtils.getDataByType(standard);
                    standardIds.add(standardId);
                }
                // Loads each standard's creating org in one cached call keyed by standard id.
                Map<Object, DynamicObject> groupStandards = BusinessDataServiceHelper.loadFromCache(GroupStandMap.getGroupstandmap().get(type).getGroupstandardType(), QUERY_CONDITION, new QFilter[]{new QFilter("id", "in", standardIds)});
                // the group stays editable only for standards created by the current org or on non-master rows
                for (int i = 0; i < entryRowCount; i++) {
                    Long standardId = GroupStandardUtils.getDataByType(model.getValue("standardid", i));
                    DynamicObject standard = groupStandards.get(standardId);
                    // Editable when the standard was created by the cached org, compared as
                    // strings; the log text records the decision.
                    if (standard != null && standard.get("createorg") != null && createOrg.equals(GroupStandardUtils.getDataByType(standard.get("createorg")).toString())) {
                        log.info("不锁定");
                        view.setEnable(true, i, "groupid");
                    } else if(model.getDataEntity()!=null && (model.getDataEntity().getLong("id") != model.getDataEntity().getLong("masterid"))){
                        log.info("不锁定");
                        view.setEnable(true, i, "groupid");
                    }else {
                        log.info("锁定");
                        view.setEnable(false, i, "groupid");
                    }
                }
            }
        }

        // The form's own cache may also hold the copy marker, so it is cleared the same way.
        copymatid = currentPageCache.get(COPYMATID);
        if (!StringUtils.isBlank(copymatid)) {
            currentPageCache.put(COPYMATID, null);
        }
        // The programmatic changes above should not mark the form as modified for the user.
        model.setDataChanged(false);
    }

    public static void pageCacheSetValue(IDataModel model,IPageCache pageCache,FormOperate oper) {
        // The cast requires a Long pk.
        Long pkId = (Long) model.getDataEntity().getPkValue();
        if(oper.getOperateKey().equals("copy")) {
            // Copying an unsaved record (pk 0) stores no marker, so afterCopySetGroupStandard
            // finds nothing to copy from.
            if (pkId == 0L) {
                return;
            }
            pageCache.put(COPYMATID, String.valueOf(pkId));
        } else if(oper.getOperateKey().equals("new")) {
            if (pkId == 0) {
                // For "new" the marker is stored only when pk is 0, and its value is then always
                // "0".
                pageCache.put(DATAID, String.valueOf(pkId));
            }
        }
    }


    public static void afterCopySetGroupStandard(IDataModel model,IFormView view,IPageCache currentPageCache,String type) {
        // The parent view is fetched without plugins; if it is gone nothing is filled.
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (parentView != null) {
            IPageCache pageCache = parentView.getService(IPageCache.class);
            String createOrg = pageCache.get("createOrg");
            String copyMatId = pageCache.get(COPYMATID);
            if (copyMatId == null) {
                // Falls back to the marker written by pageCacheSetValue into this form's cache.
                copyMatId = currentPageCache.get(COPYMATID);
            }
            // The null parent view means the "cmbstandardlst" preselection in
            // setGroupStandardByCopy never runs from this call.
            setGroupStandardByCopy(copyMatId, createOrg, null, model, view,type);
        }
    }

    /**
     * Fills the group standard entry from the copied data's group details created by the org's group orgs.
     *
     * @param pkValue
     * @param createOrg
     * @param parentView
     * @param model
     * @param view
     * @param type
     */
    private static void setGroupStandardByCopy(Object pkValue, String createOrg, IFormView parentView, IDataModel model, IFormView view,String type) {
        DynamicObject dataEntity = model.getDataEntity();
        // Unlike setGroupStandard, a use org of 0 ends the method here, before the entry is
        // cleared.
        if ((StringUtils.isBlank(createOrg) || Long.parseLong(createOrg) == 0L) && view != null && view.getFormShowParameter() instanceof BaseShowParameter) {
            BaseShowParameter baseShowParameter = (BaseShowParameter) view.getFormShowParameter();
            long useOrgId = baseShowParameter.getUseOrgId();
            if (useOrgId == 0L) {
                return;
            }
            createOrg = useOrgId + "";
        }
        // Parsing again covers a create org given as a non-blank string; "0" also returns, so org
        // 0 is never queried.
        Long createOrgId = StringUtils.isBlank(createOrg) ? 0L : Long.parseLong(createOrg);
        if (createOrgId == 0L) {
            return;
        }
        model.deleteEntryData("entry_groupstandard");
        Set<Long> groupStandard = GroupStandardUtils.getGroupStandard(GroupStandMap.getGroupstandmap().get(type).getType(), Long.valueOf(createOrg), Boolean.TRUE, null);
        Set<Long> orgs = new HashSet<>();
        orgs.add(createOrgId);
        // Only details created by these orgs are copied, so groups the new org may not use are
        // left out.
        Set<Long> parentOrgIds = GroupStandardUtils.getGroupOrgId(type, orgs);
        List<Long> standards = new ArrayList<>();
        // Without a source pk only empty rows for the available standards are created.
        if (pkValue != null && Long.parseLong(pkValue.toString()) != 0L) {
            QFilter[] filters = new QFilter[]{
                    new QFilter(GroupStandMap.getGroupstandmap().get(type).getName(), "=", Long.parseLong(pkValue.toString())),
                    new QFilter("createorg", "in",  parentOrgIds)
            };
            DynamicObjectCollection col = QueryServiceHelper.query(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType(), SELECTFIELDS+ GroupStandMap.getGroupstandmap().get(type).getName(), filters);
            if (col != null && !col.isEmpty()) {
                for (DynamicObject object : col) {
                    Long standard = GroupStandardUtils.getDataByType(object.get("standard"));
                    standards.add(standard);
                    if (!groupStandard.contains(standard)) {
                        continue;
                    }

                    // Same row-index pattern as setGroupStandard: the appended row is at count
                    // minus one.
                    int currentRow = model.createNewEntryRow("entry_groupstandard");
                    currentRow = model.getEntryRowCount("entry_groupstandard");
                    currentRow--;
                    Long standardId = GroupStandardUtils.getDataByType(object.get("standard"));
                    Long groupId = GroupStandardUtils.getDataByType(object.get("group"));
                    model.setValue("standardid", standardId, currentRow);
                    model.setValue("groupid", groupId, currentRow);
                    model.setValue(GroupStandMap.getGroupstandmap().get(type).getName()+"id",dataEntity.getPkValue(),currentRow);
                    // Keeps the header group equal to the copied jbflbz row's group.
                    if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standard)) {
                        model.setValue("group", groupId);
                    }
                }
            }
        }
        // add empty rows for the available standards not filled yet
        if (groupStandard != null && groupStandard.size() > 0) {
            // Standards already copied are skipped, so each available standard ends up in exactly
            // one row.
            for (Long standard : groupStandard) {
                if(standards.contains(standard)){
                    continue;
                }
                int currentRow = model.createNewEntryRow("entry_groupstandard");
                currentRow = model.getEntryRowCount("entry_groupstandard");
                currentRow--;
                model.setValue("standardid", standard, currentRow);
                // The caller in this class passes null, so rows here receive only their standard.
                if (parentView == null) {
                    continue;
                }
                Object standardId = parentView.getModel().getValue("cmbstandardlst");
                if(standardId!=null && standard.toString().equals(standardId.toString())){
                    FormShowParameter fsp = view.getFormShowParameter();
                    Object selGroup = fsp.getCustomParam("selGroup");
                    model.setValue("groupid", selGroup,currentRow);
                    if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standard)) {
                        model.setValue("group", selGroup);
                    }
                }
            }
        }
    }


    /**
     * Runs on a group change in the current row and mirrors it to the header only for the jbflbz
     * standard.
     */
    public static void changeGroupValue(IDataModel model,String type) {
        int currIndex = model.getEntryCurrentRowIndex("entry_groupstandard");
        Object standard = model.getValue("standardid", currIndex);
        // A row without a standard has nothing to mirror.
        if (standard == null) return;
        Long standardId = GroupStandardUtils.getDataByType(standard);
        if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standardId)) {
            Object group = model.getValue("groupid", currIndex);
            model.setValue("group", group);
        }
    }


    /**
     * Sets the master data's group from the basic standard entry and records whether it comes from the database.
     *
     * @param map
     * @param obj
     * @param dataId
     * @param operationKey
     */
    public static void setGroupData(Map<String, Object> map, DynamicObject obj, String dataId, String operationKey) {
        Long defGroupid = 0L;
        DynamicObjectCollection groupstandards = obj.getDynamicObjectCollection("entry_groupstandard");
        // A submit with an empty entry returns before the flag is stored; queryGrpDetailByMasterId
        // and setGroupDetail skip the same case, so neither reads the missing flag.
        if ("submit".equals(operationKey) && (groupstandards == null || groupstandards.isEmpty())) {
            return;
        }

        // The type key is the entity's own name, so GroupStandMap must hold an entry for it.
        Long jbflbz = GroupStandMap.getGroupstandmap().get(obj.getDataEntityType().getName()).getJbflbz();

        for (DynamicObject groupstandard : groupstandards) {
            Long standard = MasterDataUtil.getDataPkByType(groupstandard.get("standardid"));
            Long groupid = MasterDataUtil.getDataPkByType(groupstandard.get("groupid"));

            // The first jbflbz row decides; any later ones are ignored because of the break.
            if (jbflbz.equals(standard)) {
                defGroupid = groupid;
                break;
            }
        }
        Long oldGroupid = MasterDataUtil.getDataPkByType(obj.get("group"));
        // group_id is written only when the jbflbz group differs from the current group.
        if (defGroupid != 0 && !oldGroupid.equals(defGroupid)) {
            obj.set("group_id", defGroupid);
        }
        // With no jbflbz group and no current group the record falls back to group 1.
        if (defGroupid == 0 && oldGroupid == 0) {
            // no group at all: use the default group 1
            obj.set("group_id", 1L);
        }

        // setGroupDetail and queryGrpDetailByMasterId look this flag up by the pk's string form,
        // so dataId must be that string.
        map.put(dataId,obj.getDataEntityState().getFromDatabase());
    }


    /**
     * Builds the new details and the delete ids for one record into the caller's lists and saves
     * nothing itself. It also adds the record to successObjs, unless it returns early.
     */
    public static void setGroupDetail(String type, Map<String, Object> map, List<DynamicObject> successObjs,
                                      List<DynamicObject> entityGroupDetails, Set<Long> deleteIds, DynamicObject dataEntity,
                                      String operationKey,Map<String, Map<Object, DynamicObject>> grpDetailFromDB) throws KDBizException{

        DynamicObjectCollection groupstandards = dataEntity.getDynamicObjectCollection("entry_groupstandard");
        // Same skip as setGroupData, so no Boolean flag is read for such a record.
        if ("submit".equals(operationKey) && (groupstandards == null || groupstandards.isEmpty())) {
            return;
        }
        // The unchecked cast expects getGroupOrg to have put its group-to-org map under
        // "createorg".
        Map<Long,Long> groupOrgMaps = (Map<Long, Long>) map.get("createorg");
        Iterator<DynamicObject> it = groupstandards.iterator();
        Map<Long, DynamicObject> newDynamicObject = new HashMap<>();
        Set<Long> standardSet = new HashSet<>();

        while (it.hasNext()) {
            DynamicObject dynamicObject = it.next();
            Long standard = MasterDataUtil.getDataPkByType(dynamicObject.get("standardid"));
            standardSet.add(standard);
            Long groupid = MasterDataUtil.getDataPkByType(dynamicObject.get("groupid"));
            // A row with no group adds its standard to standardSet but gets no new detail, so its
            // stored detail is only deleted.
            if (groupid == 0) {
                continue;
            }
            DynamicObject entityGroupDetail = BusinessDataServiceHelper.newDynamicObject(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType());
            entityGroupDetail.set("standard", standard);
            entityGroupDetail.set("group", groupid);
            // The org comes from the preloaded map; a group that getGroupOrg did not collect sets
            // a null create org.
            entityGroupDetail.set("createorg", groupOrgMaps.get(groupid));
            entityGroupDetail.set(GroupStandMap.getGroupstandmap().get(type).getName(), dataEntity.getPkValue());
            newDynamicObject.put(standard, entityGroupDetail);
        }

        // Stored details are looked up by pk string; a record with none gets an empty map.
        Map<Object, DynamicObject> storedDetails = grpDetailFromDB.get(dataEntity.getPkValue().toString());
        if(storedDetails == null){
            storedDetails = new HashMap<>(16);
        }
        // without a basic standard entry, keep the stored basic group or fall back to group 1
        if (newDynamicObject == null || !newDynamicObject.containsKey(GroupStandMap.getGroupstandmap().get(type).getJbflbz())) {
            Long group = 1L;
            // The unboxing needs setGroupData to have stored a flag for this pk; only records from
            // the database reuse their stored jbflbz group.
            if ((Boolean) map.get(dataEntity.getPkValue().toString())) {
                for (DynamicObject groupdetail : storedDetails.values()) {
                    Long standard = MasterDataUtil.getDataPkByType(groupdetail.get("standard"));
                    if (GroupStandMap.getGroupstandmap().get(type).getJbflbz().equals(standard)) {
                        group = MasterDataUtil.getDataPkByType(groupdetail.get("group"));
                        // An entry with no rows at all whose stored jbflbz group is non-zero keeps
                        // its stored details. The method returns with no new detail, no delete id,
                        // and without adding to successObjs.
                        if (standardSet.isEmpty() && group != 0) {
                            return;
                        }
                    }
                }
            }

            // Putting jbflbz in standardSet makes the stored jbflbz detail get deleted and
            // rewritten with the chosen group.
            standardSet.add(GroupStandMap.getGroupstandmap().get(type).getJbflbz());
            DynamicObject entityGroupDetail = BusinessDataServiceHelper.newDynamicObject(GroupStandMap.getGroupstandmap().get(type).getGroupdetailType());
            entityGroupDetail.set("standard", GroupStandMap.getGroupstandmap().get(type).getJbflbz());
            entityGroupDetail.set("group", group);
            // A group missing from the preloaded map (for example a stored group) has its creating
            // org loaded from the cache once and kept for later records.
            if (!groupOrgMaps.containsKey(group)) {
                groupOrgMaps.put(group, GroupStandardUtils.getDataByType(BusinessDataServiceHelper.loadSingleFromCache(group, type + "group", "createorg").get("createorg")));
            }
            entityGroupDetail.set("createorg", groupOrgMaps.get(group));
            entityGroupDetail.set(GroupStandMap.getGroupstandmap().get(type).getName(), dataEntity.getPkValue());
            newDynamicObject.put(GroupStandMap.getGroupstandmap().get(type).getJbflbz(),entityGroupDetail);
        }

        // stored details of the same standards are replaced
        if ((Boolean) map.get(dataEntity.getPkValue().toString())) {
            for (DynamicObject groupdetail : storedDetails.values()) {
                Long standard = MasterDataUtil.getDataPkByType(groupdetail.get("standard"));
                // Only stored details of standards present in this entry are replaced; others stay
                // as they are.
                if (standardSet != null && standardSet.contains(standard)) {
                    deleteIds.add(groupdetail.getLong("id"));
                }
            }
        }
        entityGroupDetails.addAll(newDynamicObject.values());
        successObjs.add(dataEntity);
    }


    /**
     * Loads the stored group details of the data entities that come from the database.
     * @param e AfterOperationArgs
     * @param pkEntityStateMap whether each data entity comes from the database, keyed by its id
     * @return group details keyed by master data id, each keyed by detail id
     */
    public static Map<String, Map<Object, DynamicObject>> queryGrpDetailByMasterId(AfterOperationArgs e,
                                                                                          Map<String, Object> pkEntityStateMap) {
        // Holds the pks of records from the database whose stored details are needed.
        List<Object> pkList = new LinkedList<>();
        for (DynamicObject dataEntity : e.getDataEntities()) {
            DynamicObjectCollection groupstandards = dataEntity.getDynamicObjectCollection("entry_groupstandard");
            if ("submit".equals(e.getOperationKey()) && (groupstandards == null || groupstandards.isEmpty())) {
                continue;
            }
            // Unboxing requires setGroupData to have stored a flag for every record that is not
            // skipped.
            boolean isFromDataBase = (Boolean) pkEntityStateMap.get(dataEntity.getPkValue().toString());
            if(isFromDataBase){
                pkList.add(dataEntity.getPkValue());
            }
        }

        if(pkList.isEmpty()){
            // The returned empty map cannot be modified; setGroupDetail only reads from it and
            // then uses its own empty map.
            return Collections.emptyMap();
        }

        // The first entity's type name is used for all, so every entity must be of the same
        // master-data type.
        String masterDataNum = e.getDataEntities()[0].getDataEntityType().getName();
        String masterDataField = GroupStandMap.getGroupstandmap().get(masterDataNum).getName();

        // One cached load with an "in" filter fetches the details of all masters at once.
        Map<Object, DynamicObject> groupDetail = BusinessDataServiceHelper
                .loadFromCache(GroupStandMap.getGroupstandmap().get(masterDataNum).getGroupdetailType(),
                        QUERYCONDITION + masterDataField, new QFilter[]{new QFilter(masterDataField, "in", pkList)});

        log.info("queryGrpDetailByMasterId,pkList size="+pkList.size());

        Map<Object,DynamicObject> tmpResultMapValue;
        Map<String,Map<Object,DynamicObject>> resultMap = new HashMap<>(pkList.size());

        Map<Object, DynamicObject> resultMapValue;
        for(Map.Entry<Object, DynamicObject> entry : groupDetail.entrySet()){
            Object key = entry.getKey();
            DynamicObject value = entry.getValue();
            // Details are grouped by their master's pk string. For example, details 11 and 12 of
            // master 7 become {"7": {11, 12}}.
            String resultMapKey = value.getDynamicObject(masterDataField).getPkValue().toString();
            resultMapValue = resultMap.get(resultMapKey);
            // The first detail of a master creates its inner map; later ones are added to it.
            if(resultMapValue == null){
                tmpResultMapValue = new HashMap<>(16);
                tmpResultMapValue.put(key,value);
                resultMap.put(resultMapKey,tmpResultMapValue);
            }else {
                resultMapValue.put(key,value);
            }
        }
        log.info("queryGrpDetailByMasterId,resultMap size="+resultMap.size());
        return  resultMap;
    }


    /**
     * Collects the create org of every referenced group, including the default group 1, into the map.
     *
     * @param map
     * @param dataEntitys
     */
    public void getGroupOrg(Map<String, Object> map, DynamicObject[] dataEntitys, String entityNumber) {
        // Gathers every group used across all records so their orgs load in one call.
        Set<Long> groupIds = new HashSet<Long>();

        for (DynamicObject dataEntity : dataEntitys) {

            DynamicObjectCollection groupstandards = dataEntity.getDynamicObjectCollection("entry_groupstandard");
            Iterator<DynamicObject> it = groupstandards.iterator();

            while (it.hasNext()) {
                DynamicObject dynamicObject = it.next();
                Long groupid = MasterDataUtil.getDataPkByType(dynamicObject.get("groupid"));
                // Rows without a group are skipped and need no org.
                if (groupid == 0) {
                    continue;
                }
                groupIds.add(groupid);
            }
        }
        // Group 1 is always included because setGroupDetail falls back to it.
        groupIds.add(1L);

        // entityNumber must name the group entity so that the ids match groups.
        Map<Object, DynamicObject> groups = BusinessDataServiceHelper.loadFromCache(entityNumber, "createorg", new QFilter[]{new QFilter("id", "in", groupIds)});
        for (DynamicObject group : groups.values()) {
            Long groupOrgId = GroupStandardUtils.getDataByType(group.get("createorg"));
            // The id is read by passing the group object itself to getDataByType.
            Long groupId = GroupStandardUtils.getDataByType(group);

            gourpOrgMaps.put(groupId, groupOrgId);
        }
        // Stores the instance map itself, so later calls on the same helper add to the same map.
        map.put("createorg", gourpOrgMaps);
    }

    /**
     * Checked in the order supplier, customer, material, and the first substring found wins; for
     * example "bd_supplier" gives "bd_suppliergroup". A name containing none of them is returned
     * unchanged.
     */
    public static String getGroupNumber(String entity){
        if(entity.contains("supplier")){
            entity = "bd_suppliergroup";
        }else if(entity.contains("customer")){
            entity = "bd_customergroup";
        }else if(entity.contains("material")){
            entity = "bd_materialgroup";
        }
        return entity;
    }

    /**
     * Same substring order as getGroupNumber; for example "bd_materialgroup" gives "bd_material",
     * and other names are returned unchanged.
     */
    public static String getMasterDataNumber(String entity){
        if(entity.contains("supplier")){
            entity = "bd_supplier";
        }else if(entity.contains("customer")){
            entity = "bd_customer";
        }else if(entity.contains("material")){
            entity = "bd_material";
        }
        return entity;
    }
}
