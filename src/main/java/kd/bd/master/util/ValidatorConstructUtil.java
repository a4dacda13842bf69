/*
 * Builds arrays of QFilter conditions for validator lookups of existing records by number, by
 * name, or by id number and name. Each array pairs a match on the candidate values with fixed
 * scoping conditions such as the creating organization or the partner type.
 */
package kd.bd.master.util;

import java.util.LinkedList;
import java.util.List;

import kd.bd.master.enums.PartnerType;
import kd.bos.orm.query.QFilter;

/**
 * @description：校验器数据查询条件构造
 */
public class ValidatorConstructUtil {

    /**
     * 通过编码+创建组织构建数据查询条件
     */
    public static QFilter[] getNumberQFilter(Object numbers, Object createorg) {
        // numbers is passed straight through as the in-list operand, so the caller supplies the
        // collection of candidate codes.
        QFilter qf1 = new QFilter("number", "in", numbers);
        QFilter qf2 = new QFilter("createorg", "=", createorg);
        return new QFilter[]{qf1, qf2};
    }

    /**
     * 通过创建组织+名称+伙伴类型构建数据查询条件
     */
    public static QFilter[] getNameQFilter(Object names, Object createorg) {
        QFilter qf1 = new QFilter("createorg", "=", createorg);
        QFilter qf2 = new QFilter("name", "in", names);
        // Limits name matches to four partner types; a new PartnerType constant is not covered
        // unless it is added here.
        List<String> typeList = new LinkedList<>();
        typeList.add(PartnerType.CORPORATEENTERPRISES.getValue());
        typeList.add(PartnerType.NOCORPORATEENTERPRISES.getValue());
        typeList.add(PartnerType.NONENTERPRISEUNIT.getValue());
        typeList.add(PartnerType.INDIVIDUALHOUSEHOLD.getValue());
        QFilter qf3 = new QFilter("type", "in", typeList);
        return new QFilter[]{qf1, qf2, qf3};
    }

    /**
     * 通过证件号+名称+类型(4)构建数据查询条件
     */
    public static QFilter[] getNameAndIdnoQFilter(String idno, String name) {
        QFilter qf1 = new QFilter("idno", "=", idno);
        QFilter qf2 = new QFilter("name", "=", name);
        // Type is matched against the literal "4" rather than a PartnerType value.
        QFilter qf3 = new QFilter("type", "=", "4");
        return new QFilter[]{qf1, qf2, qf3};
    }
}
