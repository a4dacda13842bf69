/*
 * Checks the company uniqueness rules that MasterCheckHelper.checkOtherData applies, with each
 * test run once for bd_customer and once for bd_supplier. Each test creates orgs and records
 * through save and build, then passes a batch of built records through check. It compares the list
 * of MasterUniquenessError kinds the helper reports, in the order it reports them. The same clash
 * gives a different error kind under the save and submit operation keys.
 */
package kd.bd.master.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bd.master.StandInTestBase;
import kd.bd.master.enums.MasterUniquenessError;
import kd.bd.master.helper.MasterCheckHelper;
import kd.bd.master.inf.MatserCheckInf;
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** J1: uniqueness of companies, through MasterCheckHelper on both services. */
class CompanyUniquenessTest extends StandInTestBase {

    /**
     * Any entity other than bd_customer gets SupplierCheckService, so the parameter values must be
     * exactly the two listed in ValueSource.
     */
    private static MatserCheckInf service(String entity) {
        return "bd_customer".equals(entity) ? new CustomerCheckService() : new SupplierCheckService();
    }

    /**
     * Wraps each record in an ExtendedDataEntity whose index is its position in the batch (0, 1,
     * ...) and runs checkOtherData with the operation key. Only the error kind of each ErrorVo is
     * kept, so messages and which record failed are not compared.
     */
    private static List<MasterUniquenessError> check(String entity, String op, DynamicObject... datas) {
        List<ExtendedDataEntity> list = new ArrayList<>();
        for (DynamicObject data : datas) {
            list.add(new ExtendedDataEntity(data, list.size(), 0));
        }
        List<MasterUniquenessError> result = new ArrayList<>();
        for (ErrorVo error : new MasterCheckHelper(service(entity)).checkOtherData(list, op)) {
            result.add(error.getUniquenessError());
        }
        return result;
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier"})
    void storedNumberInSameOrgIsReported(String entity) {
        DynamicObject org = save("bos_org", "number", "100");
        save(entity, "number", "C001", "name", "甲公司", "createorg", org, "type", "1");

        // This record differs from the saved C001 only in name, so the clash is on number within
        // org 100; under submit the same clash gives the SUMBIT kind.
        DynamicObject same = build(entity, "number", "C001", "name", "乙公司", "createorg", org, "type", "1");
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNUMBEREXIT), check(entity, "save", same));
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNUMBEREXITSUMBIT), check(entity, "submit", same));

        DynamicObject otherOrg = save("bos_org", "number", "200");
        DynamicObject unique = build(entity, "number", "C001", "name", "丙公司", "createorg", otherOrg, "type", "1");
        // The same number under org 200 passes on its own, so the number check is made per
        // creating org.
        assertEquals(Arrays.asList(), check(entity, "save", unique));
        // stored C001 of the first org does not refuse the other org's C001 in the same batch
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNUMBEREXIT), check(entity, "save", same, unique));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier"})
    void batchDuplicatesNamesAndMissingOrg(String entity) {
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject first = build(entity, "number", "C002", "name", "丁公司", "createorg", org, "type", "1");
        DynamicObject sameNumber = build(entity, "number", "C002", "name", "戊公司", "createorg", org, "type", "1");
        // Two built records with the same number and org in one batch give one error, not one for
        // each record.
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNUMBEREXIT), check(entity, "save", first, sameNumber));

        DynamicObject sameName = build(entity, "number", "C003", "name", "丁公司", "createorg", org, "type", "1");
        // With the same name but a different number in the same org, the batch clash is reported
        // as ORGNAMEEXIT instead.
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNAMEEXIT), check(entity, "save", first, sameName));

        DynamicObject noOrg = build(entity, "number", "C004", "name", "己公司", "type", "1");
        // A record with no createorg value gives ORGNOEXIST rather than a uniqueness error.
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNOEXIST), check(entity, "save", noOrg));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier"})
    void storedNameFollowsValidatorConfig(String entity) {
        DynamicObject org = save("bos_org", "number", "100");
        save(entity, "number", "C005", "name", "庚公司", "createorg", org, "type", "1");
        DynamicObject sameName = build(entity, "number", "C006", "name", "庚公司", "createorg", org, "type", "1");
        DynamicObject otherOrgName = build(entity, "number", "C007", "name", "庚公司",
                "createorg", save("bos_org", "number", "200"), "type", "1");
        // The saved 庚公司 of org 100 refuses the same name in org 100 but not the record under org
        // 200, so the two-record batch yields a single error.
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNAMEEXIT), check(entity, "save", sameName, otherOrgName));

        // Validator config rows are matched by this identify key, which differs between the two
        // entities.
        String identify = "bd_customer".equals(entity) ? "cus_name_save" : "sup_name_save";
        DynamicObject cfg = build("bd_validatorcfg", "validatebill", entity);
        DynamicObject row = cfg.getDynamicObjectCollection("entryentity").addNew();
        row.set("identify", identify);
        row.set("op", "save");
        row.set("isenable", false);
        // A saved bd_validatorcfg row for this entity with isenable false for the save operation
        // turns the stored-name check off, so sameName now passes where it failed above.
        SaveServiceHelper.save(new DynamicObject[]{cfg});
        assertEquals(Arrays.asList(), check(entity, "save", sameName));
    }
}
