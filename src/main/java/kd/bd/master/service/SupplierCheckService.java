/*
 * Checks supplier records in bd_supplier for duplicate numbers, names and name-plus-ID-card pairs,
 * returning ErrorVo entries rather than throwing. Each op-aware public method hands off to a
 * private path: person data goes to validatePersonData, other data to checkData. Both paths first
 * pass every entity to CheckDataUtil to collect lookup keys and row-level errors, then run
 * duplicate queries on what was collected. The save-flavoured error is chosen when op is "save"
 * and the submit-flavoured one for any other op. For other data, name checks run only when a
 * configured switch allows them.
 */
package kd.bd.master.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.enums.MasterUniquenessError;
import kd.bd.master.enums.QFilterType;
import kd.bd.master.helper.MasterValidatorCfgHelper;
import kd.bd.master.inf.MatserCheckInf;
import kd.bd.master.util.CheckDataUtil;
import kd.bd.master.vo.ErrorVo;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 校验供应商
 */
public class SupplierCheckService implements MatserCheckInf {
    private static final Log logger = LogFactory.getLog(SupplierCheckService.class);
    /**
     * One helper per service instance; it builds the lookup keys and runs the duplicate queries
     * for both paths.
     */
    private CheckDataUtil checkDataUtil = new CheckDataUtil();
    /**
     * Returns null rather than a list; validation runs only in the overloads that also take op.
     */
    @Deprecated
    @Override
    public List<ErrorVo> checkPersonData(List<ExtendedDataEntity> dataEntities) {
        return null;
    }

    @Deprecated
    @Override
    public List<ErrorVo> checkOtherData(List<ExtendedDataEntity> dataEntities) {
        return null;
    }


    @Override
    public List<ErrorVo> checkOtherData(List<ExtendedDataEntity> dataEntities, String op) {
        return checkNoPersonTypeData(dataEntities, op);
    }

    @Override
    public List<ErrorVo> checkPersonData(List<ExtendedDataEntity> dataEntities, String op) {
        return checkPersonTypeData(dataEntities, op);
    }

    /**
     * 非自然人校验
     * @param dataEntities
     * @return
     */
    private List<ErrorVo> checkNoPersonTypeData(List<ExtendedDataEntity> dataEntities, String op){
        List<ErrorVo> errors = new ArrayList<>();
        // Calls size() before checkData's null guard, so a null list fails here.
        logger.info("SupplierCheckService.checkNoPersonTypeData dataEntities sise:"+dataEntities.size());
        //other type data validate
        errors.addAll(checkData(dataEntities, op));
        return errors;
    }

    /**
     * 自然人校验
     * @param dataEntities
     * @return
     */
    private List<ErrorVo> checkPersonTypeData(List<ExtendedDataEntity> dataEntities, String op){
        List<ErrorVo> errors = new ArrayList<>();
        logger.info("SupplierCheckService.checkPersonTypeData dataEntities sise:"+dataEntities.size());
        errors.addAll(validatePersonData(dataEntities, op));
        return errors;
    }

