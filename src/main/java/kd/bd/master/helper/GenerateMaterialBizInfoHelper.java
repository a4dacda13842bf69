/*
 * Validates and fills in material business-info records (inventory, purchase, sales,
 * manufacturing, inspection, costing and plan) that are generated from materials.
 * setTargetBillFields stamps a create org and a control strategy onto each generated entity.
 * beforeGenerateChecking runs three checks in order: the org is among the info type's create orgs,
 * the current user holds the create permission on that org, and the org belongs to the info type's
 * control view. afterConvertChecking runs the same three checks for plan info only. Every check
 * throws KDBizException with a localized message at the first failure, and isExtistEntity backs
 * the plan checks with a metadata table lookup.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Stateless helper: every method is static, and the only field is the logger.
 */
public class GenerateMaterialBizInfoHelper {
    /**
     * Records the parsed org ids and resolved app ids just before each permission lookup, so a
     * failed check can be traced to the values it used.
     */
    private static Log logger = LogFactory.getLog(GenerateMaterialBizInfoHelper.class);

    /**
     * 给目标单据设置字段值
     *
     * @param entitys          目标单据实体数据包
     * @param bizOrg           业务组织Id
     * @param bizInfoFormId    业务信息
     */
    public static void setTargetBillFields(ExtendedDataEntity[] entitys, String bizOrg, String bizInfoFormId) {
        // The string "0" means no single business org was chosen, so each entity keeps its own
        // createorg and its strategy is resolved from that org. Any other value is parsed as an
        // org id and forced onto every entity.
        if("0".equals(bizOrg)) {
            // Entities without a createorg are skipped, so the list can be shorter than the array,
            // and it repeats ids when several entities share an org.
            List<Long> orgid = new ArrayList<>(entitys.length);
            for (ExtendedDataEntity entity : entitys) {
                DynamicObject createorg = entity.getDataEntity().getDynamicObject("createorg");
                if (createorg != null) {
                    orgid.add(createorg.getLong("id"));
                }
            }
            // One batch lookup for all collected orgs. The matching below uses
            // createorg.getString("id"), the string form of each org id, as the key.
            Map<String, String> map = BaseDataServiceHelper.getBdCtrlStrgyBatch(bizInfoFormId, orgid);
            // Fetched once and reused as the fallback for every entity whose org has no entry in
            // the map or that has no createorg at all.
            DynamicObject ctrlstrategy = BaseDataServiceHelper.getDefaultCtrlStrtgy(bizInfoFormId);
            // When the batch lookup returns null, this branch sets no ctrlstrategy on any entity,
            // and each entity keeps its previous value.
            if (map != null) {
                for (ExtendedDataEntity entity : entitys) {
                    DynamicObject materialBizInfo = entity.getDataEntity();
                    DynamicObject createorg = entity.getDataEntity().getDynamicObject("createorg");
                    // Example: entities with createorg 100, createorg 200 and no createorg, where
                    // the map holds only "100". The first entity gets the mapped value, and the
                    // other two get defaultctrlstrategy.
                    if (createorg != null && map.containsKey(createorg.getString("id"))) {
                        materialBizInfo.set("ctrlstrategy", map.get(createorg.getString("id")));
                    } else if (ctrlstrategy != null){
                        materialBizInfo.set("ctrlstrategy", ctrlstrategy.getString("defaultctrlstrategy"));
                    }
                }
            }
        } else {
            // A single lookup for the given org, shared by all entities.
            String ctrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy(bizInfoFormId, bizOrg);
            for (ExtendedDataEntity entity : entitys) {
                DynamicObject materialBizInfo = entity.getDataEntity();
                // Builds a bos_org object with only its id set and uses it as a reference. It
                // replaces whatever createorg the entity had. Long.valueOf throws
                // NumberFormatException if bizOrg is not numeric.
                DynamicObject createOrg = BusinessDataServiceHelper.newDynamicObject("bos_org");
                createOrg.set("id", Long.valueOf(bizOrg));
                materialBizInfo.set("createorg", createOrg);
                materialBizInfo.set("ctrlstrategy", ctrlStrgy);
            }
        }
    }

