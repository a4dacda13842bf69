/*
 * Tests GenerateMaterialBizInfoHelper, which generates material purchase and plan infos for a
 * business org: setTargetBillFields fills the create org and control strategy, and the two checks
 * throw KDBizException when the org is outside the entity's control view, the user lacks create
 * permission, or the org is not in the create-org list. Each refusal test reruns one check after
 * changing a single condition, so the setup order decides which message is expected.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** J27: generating material business infos for a business org. */
class GenerateMaterialBizInfoHelperTest extends StandInTestBase {

    private static final String PUR = "bd_materialpurchaseinfo";
    private static final String PLAN = "mpdm_materialplan";

    /** Puts the org in the control view of the business info. */
    private static void inCtrlView(String entity, DynamicObject org) {
        // A new view schema holding the org becomes the entity's control view; the org of the
        // latest call is the one the check sees.
        DynamicObject view = save("bos_org_viewschema");
        BaseDataServiceHelper.setCtrlView(entity, view);
        save("bos_org_structure", "view", view, "org", org);
    }

    private static String refusal(Runnable check) {
        // Returns the exception message so tests can compare exact refusal texts.
        return assertThrows(KDBizException.class, check::run).getMessage();
    }

    @Test
    void targetBillGetsCreateOrgAndControlStrategy() {
        DynamicObject own = save("bos_org"), biz = save("bos_org");
        // Orgs without their own strategy get "5"; biz has "2".
        BaseDataServiceHelper.setDefaultCtrlStrategy(PUR, "5");
        BaseDataServiceHelper.setCtrlStrategy(PUR, (Long) biz.getPkValue(), "2");
        ExtendedDataEntity[] infos = {new ExtendedDataEntity(build(PUR, "createorg", own), 0, 0),
            new ExtendedDataEntity(build(PUR, "createorg", biz), 1, 0)};

        // With "0" as target org each info keeps its create org and takes that org's strategy: own
        // gives the default "5", biz gives "2".
        GenerateMaterialBizInfoHelper.setTargetBillFields(infos, "0", PUR);
        assertEquals("5,2", infos[0].getDataEntity().getString("ctrlstrategy") + "," + infos[1].getDataEntity().getString("ctrlstrategy"));
        // A real org id becomes the create org of every info, which then all take that org's
        // strategy "2".
        GenerateMaterialBizInfoHelper.setTargetBillFields(infos, biz.getPkValue().toString(), PUR);
        for (ExtendedDataEntity info : infos) {
            assertEquals(biz.getPkValue(), info.getDataEntity().get("createorg_id"));
            assertEquals("2", info.getDataEntity().getString("ctrlstrategy"));
        }
    }

    @Test
    void orgOutsideCreateOrgsPermissionOrControlViewIsRefused() {
        DynamicObject org = save("bos_org"), other = save("bos_org");
        Runnable check = () -> GenerateMaterialBizInfoHelper.beforeGenerateChecking(org.getPkValue().toString(), PUR);
        inCtrlView(PUR, other);
        assertEquals("组织无采购职能或组织不在采购业务视图方案内，不允许生成物料采购信息。", refusal(check));
        inCtrlView(PUR, org);
        // Org in the control view with permission: no exception.
        check.run();
        // The permission stays denied afterwards, yet limiting the create-org list changes the
        // message, so the create-org list is checked before the user's permission.
        PermissionServiceHelper.deny((Long) org.getPkValue(), PUR, "47156aff000000ac");
        assertEquals("用户无该组织物料采购信息创建权限，不允许生成。", refusal(check));
        BaseDataServiceHelper.setCreateOrgList(PUR, List.of((Long) other.getPkValue()));
        assertEquals("组织无物料采购信息创建权限，不允许生成。", refusal(check));
    }

    @Test
    void planInfoNeedsItsAppCreateOrgPermissionAndControlView() {
        String name = "华东";
        DynamicObject org = save("bos_org", "name", name), other = save("bos_org");
        Runnable check = () -> GenerateMaterialBizInfoHelper.afterConvertChecking(org.getPkValue().toString(), name, PLAN);
        // No design row exists for the plan entity yet, so finding its app is the first refusal.
        assertEquals("计划信息所属应用不存在。", refusal(check));
        // A design row with this number makes the entity count as existing.
        DB.execute(DBRoute.meta, "insert into T_META_ENTITYDESIGN (FID, FNUMBER) values (?, ?)", new Object[]{"3XJ2", PLAN});
        assertTrue(GenerateMaterialBizInfoHelper.isExtistEntity(PLAN));

        inCtrlView(PLAN, other);
        // For plan info, an org outside the control view fails with a create-org message naming
        // the org by its name.
        assertEquals("“物料计划信息”下“计划信息创建组织”取值失败：计算出的组织“华东”没有新增权限。", refusal(check));
        inCtrlView(PLAN, org);
        check.run();
        PermissionServiceHelper.deny((Long) org.getPkValue(), PLAN, "47156aff000000ac");
        assertEquals("用户无该组织物料计划信息创建权限，不允许生成。", refusal(check));
        // As for purchase infos, the create-org list refusal replaces the still-active
        // user-permission one.
        BaseDataServiceHelper.setCreateOrgList(PLAN, List.of((Long) other.getPkValue()));
        assertEquals("组织“华东”无“物料计划信息”创建权限。", refusal(check));
    }
}