    /**
     * 自然人校验
     * @param exitDatas
     * @param op
     * @return
     */
    private List<ErrorVo> validatePersonData(List<ExtendedDataEntity> exitDatas, String op){
        List<ErrorVo> errors = new ArrayList<>();
        // Null or empty input yields an empty error list and no queries.
        if(null != exitDatas && exitDatas.size() > 0) {
            // Filled by constructPersonTypeData as it walks each entity; only non-empty maps
            // trigger the queries below.
            Map<Object, Set<String>> numberMap = new HashMap<>();
            Map<ExtendedDataEntity, String> nameAndIdnos = new HashMap<>(exitDatas.size());
            List<Long> ids = new ArrayList<>(exitDatas.size());
            for (ExtendedDataEntity extendedDataEntity : exitDatas) {
                // ids holds every entity's id in input order and is passed to each query.
                ids.add(extendedDataEntity.getDataEntity().getLong("id"));
                // Row-level errors from building the keys are kept alongside the later duplicate
                // errors.
                errors.addAll(checkDataUtil.constructPersonTypeData(numberMap, nameAndIdnos, extendedDataEntity, op));
            }
            //validate number and exit data
            if (null != numberMap && numberMap.size() > 0) {
                // One query per map entry, so three keys mean three calls to queryDuplicatedData.
                for (Map.Entry<Object, Set<String>> entry : numberMap.entrySet()) {
                    // Any op other than "save", such as a submit, gets the SUMBIT variant of the
                    // error; a null op would throw here.
                    if (op.equals("save")) {
                        errors.addAll(checkDataUtil.queryDuplicatedData(entry, exitDatas, ids, QFilterType.EXITNUMBER, "bd_supplier", "number",
                                MasterUniquenessError.ORGNUMBEREXIT));
                    } else {
                        errors.addAll(checkDataUtil.queryDuplicatedData(entry, exitDatas, ids, QFilterType.EXITNUMBER, "bd_supplier", "number",
                                MasterUniquenessError.ORGNUMBEREXITSUMBIT));
                    }
                }
            }
            //validate name and idcard no
            if (null != nameAndIdnos && nameAndIdnos.size() > 0) {
                // Name and ID-card pairs are checked in one call covering all entities, unlike
                // numbers, which are checked per key.
                if (op.equals("save")) {
                    errors.addAll(checkDataUtil.queryNameAndIdnoDuplicatedData(nameAndIdnos, ids, exitDatas, "bd_supplier", MasterUniquenessError.NAMEANDIDCARDEXIT));
                } else {
                    errors.addAll(checkDataUtil.queryNameAndIdnoDuplicatedData(nameAndIdnos, ids, exitDatas, "bd_supplier", MasterUniquenessError.NAMEANDIDCARDEXITSUMBIT));
                }
            }
        }
        return errors;
    }

    /**
     * 非自然人校验
     * @param exitDatas
     * @param op
     * @return
     */
    private List<ErrorVo> checkData(List<ExtendedDataEntity> exitDatas, String op){
        List<ErrorVo> errors = new ArrayList<>();
        if(null != exitDatas && exitDatas.size() > 0) {
            List<Long> ids = new ArrayList<>(exitDatas.size());
            Map<Object, Set<String>> numbers = new HashMap<>();
            Map<Object, Set<String>> names = new HashMap<>();
            // The config key is sup_name_save for save and sup_name_submit otherwise; the result
            // decides whether duplicate names are queried at all.
            boolean checkName = MasterValidatorCfgHelper.getValidatorResult("bd_supplier", op.equals("save")?"sup_name_save":"sup_name_submit", op);
            for (ExtendedDataEntity extendedDataEntity : exitDatas) {
                // constructExitData fills ids, numbers and names and is also handed checkName, so
                // collection may depend on the switch.
                errors.addAll(checkDataUtil.constructExitData(ids, numbers, names, extendedDataEntity, checkName, op));
            }
            //validate exit number
            if (null != numbers && numbers.size() > 0) {
                for (Map.Entry<Object, Set<String>> entry : numbers.entrySet()) {
                    if (op.equals("save")) {
                        errors.addAll(checkDataUtil.queryDuplicatedData(entry, exitDatas, ids, QFilterType.EXITNUMBER, "bd_supplier", "number",
                                MasterUniquenessError.ORGNUMBEREXIT));
                    } else {
                        errors.addAll(checkDataUtil.queryDuplicatedData(entry, exitDatas, ids, QFilterType.EXITNUMBER, "bd_supplier", "number",
                                MasterUniquenessError.ORGNUMBEREXITSUMBIT));
                    }
                }

            }
            // When checkName is false, names are not queried even if the map holds entries.
            if (checkName) {
                //validate exit name
                if (null != names && names.size() > 0) {
                    for (Map.Entry<Object, Set<String>> entry : names.entrySet()) {
                        if (op.equals("save")) {
                            // Same pattern as the number check, but filtered by
                            // QFilterType.ExitNAME on the name field.
                            errors.addAll(checkDataUtil.queryDuplicatedData(entry, exitDatas, ids, QFilterType.ExitNAME, "bd_supplier", "name",
                                    MasterUniquenessError.ORGNAMEEXIT));
                        } else {
                            errors.addAll(checkDataUtil.queryDuplicatedData(entry, exitDatas, ids, QFilterType.ExitNAME, "bd_supplier", "name",
                                    MasterUniquenessError.ORGNAMEEXITSUMBIT));
                        }
                    }
                }
            }
        }
        // Errors come back in order: construction errors, then number duplicates, then name
        // duplicates.
        return errors;
    }
}