    /**
     * 引用生成前检查
     *
     * @param bizOrg                    组织Id
     * @param materialBizInfoNumber     物料字段扩展信息编码
     */
    public static void beforeGenerateChecking(String bizOrg, String materialBizInfoNumber) {
        //校验组织和字段的权限
        orgPermissionChecking(bizOrg,materialBizInfoNumber);

        //校验用户和字段的权限
        userPermissionChecking(bizOrg,materialBizInfoNumber);

        //校验业务组织属于字段的控制范围
        bizFuncPermissionChecking(bizOrg,materialBizInfoNumber);
    }

    /**
     * 字段扩展信息引用生成前校验 - 适配创建组织
     */
    public static void afterConvertChecking(String bizOrgStr, String bizOrgName, String materialBizInfoNumber){
        // Parsed before any lookup, so a non-numeric id fails with NumberFormatException before
        // any service is called.
        long bizOrg = Long.parseLong(bizOrgStr);
        // The permission check below passes the app of the bd_material entity, not the app of the
        // plan form.
        String appNumber = EntityMetadataCache.getDataEntityType("bd_material").getAppId();
        //暂支持计划信息
        if ("mpdm_materialplan".equals(materialBizInfoNumber)){
            // Runs first, so that a missing plan entity produces the "app does not exist" message
            // before the plan form config is read.
            if(!isExtistEntity("mpdm_materialplan")){
                throw new KDBizException(ResManager.loadKDString("计划信息所属应用不存在。", "GenerateMaterialBizInfoHelper_6_3", "bd-master-business", new Object[0]));
            }
            String appid = FormMetadataCache.getFormConfig("mpdm_materialplan").getAppId();
            logger.info("mpdm_materialplan get appid:" + appid);
            // The orgs allowed to create plan info within that form's app.
            List<Long> planCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("mpdm_materialplan", appid);
            // bizOrg is a primitive long that is boxed for equals, and Long.equals compares
            // values, so org ids match by number.
            boolean hasCreatePlanPermission = planCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            // An empty list is treated as no restriction. Example: with the list [10, 20], org 30
            // throws, while an empty list lets any org pass.
            if(!(planCtrlOrgs.isEmpty()) && !hasCreatePlanPermission){
                throw new KDBizException(ResManager.loadKDString("组织“%s”无“物料计划信息”创建权限。", "BASEDATA-E-080082", "bd-master-business", new Object[]{bizOrgName}));
            }
            // The current user id comes from the request context. A result of 0 is treated as no
            // permission, and any other value passes.
            if (PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG", bizOrg, appNumber, "mpdm_materialplan", "47156aff000000ac") == 0){
                throw new KDBizException(ResManager.loadKDString("用户无该组织物料计划信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_11_3", "bd-master-business", new Object[0]));
            }

            //当前业务组织属于计划信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("mpdm_materialplan");
            // The control view of the plan form decides which orgs the plan info may be created
            // for.
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            // Loads only the org field of org-structure rows that match both the view and the org.
            // No row means the org lies outside the view.
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                // The %s placeholder is filled with the display name passed in, not the id.
                throw new KDBizException(ResManager.loadKDString("“物料计划信息”下“计划信息创建组织”取值失败：计算出的组织“%s”没有新增权限。", "BASEDATA-E-487048", "bd-master-business", new Object[]{bizOrgName}));
            }

        }
    }

    /**
     * 校验组织（组织是否创建过字段扩展信息）和字段扩展信息的权限
     */
    private static void orgPermissionChecking(String bizOrgStr, String materialBizInfoNumber){
        // Boxed Long, so the equals calls below compare the numeric value.
        Long bizOrg = Long.valueOf(bizOrgStr);
        logger.info("orgPermissionChecking get bizOrg:" + bizOrg);
        // Each block tests a different constant, so at most one block runs per call. An
        // unrecognized number passes with no check at all.
        if("bd_materialinventoryinfo".equals(materialBizInfoNumber)){
            //校验库存信息控制范围
            String appid = FormMetadataCache.getFormConfig("bd_materialinventoryinfo").getAppId();
            logger.info("bd_materialinventoryinfo get appid:" + appid);
            // Same rule in every block here: an empty create-org list means any org passes, and a
            // non-empty list must contain bizOrg.
            List<Long> inventoryCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("bd_materialinventoryinfo", appid);
            Boolean hasCreateInventoryPermission = inventoryCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(inventoryCtrlOrgs.size() > 0 && !hasCreateInventoryPermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料库存信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_2", "bd-master-business", new Object[0]));
            }
        }
        // Purchase info follows the same pattern, using its own form's app id.
        if ("bd_materialpurchaseinfo".equals(materialBizInfoNumber)) {
            //校验采购信息控制范围
            String appid = FormMetadataCache.getFormConfig("bd_materialpurchaseinfo").getAppId();
            logger.info("bd_materialpurchaseinfo get appid:" + appid);
            List<Long> purchaseCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("bd_materialpurchaseinfo", appid);
            Boolean hasCreatePurchasePermission = purchaseCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(purchaseCtrlOrgs.size() > 0 && !hasCreatePurchasePermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料采购信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_3", "bd-master-business", new Object[0]));
            }
        }
        // Sales info follows the same pattern.
        if ("bd_materialsalinfo".equals(materialBizInfoNumber)) {
            //校验销售信息控制范围
            String appid = FormMetadataCache.getFormConfig("bd_materialsalinfo").getAppId();
            logger.info("bd_materialsalinfo get appid:" + appid);
            List<Long> saleCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("bd_materialsalinfo", appid);
            Boolean hasCreateSalePermission = saleCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(saleCtrlOrgs.size() > 0 && !hasCreateSalePermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料销售信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_4", "bd-master-business", new Object[0]));
            }
        }
        // Manufacturing info follows the same pattern.
        if ("bd_materialmftinfo".equals(materialBizInfoNumber)) {
            //校验生产信息控制范围
            String appid = FormMetadataCache.getFormConfig("bd_materialmftinfo").getAppId();
            logger.info("bd_materialmftinfo get appid:" + appid);
            List<Long> mftCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("bd_materialmftinfo", appid);
            Boolean hasCreateMftPermission = mftCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(mftCtrlOrgs.size() > 0 && !hasCreateMftPermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料生产信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_5", "bd-master-business", new Object[0]));
            }
        }
        // Inspection config follows the same pattern.
        if ("bd_inspect_cfg".equals(materialBizInfoNumber)){
            //校验物料质检控制范围
            String appid = FormMetadataCache.getFormConfig("bd_inspect_cfg").getAppId();
            logger.info("bd_inspect_cfg get appid:" + appid);
            List<Long> inspectCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("bd_inspect_cfg", appid);
            Boolean hasCreateInspectPermission = inspectCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(inspectCtrlOrgs.size() > 0 && !hasCreateInspectPermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料质检信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_6", "bd-master-business", new Object[0]));
            }
        }

        // Costing info follows the same pattern.
        if("bd_materialcalinfo".equals(materialBizInfoNumber)){
            //校验核算信息控制范围
            String appid = FormMetadataCache.getFormConfig("bd_materialcalinfo").getAppId();
            logger.info("bd_materialcalinfo get appid:" + appid);
            List<Long> calCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("bd_materialcalinfo", appid);
            Boolean hasCreateCalPermission = calCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(calCtrlOrgs.size() > 0 && !hasCreateCalPermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料核算信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_6_2", "bd-master-business", new Object[0]));
            }
        }

        // Plan info also first confirms in the metadata table that the entity exists, because its
        // form may belong to a separate app.
        if ("mpdm_materialplan".equals(materialBizInfoNumber)){
            if(!isExtistEntity("mpdm_materialplan")){
                throw new KDBizException(ResManager.loadKDString("计划信息所属应用不存在。", "GenerateMaterialBizInfoHelper_6_3", "bd-master-business", new Object[0]));
            }
            // Read only after the existence check has passed.
            String appid = FormMetadataCache.getFormConfig("mpdm_materialplan").getAppId();
            logger.info("mpdm_materialplan get appid:" + appid);
            List<Long> planCtrlOrgs = BaseDataServiceHelper.getCreateOrgList("mpdm_materialplan", appid);
            Boolean hasCreatePlanPermission = planCtrlOrgs.stream().anyMatch(org -> org.equals(bizOrg));
            if(planCtrlOrgs.size() > 0 && !hasCreatePlanPermission){
                throw new KDBizException(ResManager.loadKDString("组织无物料计划信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_6_4", "bd-master-business", new Object[0]));
            }
        }
    }

    /**
     * 校验用户和字段扩展信息的权限
     */
    private static void userPermissionChecking(String bizOrg, String materialBizInfoNumber){
        // Parsed as the dimension object id, and a non-numeric org throws before any permission
        // call.
        long dimObjId = Long.parseLong(bizOrg);
        // A single app number, taken from bd_material, is used for all seven info types. Only the
        // entity number passed to checkPermission differs between them.
        String appNumber = EntityMetadataCache.getDataEntityType("bd_material").getAppId();
        logger.info("userPermissionChecking dimObjId:" + dimObjId + "userPermissionChecking get appNumber:" + appNumber);
        // Because && short-circuits, the permission service is called only for the matching info
        // type, and a result of 0 throws. The permission item argument is the same constant in
        // every branch.
        if("bd_materialinventoryinfo".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "bd_materialinventoryinfo", "47156aff000000ac") == 0){
            //校验库存信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料库存信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_7", "bd-master-business", new Object[0]));
        }

        // Purchase info: same dimension, same app and same permission item, with its own entity
        // number.
        if ("bd_materialpurchaseinfo".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "bd_materialpurchaseinfo", "47156aff000000ac") == 0){
            //校验采购信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料采购信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_8", "bd-master-business", new Object[0]));
        }

        // Sales info: same check, with its own entity number.
        if ("bd_materialsalinfo".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "bd_materialsalinfo", "47156aff000000ac") == 0){
            //校验销售信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料销售信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_9", "bd-master-business", new Object[0]));
        }

        // Manufacturing info: same check.
        if ("bd_materialmftinfo".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "bd_materialmftinfo", "47156aff000000ac") == 0){
            //校验生产信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料生产信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_10", "bd-master-business", new Object[0]));
        }

        // Inspection config: same check.
        if ("bd_inspect_cfg".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "bd_inspect_cfg", "47156aff000000ac") == 0){
            //校验质检信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料质检信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_11", "bd-master-business", new Object[0]));
        }

        // Costing info: same check.
        if("bd_materialcalinfo".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "bd_materialcalinfo", "47156aff000000ac") == 0){
            //校验核算信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料核算信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_11_2", "bd-master-business", new Object[0]));
        }

        // Plan info: same check and the same message key as in afterConvertChecking.
        if ("mpdm_materialplan".equals(materialBizInfoNumber) && PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "DIM_ORG",dimObjId, appNumber, "mpdm_materialplan", "47156aff000000ac") == 0){
            //校验计划信息角色
            throw new KDBizException(ResManager.loadKDString("用户无该组织物料计划信息创建权限，不允许生成。", "GenerateMaterialBizInfoHelper_11_3", "bd-master-business", new Object[0]));
        }
    }

    /**
     * 校验业务组织属于字段扩展信息的控制范围
     */
    private static void bizFuncPermissionChecking(String bizOrgStr,String materialBizInfoNumber){
        // Boxed Long, used as the org filter value.
        Long bizOrg = Long.valueOf(bizOrgStr);
        logger.info("bizFuncPermissionChecking get bizOrg:" + bizOrg);
        // Each branch reads the info type's control view and requires a bos_org_structure row that
        // links that view to bizOrg. This method has no plan branch, so plan info gets its view
        // check only in afterConvertChecking.
        if("bd_materialinventoryinfo".equals(materialBizInfoNumber)){
            //当前业务组织属于库存信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialinventoryinfo");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            // Only the org field is selected, because the result is used just to test whether any
            // row exists.
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                throw new KDBizException(ResManager.loadKDString("组织无库存职能或组织不在库存业务视图方案内，不允许生成物料库存信息。", "GenerateMaterialBizInfoHelper_12", "bd-master-business", new Object[0]));
            }
        }
        if ("bd_materialpurchaseinfo".equals(materialBizInfoNumber)){
            //当前业务组织属于采购信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialpurchaseinfo");
            // Purchase info: the same view-membership test against its own control view.
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                throw new KDBizException(ResManager.loadKDString("组织无采购职能或组织不在采购业务视图方案内，不允许生成物料采购信息。", "GenerateMaterialBizInfoHelper_13", "bd-master-business", new Object[0]));
            }
        }
        if ("bd_materialsalinfo".equals(materialBizInfoNumber)){
            //当前业务组织属于销售信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialsalinfo");
            // Sales info: the same view-membership test.
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                throw new KDBizException(ResManager.loadKDString("组织无销售职能或组织不在销售业务视图方案内，不允许生成物料销售信息。", "GenerateMaterialBizInfoHelper_14", "bd-master-business", new Object[0]));
            }
        }
        if ("bd_materialmftinfo".equals(materialBizInfoNumber)){
            //当前业务组织属于生产信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialmftinfo");
            // Manufacturing info: the same view-membership test.
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                throw new KDBizException(ResManager.loadKDString("组织无生产职能或组织不在生产业务视图方案内，不允许生成物料生产信息。", "GenerateMaterialBizInfoHelper_15", "bd-master-business", new Object[0]));
            }
        }
        if ("bd_inspect_cfg".equals(materialBizInfoNumber)){
            //当前业务组织属于质检信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_inspect_cfg");
            // Inspection config: the same view-membership test.
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                throw new KDBizException(ResManager.loadKDString("组织无质检职能或组织不在质检业务视图方案内，不允许生成物料质检信息。", "GenerateMaterialBizInfoHelper_16", "bd-master-business", new Object[0]));
            }
        }
        if("bd_materialcalinfo".equals(materialBizInfoNumber)){
            //当前业务组织属于核算信息控制范围
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialcalinfo");
            // Costing info: the same view-membership test.
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter f2 =  new QFilter("org.id", "=", bizOrg);
            QFilter[] qfilters = {f1, f2};
            DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (viewOrgs == null || viewOrgs.length == 0) {
                throw new KDBizException(ResManager.loadKDString("组织无核算职能或组织不在核算业务视图方案内，不允许生成物料核算信息。", "GenerateMaterialBizInfoHelper_17", "bd-master-business", new Object[0]));

            }
        }
    }

    /**
     * Tells whether an entity with this number has a design row in the metadata database. Returns
     * true only when a row is found and its fid is not blank.
     */
    public static boolean isExtistEntity(final String entityId) {
        // A parameterized query, so entityId is bound as a value and not spliced into the SQL.
        final String sql = "select fid from T_META_ENTITYDESIGN where fnumber = ?";
        // Runs on the meta route, and try-with-resources closes the DataSet on every return path.
        try (final DataSet dataSet = DB.queryDataSet(GenerateMaterialBizInfoHelper.class.getName(), DBRoute.meta, sql, new Object[]{entityId})) {
            // No matching design row means the entity does not exist.
            if (!dataSet.hasNext()) {
                return false;
            }
            // Only the first row is inspected, even if more than one row matches.
            final Row row = dataSet.next();
            final String fid = row.getString("fid");
            // A row whose fid is null, empty or whitespace also counts as not existing.
            if (!StringUtils.isNotBlank(fid)) {
                return false;
            }
            return true;
        }
    }
}
