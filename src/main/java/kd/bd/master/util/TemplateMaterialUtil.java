/*
 * Builds SQL text and batch parameters that copy organisation use-registration rows of materials
 * and related data to new data ids, and that write formal material numbers back to application
 * entries. Each insert builder turns DataSet rows into arrays of seven SqlParameters whose order
 * matches the seven placeholders of the INSERT statements returned by the get*AllocationDataSql
 * methods. getUpdateCondition pairs with getAppmaterialsEntryDataSql in the same way. Both insert
 * builders also fill the caller's useOrgIds list with the use org of every row flagged as
 * assigned.
 */
package kd.bd.master.util;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.vo.MaterialValueVo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.SqlParameter;
import kd.bos.util.StringUtils;

/**
 * @description：模板物料工具类
 *
 */
public class TemplateMaterialUtil {

    /**
     * 拼接物料sql条件，最后一个逗号替换为右括号
     */
    public static String concatenateCondition(Set<String> materialPks, StringBuffer materialSb) {
        // The caller's buffer is changed in place, and each key is written with a leading space
        // and a trailing comma.
        for (String pk : materialPks) {
            materialSb.append(" ");
            materialSb.append(pk);
            materialSb.append(",");
        }
        // Only the final comma becomes ")". For keys 1 and 2 after "fid in (", the result is "fid
        // in ( 1, 2)". With an empty set, an older comma already in the buffer is replaced
        // instead. If there is no comma at all, the start index is -1 and replace throws.
        materialSb.replace(materialSb.lastIndexOf(","), materialSb.lastIndexOf(",") + 1, ")");
        return materialSb.toString();
    }

    /**
     * 构建物料分配数据的插入参数
     */
    public static List<Object[]> getMarteriInsertCondition(MaterialValueVo materialValueVo, DataSet ds, List<Long> useOrgIds) {
        List<Object[]> insertParams = new ArrayList<>();
        Object[] insertParam = null;
        // Only rows whose fdataid text equals the VO key are copied. Their fdataid is swapped for
        // the VO value, and every other column is taken from the row.
        for (final Row row : ds) {
            if (materialValueVo.getKey().equals(row.getString("fdataid"))) {
                insertParam = new SqlParameter[7];
                insertParam[0] = new SqlParameter("fuseorgid", Types.BIGINT, row.getLong("fuseorgid"));
                insertParam[1] = new SqlParameter("fdataid", Types.BIGINT, materialValueVo.getValue());
                insertParam[2] = new SqlParameter("fcreateorgid", Types.BIGINT, row.getLong("fcreateorgid"));
                insertParam[3] = new SqlParameter("fadminorgid", Types.BIGINT, row.getLong("fadminorgid"));
                // A null string column is bound as a single space rather than null.
                insertParam[4] = new SqlParameter("fctrlstrategy", Types.VARCHAR, row.getString("fctrlstrategy") == null ? " " : row.getString("fctrlstrategy"));
                insertParam[5] = new SqlParameter("fisassign", Types.VARCHAR, row.getString("fisassign") == null ? " " : row.getString("fisassign"));
                insertParam[6] = new SqlParameter("fassignorgid", Types.BIGINT, row.getLong("fassignorgid"));
                // Rows with fisassign "1" add their use org. The list is not deduplicated, so two
                // such rows with one org add it twice.
                if (StringUtils.isNotEmpty(row.getString("fisassign")) && "1".equals(row.getString("fisassign"))) {
                    useOrgIds.add(row.getLong("fuseorgid"));
                }
                insertParams.add(insertParam);
            }
        }
        return insertParams;
    }

