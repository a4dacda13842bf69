/*
 * Checks MasterCheckHelper.checkPersonData, the uniqueness rules for individuals (type 4), on
 * customers and suppliers alike. Records are wrapped by batch index, and only the error kinds are
 * compared, in the order the helper returns them.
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
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

/** J2: uniqueness of individuals (type 4), through MasterCheckHelper on both services. */
class PersonUniquenessTest extends StandInTestBase {

    /**
     * The index of each ExtendedDataEntity is its position in the batch, taken before the add.
     */
    private static List<MasterUniquenessError> check(String entity, String op, DynamicObject... datas) {
        List<ExtendedDataEntity> list = new ArrayList<>();
        for (DynamicObject data : datas) {
            list.add(new ExtendedDataEntity(data, list.size(), 0));
        }
        // A new service is made on each call: bd_customer gets CustomerCheckService, and every
        // other entity gets SupplierCheckService.
        MasterCheckHelper helper = new MasterCheckHelper(
                "bd_customer".equals(entity) ? new CustomerCheckService() : new SupplierCheckService());
        List<MasterUniquenessError> result = new ArrayList<>();
        for (ErrorVo error : helper.checkPersonData(list, op)) {
            result.add(error.getUniquenessError());
        }
        return result;
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier"})
    void storedIndividualNumberAndIdno(String entity) {
        DynamicObject org = save("bos_org", "number", "100");
        save(entity, "number", "P001", "name", "张三", "createorg", org, "type", "4",
                "idno", "110101", "masterid", 1L);

        // This record has the same name and idno as the saved 张三 but a new number, so the
        // name-and-id pair clash is reported, with the SUMBIT kind under submit.
        DynamicObject samePerson = build(entity, "number", "P002", "name", "张三", "createorg", org, "type", "4",
                "idno", "110101");
        assertEquals(Arrays.asList(MasterUniquenessError.NAMEANDIDCARDEXIT), check(entity, "save", samePerson));
        assertEquals(Arrays.asList(MasterUniquenessError.NAMEANDIDCARDEXITSUMBIT), check(entity, "submit", samePerson));

        DynamicObject sameNumber = build(entity, "number", "P001", "name", "李四", "createorg", org, "type", "4",
                "idno", "110102");
        DynamicObject otherOrg = build(entity, "number", "P001", "name", "赵六", "createorg", save("bos_org", "number", "200"),
                "type", "4", "idno", "110104");
        // P001 is already saved under org 100, so sameNumber fails on it. The org 200 record with
        // the same number passes, so the batch gives one error.
        assertEquals(Arrays.asList(MasterUniquenessError.ORGNUMBEREXIT), check(entity, "save", sameNumber, otherOrg));

        // A type 4 record without any idno gives IDCARDNOEXIST.
        DynamicObject noIdno = build(entity, "number", "P003", "name", "王五", "createorg", org, "type", "4");
        assertEquals(Arrays.asList(MasterUniquenessError.IDCARDNOEXIST), check(entity, "save", noIdno));
    }
}