    /**
     * 构建分配数据的插入参数
     */
    public static List<Object[]> getInsertCondition(Map<?, ?> pksMap, DataSet ds, List<Long> useOrgIds) {
        List<Object[]> insertParams = new ArrayList<>();
        Object[] insertParam = null;
        // Unlike the material variant, every row is copied, with no filter on data id.
        for (Row row : ds) {
            insertParam = new SqlParameter[7];
            insertParam[0] = new SqlParameter("fuseorgid", Types.BIGINT, row.getLong("fuseorgid"));
            // The new data id is looked up by the old id as a string. A row whose id is not a key
            // in pksMap gets a null fdataid.
            insertParam[1] = new SqlParameter("fdataid", Types.BIGINT, pksMap.get(row.getString("fdataid")));
            insertParam[2] = new SqlParameter("fcreateorgid", Types.BIGINT, row.getLong("fcreateorgid"));
            insertParam[3] = new SqlParameter("fadminorgid", Types.BIGINT, row.getLong("fadminorgid"));
            insertParam[4] = new SqlParameter("fctrlstrategy", Types.VARCHAR, row.getString("fctrlstrategy") == null ? " " : row.getString("fctrlstrategy"));
            insertParam[5] = new SqlParameter("fisassign", Types.VARCHAR, row.getString("fisassign") == null ? " " : row.getString("fisassign"));
            insertParam[6] = new SqlParameter("fassignorgid", Types.BIGINT, row.getLong("fassignorgid"));
            if (StringUtils.isNotEmpty(row.getString("fisassign")) && "1".equals(row.getString("fisassign"))) {
                useOrgIds.add(row.getLong("fuseorgid"));
            }
            insertParams.add(insertParam);
        }
        return insertParams;
    }


    /**
     * 获取物料分配数据的插入sql
     */
    public static String getMaterialAllocationDataSql() {
        // Column order here, and in the sibling statements below, matches indexes 0 to 6 of the
        // arrays built by the insert builders. Only the target table differs between them.
        return "INSERT INTO T_BD_MATERIALUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取物料库存信息分配数据的插入sql
     */
    public static String getMaterialinvinfoAllocationDataSql() {
        return "INSERT INTO T_BD_MATERIALINVINFOUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取物料采购信息分配数据的插入sql
     */
    public static String getMaterialpurinfoAllocationDataSql() {
        return "INSERT INTO T_BD_MATERIALPURINFOUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取检验方案分配数据的插入sql
     */
    public static String getInspectcfgAllocationDataSql() {
        return "INSERT INTO T_BD_INSPECT_CFGUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取生产信息分配数据的插入sql
     */
    public static String getMaterialmftinfoAllocationDataSql() {
        return "INSERT INTO T_BD_MATERIALMFTINFOUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取计价信息分配数据的插入sql
     */
    public static String getMaterialcalinfoAllocationDataSql() {
        return "INSERT INTO T_BD_MATERIALCALINFOUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取销售信息分配数据的插入sql
     */
    public static String getMaterialsalinfoAllocationDataSql() {
        return "INSERT INTO T_BD_MATERIALSALINFOUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 获取物料计划信息分配数据的插入sql
     */
    public static String getMaterialplaninfoAllocationDataSql() {
        return "INSERT INTO T_MPDM_MATERIALPLANUSEREG(FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN,FASSIGNORGID)VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * 构建更新正式物料编码的参数，key为分录id，value为正式物料编码
     */
    public static List<Object[]> getUpdateCondition(Map<String, String> numberMap) {
        // Sized to the map, since each entry yields exactly one parameter array.
        List<Object[]> updateParams = new ArrayList<>(numberMap.size());
        Object[] updateParam = null;
        for (Map.Entry<String, String> entry : numberMap.entrySet()) {
            updateParam = new SqlParameter[2];
            // Index 0 binds the SET value and index 1 the WHERE key, in the order of the
            // placeholders in getAppmaterialsEntryDataSql.
            updateParam[0] = new SqlParameter("FFORMALMATERIALNUMBER", Types.NVARCHAR, entry.getValue());
            // Keys must be numeric strings; Long.parseLong throws NumberFormatException for any
            // other key.
            updateParam[1] = new SqlParameter("FENTRYID", Types.BIGINT, Long.parseLong(entry.getKey()));
            updateParams.add(updateParam);
        }
        return updateParams;
    }

    /**
     * 获取申请物料分录更新正式物料编码的sql
     */
    public static String getAppmaterialsEntryDataSql() {
        // One statement per entry, run with the arrays from getUpdateCondition.
        return "UPDATE T_BD_APPMATERIALSENTRY SET FFORMALMATERIALNUMBER=? WHERE FENTRYID=?";
    }

}
