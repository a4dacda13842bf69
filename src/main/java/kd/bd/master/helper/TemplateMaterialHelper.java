/*
 * Creates new materials by cloning template materials for the rows of release bills, together with
 * their measure units, group details and per-domain records, and copies each template's
 * use-registration rows onto the new ids. createMaterialAndStrategyData loads every template and
 * its dependent records once, then hands each bill to createMaterialAssociationData. That method
 * clones, numbers and saves the records and fills a map from bill row id to the number given. The
 * per-domain newXxx methods clone one template's records into result lists shared across the bill,
 * then call a matching generateXxx method that reads the template's registration rows and
 * batch-inserts copies in a separate transaction. getTemplateMaterial stands apart: it is called
 * on a form value change and picks a matching template for one entry row.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bd.master.util.TemplateMaterialUtil;
import kd.bd.master.vo.MaterialReleaseBillVo;
import kd.bd.master.vo.MaterialValueVo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class TemplateMaterialHelper {
	private static Log log = LogFactory.getLog(TemplateMaterialHelper.class);

	/**
	 * Each prefix selects the same seven columns from a different use-registration table and ends
	 * in an open "in(" over fdataid. The statement that actually runs is whatever
	 * TemplateMaterialUtil.concatenateCondition builds from the prefix and the id set.
	 */
	private static final String MATERIAL_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialusereg where fdataid in(";
	private static final String MATLINVENTORYINFO_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialinvinfousereg where fdataid in(";
	private static final String MATERIALSALINFO_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialsalinfousereg where fdataid in(";
	private static final String MATERIALPURINFO_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialpurinfousereg where fdataid in(";
	private static final String MATERIALMFTINFO_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialmftinfousereg where fdataid in(";
	private static final String INSPECT_CFG_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_inspect_cfgusereg where fdataid in(";
	private static final String MATERIALCALINFO_SQL = "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialcalinfousereg where fdataid in(";
	/**
	 * Looks for an existing material whose base unit, control strategy, material type and group
	 * all equal those of the changed entry row, and returns it loaded from cache, or null when
	 * none matches. As side effects it sets the row's istempmaterial flag and enables or disables
	 * the row's templatematerial field.
	 */
	public static DynamicObject getTemplateMaterial(IDataModel model, IFormView view, Object newValue, int rowIndex,
			ChangeData valueSet) {
		DynamicObject material = null;
		List<String> materialids = null;
		DynamicObject entryMatrial = valueSet.getDataEntity();
		DynamicObject baseunit = entryMatrial.getDynamicObject("baseunit");
		DynamicObject group = entryMatrial.getDynamicObject("group");
		String materialtype = entryMatrial.getString("materialtype");
		// Base unit, group and material type come from the entry row's data entity, while the
		// control strategy is read through the form model.
		String ctrlstrategy = (String) model.getValue("ctrlstrategy");

		// All three of base unit, group and material type must be present. Otherwise no query
		// runs, the templatematerial field is disabled, istempmaterial is left as it was, and null
		// is returned.
		if ((baseunit != null) && (group != null) && (!StringUtils.isEmpty(materialtype))) {

			StringBuilder sqlbf = new StringBuilder();
			// The status and enable conditions are fixed literals. The four ? placeholders are
			// bound in order to the base unit id, the control strategy, the material type and the
			// group id. Because of the join with the group detail table, a material matches
			// through any one of its group rows.
			sqlbf.append(
					"select t1.fid from t_bd_material t1 inner join t_bd_material_s t2 on t1.fid=t2.fid inner join t_bd_materialgroupdetail t3 on t1.fid=t3.fmaterialid where t1.fstatus='C' and t1.fenable='1' and t1.fbaseunit=?");
			sqlbf.append(" and t1.fctrlstrategy=?");
			sqlbf.append(" and t2.fmaterialtype=?");
			sqlbf.append(" and t3.fgroupid=?");
			sqlbf.append(" ");

			DataSet ds = DB.queryDataSet("TemplateMaterialHelper.getTemplateMaterial", DBRoute.basedata,
					sqlbf.toString(),
					new Object[] { baseunit.getPkValue(), ctrlstrategy, materialtype, group.getPkValue() });
			Throwable primaryError = null;
			try {
				// Only the first row with a non-empty fid is kept, and the break ends the scan, so
				// when several materials match, the choice follows the order the database returns
				// them in. For example, rows with fid null and then "100" give the list ["100"].
				for (Row row : ds) {
					if ((row.getString("fid") != null)
							&& (!StringUtils.isEmpty(String.valueOf(row.getString("fid"))))) {
						materialids = new ArrayList(1);
						materialids.add(row.getString("fid"));
						break;
					}
				}

				// The chosen fid is parsed with Long.valueOf before the cache lookup, so it must
				// be a numeric string.
				if ((materialids != null) && (materialids.size() > 0)) {
					material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
							new QFilter[] { new QFilter("id", "=", Long.valueOf(materialids.get(0))) });

					// The flag is written for rowIndex on both branches, so it always reflects the
					// latest lookup: true when a template was found, false otherwise.
					model.setValue("istempmaterial", Boolean.TRUE, rowIndex);
				} else {
					model.setValue("istempmaterial", Boolean.FALSE, rowIndex);
				}
				// The field is enabled whenever the three inputs are present, even when no
				// template matched and null is returned.
				view.setEnable(Boolean.TRUE, rowIndex, new String[] { "templatematerial" });
			} catch (Throwable error) {
				primaryError = error;
				throw error;
			} finally {
				if (ds != null) {
					if (primaryError != null) {
						try {
							ds.close();
						} catch (Throwable closeError) {
							primaryError.addSuppressed(closeError);
						}
					} else {
						ds.close();
					}
				}
			}
		} else {
			view.setEnable(Boolean.FALSE, rowIndex, new String[] { "templatematerial" });
		}
		return material;
	}

	/**
	 * Entry point for a release: loads every template named in materialPk once, then processes
	 * each bill and returns a map from bill row id to the material number assigned. It logs an
	 * error and returns an empty map when there are no bills or none of the templates could be
	 * loaded.
	 */
	public Map<String, String> createMaterialAndStrategyData(List<MaterialReleaseBillVo> datas,
			Set<Long> materialPk) throws KDBizException {
		Map<Object, DynamicObject> tempMaterials = BusinessDataServiceHelper.loadFromCache("bd_material",
				new QFilter[] { new QFilter("id", "in", materialPk) });

		Map<String, String> numberMap = new HashMap();
		if ((datas == null) || (datas.size() == 0) || (tempMaterials == null) || (tempMaterials.size() == 0)) {
			log.error("Template material or material and material strategy data to be created is empty.");
			return numberMap;
		}

		// All dependent records of all templates are loaded here with one query per entity, so the
		// per-bill work only looks them up by id. Unit records link through materialid and group
		// details through material; the per-domain records and material plans link through
		// masterid.
		Map<Object, DynamicObject> tempMultimeasureunit = BusinessDataServiceHelper.loadFromCache(
				"bd_multimeasureunit", new QFilter[] { new QFilter("materialid", "in", materialPk) });

		Map<Object, DynamicObject> tempMaterialgroupdetail = BusinessDataServiceHelper
				.loadFromCache("bd_materialgroupdetail",
						new QFilter[] { new QFilter("material", "in", materialPk) });

		Map<Object, DynamicObject> materialinventoryinfo = BusinessDataServiceHelper.loadFromCache(
				"bd_materialinventoryinfo", new QFilter[] { new QFilter("masterid", "in", materialPk) });

		Map<Object, DynamicObject> materialsalinfo = BusinessDataServiceHelper.loadFromCache("bd_materialsalinfo",
				new QFilter[] { new QFilter("masterid", "in", materialPk) });

		Map<Object, DynamicObject> materialpurchaseinfo = BusinessDataServiceHelper.loadFromCache(
				"bd_materialpurchaseinfo", new QFilter[] { new QFilter("masterid", "in", materialPk) });

		Map<Object, DynamicObject> materialmftinfo = BusinessDataServiceHelper.loadFromCache("bd_materialmftinfo",
				new QFilter[] { new QFilter("masterid", "in", materialPk) });

		Map<Object, DynamicObject> inspectcfgInfo = BusinessDataServiceHelper.loadFromCache("bd_inspect_cfg",
				new QFilter[] { new QFilter("masterid", "in", materialPk) });

		Map<Object, DynamicObject> materialcalinfo = BusinessDataServiceHelper.loadFromCache("bd_materialcalinfo",
				new QFilter[] { new QFilter("masterid", "in", materialPk) });
		
		Map<Object, DynamicObject> materialplanInfo = BusinessDataServiceHelper.loadFromCache("mpdm_materialplan",
				new QFilter[] { new QFilter("masterid", "in", materialPk) });

		// Bills are processed one after another into the same numberMap. An exception from any
		// bill stops the loop and propagates, after earlier bills have already gone through their
		// save calls.
		for (MaterialReleaseBillVo materialReleaseBillVo : datas) {
			createMaterialAssociationData(tempMaterials, tempMultimeasureunit, tempMaterialgroupdetail,
					materialinventoryinfo, materialsalinfo, materialpurchaseinfo, materialmftinfo, inspectcfgInfo,
					materialcalinfo, materialplanInfo, materialReleaseBillVo, numberMap);
		}

		return numberMap;
	}

	/**
	 * For one bill, clones each row's template and its dependent records, assigns ids and numbers,
	 * writes use-registration copies, then saves everything in a fixed order. numberMap is filled
	 * as numbers are assigned, so when a later row fails it already holds entries for the rows
	 * before it.
	 */
	private void createMaterialAssociationData(Map<Object, DynamicObject> tempMaterials,
			Map<Object, DynamicObject> tempMultimeasureunit,
			Map<Object, DynamicObject> tempMaterialgroupdetail,
			Map<Object, DynamicObject> materialinventoryinfo,
			Map<Object, DynamicObject> materialsalinfo,
			Map<Object, DynamicObject> materialpurchaseinfo,
			Map<Object, DynamicObject> materialmftinfo,
			Map<Object, DynamicObject> inspectcfgInfo,
			Map<Object, DynamicObject> materialcalinfo,
			Map<Object, DynamicObject> materialplaninfo,
			MaterialReleaseBillVo materialReleaseBillVo, Map<String, String> numberMap) throws KDBizException {
		// The bill must have at least one row, because the first row's template is used further
		// down to read the material type's properties.
		List<DynamicObject> materialDatas = materialReleaseBillVo.getDatas();

		// materialPksList pairs each template id with the new id of its clone and drives the
		// material allocation step. materialDynsMap maps a template id to the most recent clone
		// made from it.
		List<MaterialValueVo> materialPksList = new ArrayList(materialDatas.size());
		Map<String, DynamicObject> materialDynsMap = new HashMap(materialDatas.size());
		String proposer = materialReleaseBillVo.getProposer();

		// One new id is generated per row, in row order; row i's clone gets ids[i] as both its id
		// and its masterid.
		long[] ids = DB.genLongIds("T_BD_MATERIAL", materialDatas.size());
		DynamicObject tempMaterial = null;
		String number = "";

		// numbers collects the apply numbers already taken in this bill, so two rows applying the
		// same number are caught before anything is saved.
		Set<String> numbers = new HashSet(materialDatas.size());
		List<DynamicObject> materialRs = new ArrayList(materialDatas.size());

		List<DynamicObject> multimeasureunitRes = new ArrayList(materialDatas.size());
		List<DynamicObject> materialgroupdetailRes = new ArrayList(materialDatas.size());

		List<DynamicObject> materialinventoryinfoRes = new ArrayList(materialDatas.size());
		List<DynamicObject> materialsalinfoRes = new ArrayList(materialDatas.size());
		List<DynamicObject> materialpurchaseinfoRes = new ArrayList(materialDatas.size());
		List<DynamicObject> materialmftinfoRes = new ArrayList(materialDatas.size());
		List<DynamicObject> inspectcfgInfoRes = new ArrayList(materialDatas.size());
		List<DynamicObject> materialcalinfoRes = new ArrayList(materialDatas.size());
		
		List<DynamicObject> materialplaninfoRes = new ArrayList(materialDatas.size());

		// These lists gather use-org ids across all rows of the bill. Each newXxx call appends to
		// and returns the same list, so after the loop the matching OrgList variable refers to
		// this accumulator.
		List<Long> materialinventoryinfoUseOrgIds = new ArrayList();

		List<Long> materialsalinfoUseOrgIds = new ArrayList();

		List<Long> materialpurchaseinfoUseOrgIds = new ArrayList();

		List<Long> materialmftinfoUseOrgIds = new ArrayList();

		List<Long> inspectcfgInfoUseOrgIds = new ArrayList();

		List<Long> materialcalinfoUseOrgIds = new ArrayList();
		
		List<Long> materialplaninfoUseOrgIds = new ArrayList();

		List<Long> materialinventoryinfoOrgList = null;

		List<Long> materialsalinfoOrgList = null;

		List<Long> materialpurchaseinfoOrgList = null;

		List<Long> materialmftinfoOrgList = null;

		List<Long> inspectcfgInfoOrgList = null;

		List<Long> materialcalinfoOrgList = null;
		
		List<Long> materialplaninfoOrgList = null;

		// A single cloner is reused for the template material and for every dependent record in
		// this bill.
		CloneUtils cloneUtils = new CloneUtils(false, true);

		Set<String> materialPks = new HashSet(materialDatas.size());
		// The property set is read from the type of the first row's template only and is then used
		// for every row. That template must be among the loaded templates, or this dereference
		// fails.
		DataEntityPropertyCollection propertyCollection = tempMaterials
				.get(materialDatas.get(0).getDynamicObject("templatematerial").getPkValue())
						.getDynamicObjectType().getProperties();
		Set<String> propertys = null;

		if ((propertyCollection != null) && (propertyCollection.size() > 0)) {
			propertys = new HashSet(propertyCollection.size());
			Iterator propertyIterator = propertyCollection.iterator();
			while (propertyIterator.hasNext()) {
				IDataEntityProperty property = (IDataEntityProperty) propertyIterator.next();
				// Only properties whose names start with "st_" are collected; they are the
				// candidates for per-row overrides further down.
				if (property.getName().startsWith("st_")) {
					propertys.add(property.getName());
				}
			}

		}

		// Groups the loaded unit records by the id of the template they belong to, giving template
		// id to a list of record ids as strings. For example, unit records 11 and 12 of template
		// 100 give {"100": ["11", "12"]}. The newXxx methods turn each string back with
		// Long.valueOf to look the record up, which depends on the cache map being keyed by Long
		// ids.
		Map<String, List<String>> multunitqueryMap = new HashMap(tempMultimeasureunit.size());
		List<String> list = null;

		for (Entry<Object, DynamicObject> entry : tempMultimeasureunit.entrySet()) {
			if (multunitqueryMap
					.containsKey(entry.getValue().getDynamicObject("materialid").getString("id"))) {
				((List) multunitqueryMap
						.get(entry.getValue().getDynamicObject("materialid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			multunitqueryMap.put(entry.getValue().getDynamicObject("materialid").getString("id"),
					list);
		}

		// Same grouping for the group details, keyed by the id in their material field.
		Map<String, List<String>> groupdetailqueryMap = new HashMap(tempMaterialgroupdetail.size());

		for (Entry<Object, DynamicObject> entry : tempMaterialgroupdetail.entrySet()) {
			if (groupdetailqueryMap
					.containsKey(entry.getValue().getDynamicObject("material").getString("id"))) {
				((List) groupdetailqueryMap
						.get(entry.getValue().getDynamicObject("material").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			groupdetailqueryMap.put(entry.getValue().getDynamicObject("material").getString("id"),
					list);
		}

		// From here on the grouping is repeated for each per-domain entity and for material plans,
		// keyed by the id in masterid, which points at the template.
		Map<String, List<String>> materialinventoryinfoQueryMap = new HashMap(materialinventoryinfo.size());

		for (Entry<Object, DynamicObject> entry : materialinventoryinfo.entrySet()) {
			if (materialinventoryinfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) materialinventoryinfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			materialinventoryinfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}

		// Sales records grouped by template id.
		Map<String, List<String>> materialsalinfoQueryMap = new HashMap(materialsalinfo.size());

		for (Entry<Object, DynamicObject> entry : materialsalinfo.entrySet()) {
			if (materialsalinfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) materialsalinfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			materialsalinfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}

		// Purchase records grouped by template id.
		Map<String, List<String>> materialpurchaseinfoQueryMap = new HashMap(materialpurchaseinfo.size());

		for (Entry<Object, DynamicObject> entry : materialpurchaseinfo.entrySet()) {
			if (materialpurchaseinfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) materialpurchaseinfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			materialpurchaseinfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}

		// Manufacturing records grouped by template id.
		Map<String, List<String>> materialmftinfoQueryMap = new HashMap(materialmftinfo.size());

		for (Entry<Object, DynamicObject> entry : materialmftinfo.entrySet()) {
			if (materialmftinfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) materialmftinfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			materialmftinfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}

		// Inspection configuration records grouped by template id.
		Map<String, List<String>> inspectcfgInfoQueryMap = new HashMap(inspectcfgInfo.size());

		for (Entry<Object, DynamicObject> entry : inspectcfgInfo.entrySet()) {
			if (inspectcfgInfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) inspectcfgInfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			inspectcfgInfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}

		// Records loaded as bd_materialcalinfo grouped by template id.
		Map<String, List<String>> materialcalinfoQueryMap = new HashMap(materialcalinfo.size());

		for (Entry<Object, DynamicObject> entry : materialcalinfo.entrySet()) {
			if (materialcalinfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) materialcalinfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			materialcalinfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}
		
		// Material plan records grouped by template id.
		Map<String, List<String>> materialplaninfoQueryMap = new HashMap(materialplaninfo.size());

		for (Entry<Object, DynamicObject> entry : materialplaninfo.entrySet()) {
			if (materialplaninfoQueryMap
					.containsKey(entry.getValue().getDynamicObject("masterid").getString("id"))) {
				((List) materialplaninfoQueryMap
						.get(entry.getValue().getDynamicObject("masterid").getString("id")))
								.add(String.valueOf(entry.getKey()));
				continue;
			}

			list = new ArrayList();
			list.add(String.valueOf(entry.getKey()));
			materialplaninfoQueryMap.put(
					entry.getValue().getDynamicObject("masterid").getString("id"), list);
		}

		String code = null;
		// Loads one enabled property-mapping configuration targeting bd_material. If none exists,
		// both the override map and the standard set stay empty, and the clones keep every
		// template value except the fields set explicitly in the loop.
		DynamicObject propertiesconfig = BusinessDataServiceHelper.loadSingleFromCache("bd_propertiesconfig",
				new QFilter[] { new QFilter("targetobj", "=", "bd_material"), new QFilter("enable", "=", "1") });

		// Maps an st_ property name to a choice: TRUE keeps the template's value, FALSE takes the
		// bill row's value.
		Map<String, Boolean> map = new HashMap();
		// Holds the mapped target columns that are not st_ properties of the template; each of
		// them is set to null on every clone.
		Set<String> standardproperties = new HashSet();

		if ((propertiesconfig != null) && (propertiesconfig.getDynamicObjectCollection("colsmap") != null)
				&& (propertiesconfig.getDynamicObjectCollection("colsmap").size() > 0)) {
			for (DynamicObject prop : propertiesconfig.getDynamicObjectCollection("colsmap")) {
				// A column enters the standard set only when the template has at least one st_
				// property. When it has none, the set stays empty and nothing is nulled.
				if ((prop.getString("targetobjcol") != null) && (propertys != null) && (propertys.size() > 0)
						&& (!propertys.contains(prop.getString("targetobjcol")))) {
					standardproperties.add(prop.getString("targetobjcol"));
				}
				// Every mapped column starting with "st_" is entered as FALSE, so its value will
				// be taken from the bill row.
				if ((prop.getString("targetobjcol") != null)
						&& (prop.getString("targetobjcol").startsWith("st_"))) {
					map.put(prop.getString("targetobjcol"), Boolean.FALSE);
				}
			}
		}

		for (int i = 0; i < materialDatas.size(); i++) {
			// Each row's template must be among the loaded ones; otherwise tempMaterial is null
			// and the clone call fails.
			tempMaterial = tempMaterials
					.get(materialDatas.get(i).getDynamicObject("templatematerial").getPkValue());

			DynamicObject newMaterial = (DynamicObject) cloneUtils.clone(tempMaterial.getDataEntityType(),
					tempMaterial);

			// The clone is its own master: id and masterid both get the fresh id for this row.
			newMaterial.set("id", ids[i]);
			newMaterial.set("masterid", ids[i]);
			// The code rule is evaluated against the template material, not the clone, in the
			// current login org.
			code = CodeRuleServiceHelper.getNumber("bd_material", tempMaterial,
					RequestContext.get().getLoginOrg());
			// A number produced by the code rule takes precedence over the applied number. On this
			// branch the uniqueness check is only against saved materials, and the numbers set is
			// neither consulted nor updated.
			if (!StringUtils.isEmpty(code)) {
				DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
						new QFilter[] { new QFilter("number", "=", code), new QFilter("createorg", "=",
								newMaterial.getDynamicObject("createorg").getPkValue()) });
				if (material != null) {
					throw new KDBizException(
							String.format(
									ResManager.loadKDString("%1$s物料编码已存在，请修改。",
											"TemplateMaterialHelper_0", "bd-master-business", new Object[0]),
									new Object[] { code }));
				}
				newMaterial.set("number", code);
				numberMap.put(materialDatas.get(i).getString("id"), code);
			} else {
				// When the code rule produces no number, the row's applynumber is used. It must be
				// unused both among saved materials of that create org and among earlier rows of
				// this bill. For example, with two rows applying "M-01", the first passes and the
				// second finds "M-01" in numbers and throws.
				number = materialDatas.get(i).getString("applynumber");
				DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
						new QFilter[] { new QFilter("number", "=", number), new QFilter("createorg", "=",
								newMaterial.getDynamicObject("createorg").getPkValue()) });

				if ((numbers.contains(number)) || (material != null)) {
					throw new KDBizException(
							String.format(
									ResManager.loadKDString("%1$s物料编码已存在，请修改。",
											"TemplateMaterialHelper_0", "bd-master-business", new Object[0]),
									new Object[] { number }));
				}
				// The number is recorded only after both checks pass, so a rejected row leaves the
				// set unchanged.
				numbers.add(number);
				newMaterial.set("number", number);
				numberMap.put(materialDatas.get(i).getString("id"),
						materialDatas.get(i).getString("applynumber"));
			}

			// Only st_ properties that the template has and the configuration maps are touched.
			// TRUE keeps the template value and FALSE copies the bill row's value of the same
			// property name; unmapped st_ properties stay as cloned.
			if ((propertys != null) && (propertys.size() > 0)) {
				for (String property : propertys) {
					if (map.containsKey(property)) {
						if (map.get(property)) {
							newMaterial.set(property, tempMaterial.get(property));
						} else {
							newMaterial.set(property, materialDatas.get(i).get(property));
						}
					}
				}
			}

			// The name always comes from the bill row's materialname and replaces the template's
			// name.
			newMaterial.set("name", materialDatas.get(i).get("materialname"));

			// modelnum is replaced only when the row's value in the current locale is non-empty;
			// otherwise the template's model stays on the clone.
			if (!StringUtils.isEmpty(materialDatas.get(i).getLocaleString("modelnum").getLocaleValue())) {
				newMaterial.set("modelnum", materialDatas.get(i).get("modelnum"));
			}

			newMaterial.set("oldnumber", null);
			setPublicAttribute(proposer, newMaterial);
			// Nulling the standard properties runs after the st_ overrides and the name and model,
			// so it also clears any of those that appear in the standard set.
			if (standardproperties.size() > 0) {
				for (String prop : standardproperties) {
					newMaterial.set(prop, null);
				}
			}
			materialRs.add(newMaterial);
			// materialDynsMap is updated before the dependent-record calls below, which look the
			// new material up by template id. When two rows share a template, each row's
			// dependents still attach to that row's own clone, because the entry is replaced
			// before they run.
			materialPksList.add(new MaterialValueVo(tempMaterial.getString("id"), ids[i]));
			materialDynsMap.put(tempMaterial.getString("id"), newMaterial);
			materialPks.add(tempMaterial.getString("id"));

			// Units and group details have no allocation step; they are only cloned, pointed at
			// the new material and collected.
			newMultimeasureUnitData(tempMultimeasureunit, tempMaterial, multimeasureunitRes, cloneUtils,
					multunitqueryMap, newMaterial);
			newMaterialgroupDetail(tempMaterialgroupdetail, tempMaterial, materialgroupdetailRes, cloneUtils,
					groupdetailqueryMap, newMaterial);

			// Each per-domain call clones this template's records, may insert use-registration
			// copies straight away, and returns the shared org list for its domain.
			materialinventoryinfoOrgList = newMaterialinventoryinfoData(materialinventoryinfo, materialDynsMap,
					tempMaterial, materialinventoryinfoRes, cloneUtils, materialinventoryinfoQueryMap, proposer,
					materialinventoryinfoUseOrgIds);

			materialsalinfoOrgList = newMaterialsalinfoData(materialsalinfo, materialDynsMap, tempMaterial,
					materialsalinfoRes, cloneUtils, materialsalinfoQueryMap, proposer, materialsalinfoUseOrgIds);

			materialpurchaseinfoOrgList = newMaterialpurchaseinfoData(materialpurchaseinfo, materialDynsMap,
					tempMaterial, materialpurchaseinfoRes, cloneUtils, materialpurchaseinfoQueryMap, proposer,
					materialpurchaseinfoUseOrgIds);

			materialmftinfoOrgList = newMaterialmftinfoData(materialmftinfo, materialDynsMap, tempMaterial,
					materialmftinfoRes, cloneUtils, materialmftinfoQueryMap, proposer, materialmftinfoUseOrgIds);

			inspectcfgInfoOrgList = newInspectcfgInfoData(inspectcfgInfo, materialDynsMap, tempMaterial,
					inspectcfgInfoRes, cloneUtils, inspectcfgInfoQueryMap, proposer, inspectcfgInfoUseOrgIds);

			materialcalinfoOrgList = newMaterialcalInfoData(materialcalinfo, materialDynsMap, tempMaterial,
					materialcalinfoRes, cloneUtils, materialcalinfoQueryMap, proposer, materialcalinfoUseOrgIds);
			materialplaninfoOrgList = newMaterialplaninfoData(materialplaninfo, materialDynsMap, tempMaterial,
					materialplaninfoRes, cloneUtils, materialplaninfoQueryMap, proposer, materialplaninfoUseOrgIds);
		}

		try {
			// The material use-registration copies are inserted before the materials themselves
			// are saved, using every template and clone pair gathered in the loop.
			List<Long> orgList = generateMaterialAllocationData(materialPks, materialPksList);
			if (materialRs.size() > 0) {
				// Control-strategy fields are filled on the clones just before they are saved.
				BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_material", materialRs);

				SaveServiceHelper.save(materialRs
						.toArray(new DynamicObject[materialRs.size()]));
				BaseDataServiceHelper.baseDataAddnewHandler(
						materialRs.toArray(new DynamicObject[materialRs.size()]));

				// The use range is refreshed only for the orgs that the allocation step collected,
				// and only when there are any.
				if ((orgList != null) && (orgList.size() > 0)) {
					BaseDataServiceHelper.refreshBaseDataUseRange("bd_material", orgList);
				}
			}
		} catch (Exception e) {
			log.error("materialallocationdata fail:" + new Throwable(e));
			throw new KDBizException("materialallocationdata fail:" + e.getMessage());
		}
		// Units and group details are saved directly, without a control-strategy fill or a save
		// operation.
		if (multimeasureunitRes.size() > 0) {
			SaveServiceHelper.save(multimeasureunitRes
					.toArray(new DynamicObject[multimeasureunitRes.size()]));
		}
		if (materialgroupdetailRes.size() > 0) {
			SaveServiceHelper.save(materialgroupdetailRes
					.toArray(new DynamicObject[materialgroupdetailRes.size()]));
		}
		// Each per-domain block follows the same order: fill control-strategy fields, run the
		// "save" operation, stop with an exception on failure, run the add-new handler, then
		// refresh the use range. The blocks run in a fixed order, and a failing save stops every
		// later domain.
		if (materialinventoryinfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_materialinventoryinfo",
					materialinventoryinfoRes);

			OperateOption option = OperateOption.create();
			// The "ishasright" variable is passed to the save operation as the string "true".
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "bd_materialinventoryinfo",
					materialinventoryinfoRes
							.toArray(new DynamicObject[materialinventoryinfoRes.size()]),
					option);

			log.info("save materialinventoryinfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save materialinventoryinfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(materialinventoryinfoRes
					.toArray(new DynamicObject[materialinventoryinfoRes.size()]));

			// This list is the accumulator shared by all rows of the bill, so one refresh covers
			// the orgs collected for every row.
			if (materialinventoryinfoOrgList.size() > 0) {
				log.info("materialinventoryinfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialinventoryinfo",
						materialinventoryinfoOrgList);
			}
		}
		// Sales records saved and registered in the same steps as the inventory records.
		if (materialsalinfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_materialsalinfo", materialsalinfoRes);

			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "bd_materialsalinfo",
					materialsalinfoRes
							.toArray(new DynamicObject[materialsalinfoRes.size()]),
					option);

			log.info("save materialsalinfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save materialsalinfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(materialsalinfoRes
					.toArray(new DynamicObject[materialsalinfoRes.size()]));

			if (materialsalinfoOrgList.size() > 0) {
				log.info("materialsalinfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialsalinfo", materialsalinfoOrgList);
			}
		}
		// Purchase records go through the same fill, save, handler and refresh steps.
		if (materialpurchaseinfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_materialpurchaseinfo",
					materialpurchaseinfoRes);

			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "bd_materialpurchaseinfo",
					materialpurchaseinfoRes
							.toArray(new DynamicObject[materialpurchaseinfoRes.size()]),
					option);

			log.info("save materialpurchaseinfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save materialpurchaseinfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(materialpurchaseinfoRes
					.toArray(new DynamicObject[materialpurchaseinfoRes.size()]));

			if (materialpurchaseinfoOrgList.size() > 0) {
				log.info("materialpurchaseinfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialpurchaseinfo",
						materialpurchaseinfoOrgList);
			}
		}
		// Manufacturing records follow the same sequence.
		if (materialmftinfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_materialmftinfo", materialmftinfoRes);

			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "bd_materialmftinfo",
					materialmftinfoRes
							.toArray(new DynamicObject[materialmftinfoRes.size()]),
					option);

			log.info("save materialmftinfoinfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save materialmftinfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(materialmftinfoRes
					.toArray(new DynamicObject[materialmftinfoRes.size()]));

			if (materialmftinfoOrgList.size() > 0) {
				log.info("materialmftinfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialmftinfo", materialmftinfoOrgList);
			}
		}
		// Inspection configuration records follow the same sequence under bd_inspect_cfg.
		if (inspectcfgInfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_inspect_cfg", inspectcfgInfoRes);

			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "bd_inspect_cfg",
					inspectcfgInfoRes.toArray(new DynamicObject[inspectcfgInfoRes.size()]),
					option);

			log.info("save inspectcfgInfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save inspectcfgInfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(inspectcfgInfoRes
					.toArray(new DynamicObject[inspectcfgInfoRes.size()]));

			if (inspectcfgInfoOrgList.size() > 0) {
				log.info("inspectcfgInfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("bd_inspect_cfg", inspectcfgInfoOrgList);
			}
		}
		// Records of bd_materialcalinfo follow the same sequence.
		if (materialcalinfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("bd_materialcalinfo", materialcalinfoRes);

			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "bd_materialcalinfo",
					materialcalinfoRes
							.toArray(new DynamicObject[materialcalinfoRes.size()]),
					option);

			log.info("save materialcalinfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save materialcalinfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(materialcalinfoRes
					.toArray(new DynamicObject[materialcalinfoRes.size()]));

			if (materialcalinfoOrgList.size() > 0) {
				log.info("materialcalinfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialcalinfo", materialcalinfoOrgList);
			}
		}
		
		// Material plan records are saved last, through the same steps under mpdm_materialplan.
		if (materialplaninfoRes.size() > 0) {
			BaseDataServiceHelper.fillCtrlStrategyFieldAfterCopy("mpdm_materialplan", materialplaninfoRes);

			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			OperationResult opRs = OperationServiceHelper.executeOperate("save", "mpdm_materialplan",
					materialplaninfoRes
							.toArray(new DynamicObject[materialplaninfoRes.size()]),
					option);

			log.info("save materialplaninfo info:" + opRs.isSuccess() + opRs.getMessage());
			if (!opRs.isSuccess()) {
				throw new KDBizException("save materialplaninfo fail:" + opRs.getMessage());
			}
			BaseDataServiceHelper.baseDataAddnewHandler(materialplaninfoRes
					.toArray(new DynamicObject[materialplaninfoRes.size()]));

			if (materialplaninfoOrgList.size() > 0) {
				log.info("materialplaninfoUseOrgIds refreshBaseDataUseRange");
				BaseDataServiceHelper.refreshBaseDataUseRange("mpdm_materialplan", materialplaninfoOrgList);
			}
		}
	}

	/**
	 * Stamps the creation and modification times with the current time and sets both creator and
	 * modifier to a new bos_user object that carries only the proposer's id. Each timestamp is a
	 * separate Date, so the two can differ by a few milliseconds.
	 */
	private void setPublicAttribute(String proposer, DynamicObject object) {
		object.set("createtime", new Date());
		object.set("modifytime", new Date());
		DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
		user.set("id", proposer);
		object.set("creator", user);
		object.set("modifier", user);
	}

	/**
	 * Clones every material plan record of one template and attaches it to the clone registered in
	 * materialDynsMap for that template. Records whose strategy takes part in allocation get their
	 * registration rows copied at once. The passed org list is extended and returned, so callers
	 * can treat it as an accumulator.
	 */
	private List<Long> newMaterialplaninfoData(Map<Object, DynamicObject> materialplaninfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> materialplaninfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> materialplaninfoQueryMap, String proposer,
			List<Long> materialplaninfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject materialplaninfoObjDyn = null;
		List<String> materialplaninfoDynList = (List) materialplaninfoQueryMap.get(tempMaterial.getString("id"));
		Map<String, String> materialplaninfoMap;
		if ((materialplaninfoDynList != null) && (materialplaninfoDynList.size() > 0)) {
			materialplaninfoMap = new HashMap(materialplaninfoDynList.size());
			Set<String> materialplaninfoPks = new HashSet(materialplaninfoDynList.size());
			// One new id per record, consumed in list order through the counter, which advances on
			// both branches below.
			long[] materialplanPks = DB.genLongIds("T_MPDM_MATERIALPLAN",
					materialplaninfoDynList.size());
			int materialplaninfoCount = 0;

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("mpdm_materialplan");

			for (String materialplan : materialplaninfoDynList) {
				// The record id is a string from the grouping map and is converted back to Long to
				// look up the loaded record.
				DynamicObject materialplaninfoObj = materialplaninfo.get(Long.valueOf(materialplan));

				materialplaninfoObjDyn = (DynamicObject) cloneUtils
						.clone(materialplaninfoObj.getDataEntityType(), materialplaninfoObj);

				// masterid is set to the new material object found under the template id, which is
				// why the caller must register the clone in materialDynsMap first.
				materialplaninfoObjDyn.set("masterid", materialDynsMap
						.get(materialplaninfoObj.getDynamicObject("masterid").getString("id")));

				materialplaninfoObjDyn.set("id", materialplanPks[materialplaninfoCount]);
				// When the entity names its master id property differently, that property is set
				// to the record's own new id as well.
				if (!"masterid".equals(masterIdPropName)) {
					materialplaninfoObjDyn.set(masterIdPropName,
							materialplanPks[materialplaninfoCount]);
				}
				setPublicAttribute(proposer, materialplaninfoObjDyn);
				materialplaninfoRes.add(materialplaninfoObjDyn);
				ctrlstrategy = materialplaninfoObj.getString("ctrlstrategy");

				// For strategies "5" and "7" the clone is still collected and later saved, but
				// only the counter advances and no registration copy is made. Other strategies map
				// the template id to the new record id. Because the key is the template id, a
				// later record of the same template replaces an earlier one: records with
				// strategies "5" and "2" get ids n0 and n1, and only template to n1 is kept.
				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					materialplaninfoCount++;
				} else {
					materialplaninfoPks
							.add(materialplaninfoObj.getDynamicObject("masterid").getString("id"));
					materialplaninfoMap.put(
							materialplaninfoObj.getDynamicObject("masterid").getString("id"),
							String.valueOf(materialplanPks[(materialplaninfoCount++)]));
				}
			}

			// Allocation runs only when at least one record took the mapping branch. Its org ids
			// are appended to the shared list, which is returned whether or not anything was
			// added.
			if ((materialplaninfoPks.size() > 0) && (materialplaninfoMap.size() > 0)) {
				try {
					materialplaninfoUseOrgIds.addAll(generateMaterialplaninfoAllocationData(materialplaninfoPks,
							materialplaninfoMap));
				} catch (Exception e) {
					log.error("generateInspectcfgAllocationData fail:" + new Throwable(e));
					throw new KDBizException("generateMaterialplaninfoAllocationData fail:" + e.getMessage());
				}
			}
		}
		return materialplaninfoUseOrgIds;
	}

	/**
	 * Same cloning and allocation pattern as for material plans, applied to the records loaded as
	 * bd_materialcalinfo, with ids from their own sequence.
	 */
	private List<Long> newMaterialcalInfoData(Map<Object, DynamicObject> materialcalinfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> materialcalinfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> materialcalinfoQueryMap, String proposer,
			List<Long> materialcalinfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject materialcalinfoObjDyn = null;
		List<String> materialcalinfoDynList = (List) materialcalinfoQueryMap.get(tempMaterial.getString("id"));
		Map<String, String> materialcalinfoMap;
		if ((materialcalinfoDynList != null) && (materialcalinfoDynList.size() > 0)) {
			materialcalinfoMap = new HashMap(materialcalinfoDynList.size());
			Set<String> materialcalinfoPks = new HashSet(materialcalinfoDynList.size());
			long[] materialcalPks = DB.genLongIds("T_BD_MATERIALCALINFO", materialcalinfoDynList.size());
			int materialcalinfoCount = 0;

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialcalinfo");

			for (String materialcal : materialcalinfoDynList) {
				DynamicObject materialcalinfoObj = materialcalinfo
						.get(Long.valueOf(materialcal));

				materialcalinfoObjDyn = (DynamicObject) cloneUtils
						.clone(materialcalinfoObj.getDataEntityType(), materialcalinfoObj);

				// Attaches the clone to the new material created from the same template.
				materialcalinfoObjDyn.set("masterid", materialDynsMap
						.get(materialcalinfoObj.getDynamicObject("masterid").getString("id")));

				materialcalinfoObjDyn.set("id", materialcalPks[materialcalinfoCount]);
				if (!"masterid".equals(masterIdPropName)) {
					materialcalinfoObjDyn.set(masterIdPropName,
							materialcalPks[materialcalinfoCount]);
				}
				setPublicAttribute(proposer, materialcalinfoObjDyn);
				materialcalinfoRes.add(materialcalinfoObjDyn);
				ctrlstrategy = materialcalinfoObj.getString("ctrlstrategy");

				// Strategies "5" and "7" skip allocation; other records map template id to new
				// record id, and later ones overwrite earlier ones.
				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					materialcalinfoCount++;
				} else {
					materialcalinfoPks.add(materialcalinfoObj.getDynamicObject("masterid").getString("id"));
					materialcalinfoMap.put(
							materialcalinfoObj.getDynamicObject("masterid").getString("id"),
							String.valueOf(materialcalPks[(materialcalinfoCount++)]));
				}
			}

			// The allocation result is appended to the accumulator shared across the bill's rows.
			if ((materialcalinfoPks.size() > 0) && (materialcalinfoMap.size() > 0)) {
				try {
					materialcalinfoUseOrgIds.addAll(generateMaterialcalinfoAllocationData(materialcalinfoPks,
							materialcalinfoMap));
				} catch (Exception e) {
					log.error("generateMaterialcalinfoAllocationData fail:" + new Throwable(e));
					throw new KDBizException("generateMaterialcalinfoAllocationData fail:" + e.getMessage());
				}
			}
		}
		return materialcalinfoUseOrgIds;
	}

	/**
	 * Same pattern for inspection configuration records: clone, attach to the new material, assign
	 * a fresh id, then copy registration rows for records outside strategies "5" and "7".
	 */
	private List<Long> newInspectcfgInfoData(Map<Object, DynamicObject> inspectcfgInfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> inspectcfgInfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> inspectcfgInfoQueryMap, String proposer,
			List<Long> inspectcfgInfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject inspectcfgObjDyn = null;
		List<String> inspectcfgInfoDynList = (List) inspectcfgInfoQueryMap.get(tempMaterial.getString("id"));
		Map<String, String> inspectcfgInfoMap;
		if ((inspectcfgInfoDynList != null) && (inspectcfgInfoDynList.size() > 0)) {
			inspectcfgInfoMap = new HashMap(inspectcfgInfoDynList.size());
			Set<String> inspectcfgInfoPks = new HashSet(inspectcfgInfoDynList.size());
			long[] inspectcfgPks = DB.genLongIds("T_BD_INSPECT_CFG", inspectcfgInfoDynList.size());
			int inspectcfgInfoCount = 0;

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_inspect_cfg");

			for (String inspectcfg : inspectcfgInfoDynList) {
				DynamicObject inspectcfgObj = inspectcfgInfo.get(Long.valueOf(inspectcfg));

				inspectcfgObjDyn = (DynamicObject) cloneUtils.clone(inspectcfgObj.getDataEntityType(),
						inspectcfgObj);

				inspectcfgObjDyn.set("masterid", materialDynsMap
						.get(inspectcfgObj.getDynamicObject("masterid").getString("id")));

				// Ids come from the inspection configuration sequence, one per record in list
				// order.
				inspectcfgObjDyn.set("id", inspectcfgPks[inspectcfgInfoCount]);
				if (!"masterid".equals(masterIdPropName)) {
					inspectcfgObjDyn.set(masterIdPropName,
							inspectcfgPks[inspectcfgInfoCount]);
				}
				setPublicAttribute(proposer, inspectcfgObjDyn);
				inspectcfgInfoRes.add(inspectcfgObjDyn);
				ctrlstrategy = inspectcfgObj.getString("ctrlstrategy");

				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					inspectcfgInfoCount++;
				} else {
					inspectcfgInfoPks.add(inspectcfgObj.getDynamicObject("masterid").getString("id"));
					inspectcfgInfoMap.put(
							inspectcfgObj.getDynamicObject("masterid").getString("id"),
							String.valueOf(inspectcfgPks[(inspectcfgInfoCount++)]));
				}
			}

			// Registration copies are made only when some record took the mapping branch.
			if ((inspectcfgInfoPks.size() > 0) && (inspectcfgInfoMap.size() > 0)) {
				try {
					inspectcfgInfoUseOrgIds.addAll(generateInspectcfgAllocationData(inspectcfgInfoPks,
							inspectcfgInfoMap));
				} catch (Exception e) {
					log.error("generateInspectcfgAllocationData fail:" + new Throwable(e));
					throw new KDBizException("generateInspectcfgAllocationData fail:" + e.getMessage());
				}
			}
		}
		return inspectcfgInfoUseOrgIds;
	}

	/**
	 * Same pattern for manufacturing records, with ids from the manufacturing sequence.
	 */
	private List<Long> newMaterialmftinfoData(Map<Object, DynamicObject> materialmftinfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> materialmftinfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> materialmftinfoQueryMap, String proposer,
			List<Long> materialmftinfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject materialmftinfoObjDyn = null;
		List<String> materialmftinfoDynList = (List) materialmftinfoQueryMap.get(tempMaterial.getString("id"));
		Map<String, String> materialmftinfoMap;
		if ((materialmftinfoDynList != null) && (materialmftinfoDynList.size() > 0)) {
			materialmftinfoMap = new HashMap(materialmftinfoDynList.size());
			Set<String> materialmftinfoPks = new HashSet(materialmftinfoDynList.size());
			long[] materialmftPks = DB.genLongIds("T_BD_MATERIALMFTINFO",
					materialmftinfoDynList.size());
			int materialmftinfoCount = 0;

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialmftinfo");

			for (String materialmft : materialmftinfoDynList) {
				DynamicObject materialmftinfoObj = materialmftinfo
						.get(Long.valueOf(materialmft));

				materialmftinfoObjDyn = (DynamicObject) cloneUtils
						.clone(materialmftinfoObj.getDataEntityType(), materialmftinfoObj);

				materialmftinfoObjDyn.set("masterid", materialDynsMap
						.get(materialmftinfoObj.getDynamicObject("masterid").getString("id")));

				materialmftinfoObjDyn.set("id", materialmftPks[materialmftinfoCount]);
				if (!"masterid".equals(masterIdPropName)) {
					materialmftinfoObjDyn.set(masterIdPropName,
							materialmftPks[materialmftinfoCount]);
				}
				setPublicAttribute(proposer, materialmftinfoObjDyn);
				materialmftinfoRes.add(materialmftinfoObjDyn);
				ctrlstrategy = materialmftinfoObj.getString("ctrlstrategy");

				// Only the counter moves for strategies "5" and "7"; the others record template id
				// to new id for the allocation step.
				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					materialmftinfoCount++;
				} else {
					materialmftinfoPks
							.add(materialmftinfoObj.getDynamicObject("masterid").getString("id"));
					materialmftinfoMap.put(
							materialmftinfoObj.getDynamicObject("masterid").getString("id"),
							String.valueOf(materialmftPks[(materialmftinfoCount++)]));
				}
			}

			if ((materialmftinfoPks.size() > 0) && (materialmftinfoMap.size() > 0)) {
				try {
					materialmftinfoUseOrgIds.addAll(generateMaterialmftinfoAllocationData(materialmftinfoPks,
							materialmftinfoMap));
				} catch (Exception e) {
					log.error("generateMaterialmftinfoAllocationData fail:" + new Throwable(e));
					throw new KDBizException("generateMaterialmftinfoAllocationData fail:" + e.getMessage());
				}
			}
		}
		return materialmftinfoUseOrgIds;
	}

	/**
	 * Same pattern for purchase records: each is cloned, attached to the new material, given a
	 * fresh id and stamped with the proposer.
	 */
	private List<Long> newMaterialpurchaseinfoData(Map<Object, DynamicObject> materialpurchaseinfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> materialpurchaseinfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> materialpurchaseinfoQueryMap, String proposer,
			List<Long> materialpurchaseinfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject materialpurchaseinfoDyn = null;
		List<String> materialpurchaseinfoDynList = (List) materialpurchaseinfoQueryMap
				.get(tempMaterial.getString("id"));
		Map<String, String> materialpurchaseMap;
		if ((materialpurchaseinfoDynList != null) && (materialpurchaseinfoDynList.size() > 0)) {
			materialpurchaseMap = new HashMap(materialpurchaseinfoDynList.size());
			Set<String> materialpurchaseinfoPks = new HashSet(materialpurchaseinfoDynList.size());
			long[] materialpurchasePks = DB.genLongIds("T_BD_MATERIALPURINFO",
					materialpurchaseinfoDynList.size());
			int materialpurchaseCount = 0;

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialpurchaseinfo");

			for (String materialpurchase : materialpurchaseinfoDynList) {
				DynamicObject purchaseObj = materialpurchaseinfo
						.get(Long.valueOf(materialpurchase));

				materialpurchaseinfoDyn = (DynamicObject) cloneUtils
						.clone(purchaseObj.getDataEntityType(), purchaseObj);

				materialpurchaseinfoDyn.set("masterid",
						materialDynsMap.get(purchaseObj.getDynamicObject("masterid").getString("id")));

				materialpurchaseinfoDyn.set("id", materialpurchasePks[materialpurchaseCount]);
				if (!"masterid".equals(masterIdPropName)) {
					materialpurchaseinfoDyn.set(masterIdPropName,
							materialpurchasePks[materialpurchaseCount]);
				}
				setPublicAttribute(proposer, materialpurchaseinfoDyn);
				materialpurchaseinfoRes.add(materialpurchaseinfoDyn);
				ctrlstrategy = purchaseObj.getString("ctrlstrategy");

				// Strategies "5" and "7" are excluded from the registration copy; the clone itself
				// is still collected for saving.
				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					materialpurchaseCount++;
				} else {
					materialpurchaseinfoPks
							.add(purchaseObj.getDynamicObject("masterid").getString("id"));
					materialpurchaseMap.put(
							purchaseObj.getDynamicObject("masterid").getString("id"), String
									.valueOf(materialpurchasePks[(materialpurchaseCount++)]));
				}
			}

			if ((materialpurchaseinfoPks.size() > 0) && (materialpurchaseMap.size() > 0)) {
				try {
					materialpurchaseinfoUseOrgIds.addAll(generateMaterialpurchaseAllocationData(
							materialpurchaseinfoPks, materialpurchaseMap));
				} catch (Exception e) {
					log.error("materialpurchaseinfoallocationdata fail:" + new Throwable(e));
					throw new KDBizException("generateMaterialpurchaseAllocationData fail:" + e.getMessage());
				}
			}
		}
		return materialpurchaseinfoUseOrgIds;
	}

	/**
	 * Same pattern for sales records; here the id block is generated after the counter is set up,
	 * which makes no difference to the ids assigned.
	 */
	private List<Long> newMaterialsalinfoData(Map<Object, DynamicObject> materialsalinfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> materialsalinfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> materialsalinfoQueryMap, String proposer,
			List<Long> materialsalinfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject materialsalinfoDyn = null;
		List<String> materialsalinfoDynList = (List) materialsalinfoQueryMap.get(tempMaterial.getString("id"));
		Map<String, String> materialsalMap;
		if ((materialsalinfoDynList != null) && (materialsalinfoDynList.size() > 0)) {
			materialsalMap = new HashMap(materialsalinfoDynList.size());
			Set<String> materialsalinfoPks = new HashSet(materialsalinfoDynList.size());
			int materialsalCount = 0;
			long[] materialsalPks = DB.genLongIds("T_BD_MATERIALSALINFO",
					materialsalinfoDynList.size());

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialsalinfo");

			for (String saleInfo : materialsalinfoDynList) {
				DynamicObject saleInfoObj = materialsalinfo.get(Long.valueOf(saleInfo));

				materialsalinfoDyn = (DynamicObject) cloneUtils.clone(saleInfoObj.getDataEntityType(),
						saleInfoObj);

				materialsalinfoDyn.set("masterid",
						materialDynsMap.get(saleInfoObj.getDynamicObject("masterid").getString("id")));

				materialsalinfoDyn.set("id", materialsalPks[materialsalCount]);
				if (!"masterid".equals(masterIdPropName)) {
					materialsalinfoDyn.set(masterIdPropName, materialsalPks[materialsalCount]);
				}
				setPublicAttribute(proposer, materialsalinfoDyn);
				materialsalinfoRes.add(materialsalinfoDyn);
				ctrlstrategy = saleInfoObj.getString("ctrlstrategy");

				// Records outside strategies "5" and "7" are collected for the registration copy
				// under their template id.
				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					materialsalCount++;
				} else {
					materialsalinfoPks.add(saleInfoObj.getDynamicObject("masterid").getString("id"));
					materialsalMap.put(saleInfoObj.getDynamicObject("masterid").getString("id"),
							String.valueOf(materialsalPks[(materialsalCount++)]));
				}
			}

			if ((materialsalinfoPks.size() > 0) && (materialsalMap.size() > 0)) {
				try {
					materialsalinfoUseOrgIds.addAll(generateMaterialsalAllocationData(materialsalinfoPks,
							materialsalMap));
				} catch (Exception e) {
					log.error("materialsalinfoallocationdata fail:" + new Throwable(e));
					throw new KDBizException("generateMaterialsalAllocationData fail:" + e.getMessage());
				}
			}
		}
		return materialsalinfoUseOrgIds;
	}

	/**
	 * Same pattern for inventory records, with ids from the inventory sequence.
	 */
	private List<Long> newMaterialinventoryinfoData(Map<Object, DynamicObject> materialinventoryinfo,
			Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
			List<DynamicObject> materialinventoryinfoRes, CloneUtils cloneUtils,
			Map<String, List<String>> materialinventoryinfoQueryMap, String proposer,
			List<Long> materialinventoryinfoUseOrgIds) {
		String ctrlstrategy = null;
		DynamicObject materialinventoryinfoDyn = null;
		List<String> materialinventoryinfoDynList = (List) materialinventoryinfoQueryMap
				.get(tempMaterial.getString("id"));
		Map<String, String> materialinventoryMap;
		if ((materialinventoryinfoDynList != null) && (materialinventoryinfoDynList.size() > 0)) {
			materialinventoryMap = new HashMap(materialinventoryinfoDynList.size());
			Set<String> materialinventoryinfoPks = new HashSet(materialinventoryinfoDynList.size());
			long[] materialinventoryPks = DB.genLongIds("T_BD_MATERIALINVINFO",
					materialinventoryinfoDynList.size());
			int materialinventoryCount = 0;

			String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialinventoryinfo");

			for (String inventory : materialinventoryinfoDynList) {
				DynamicObject inventoryObj = materialinventoryinfo.get(Long.valueOf(inventory));

				materialinventoryinfoDyn = (DynamicObject) cloneUtils
						.clone(inventoryObj.getDataEntityType(), inventoryObj);

				materialinventoryinfoDyn.set("masterid", materialDynsMap
						.get(inventoryObj.getDynamicObject("masterid").getString("id")));

				materialinventoryinfoDyn.set("id", materialinventoryPks[materialinventoryCount]);
				if (!"masterid".equals(masterIdPropName)) {
					materialinventoryinfoDyn.set(masterIdPropName,
							materialinventoryPks[materialinventoryCount]);
				}
				setPublicAttribute(proposer, materialinventoryinfoDyn);
				materialinventoryinfoRes.add(materialinventoryinfoDyn);
				ctrlstrategy = inventoryObj.getString("ctrlstrategy");

				// The counter advances once per record on either branch, so record k always
				// receives the k-th generated id.
				if (("5".equals(ctrlstrategy)) || ("7".equals(ctrlstrategy))) {
					materialinventoryCount++;
				} else {
					materialinventoryinfoPks
							.add(inventoryObj.getDynamicObject("masterid").getString("id"));
					materialinventoryMap.put(
							inventoryObj.getDynamicObject("masterid").getString("id"), String
									.valueOf(materialinventoryPks[(materialinventoryCount++)]));
				}
			}

			// Inventory registration copies are inserted right away, before the inventory clones
			// themselves are saved by the caller.
			if ((materialinventoryinfoPks.size() > 0) && (materialinventoryMap.size() > 0)) {
				try {
					materialinventoryinfoUseOrgIds.addAll(generateMatlinventoryAllocationData(
							materialinventoryinfoPks, materialinventoryMap));
				} catch (Exception e) {
					log.error("matlinventoryallocationdata fail:" + new Throwable(e));
					throw new KDBizException("generateMatlinventoryAllocationData fail:" + e.getMessage());
				}
			}
		}
		return materialinventoryinfoUseOrgIds;
	}

	/**
	 * Clones every group detail of the template and points its material field at the new material.
	 * No id is assigned here, and no registration rows are involved.
	 */
	private void newMaterialgroupDetail(Map<Object, DynamicObject> tempMaterialgroupdetail,
			DynamicObject tempMaterial, List<DynamicObject> materialgroupdetailRes, CloneUtils cloneUtils,
			Map<String, List<String>> groupdetailqueryMap, DynamicObject material) {
		DynamicObject materialgroupdetail = null;
		List<String> materialgroupList = (List) groupdetailqueryMap.get(tempMaterial.getString("id"));

		if ((materialgroupList != null) && (materialgroupList.size() > 0)) {
			for (String materialgroup : materialgroupList) {
				DynamicObject materialgroupObj = tempMaterialgroupdetail
						.get(Long.valueOf(materialgroup));

				materialgroupdetail = (DynamicObject) cloneUtils.clone(materialgroupObj.getDataEntityType(),
						materialgroupObj);

				materialgroupdetail.set("material", material);
				materialgroupdetailRes.add(materialgroupdetail);
			}
		}
	}

	/**
	 * Clones every measure-unit record of the template and points its materialid at the new
	 * material; as with group details, no id is assigned here.
	 */
	private void newMultimeasureUnitData(Map<Object, DynamicObject> tempMultimeasureunit,
			DynamicObject tempMaterial, List<DynamicObject> multimeasureunitRes, CloneUtils cloneUtils,
			Map<String, List<String>> multunitqueryMap, DynamicObject material) {
		DynamicObject multimeasureunit = null;
		List<String> multunitList = (List) multunitqueryMap.get(tempMaterial.getString("id"));

		if ((multunitList != null) && (multunitList.size() > 0)) {
			for (String mults : multunitList) {
				DynamicObject multimeasureunitObj = tempMultimeasureunit.get(Long.valueOf(mults));

				multimeasureunit = (DynamicObject) cloneUtils.clone(multimeasureunitObj.getDataEntityType(),
						multimeasureunitObj);

				multimeasureunit.set("materialid", material);
				multimeasureunitRes.add(multimeasureunit);
			}
		}
	}

	/**
	 * Reads the purchase use-registration rows of the given templates and batch-inserts copies for
	 * the new record ids in materialpurchaseMap. Returns the collected org ids, or null when the
	 * template set is empty; callers only call it with a non-empty set.
	 */
	private List<Long> generateMaterialpurchaseAllocationData(Set<String> materialpurchaseinfoPks,
			Map<String, String> materialpurchaseMap) {
		StringBuffer materialpurchaseinfoSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialpurchaseinfoSb
				.append(MATERIALPURINFO_SQL);
		if (materialpurchaseinfoPks.size() > 0) {
			useOrgIds = new ArrayList(materialpurchaseinfoPks.size());
			DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialpurchaseAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialpurchaseinfoPks, materialpurchaseinfoSb),
					null);

			// The data set and the still-empty useOrgIds list are handed over together; whatever
			// the util adds to that list is what the caller appends to its org accumulator.
			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialpurchaseMap, ds,
					useOrgIds);
			// The data set is closed once it has been turned into insert parameters, before the
			// insert transaction opens.
			ds.close();

			if ((insertParams != null) && (insertParams.size() > 0)) {
				// The batch insert runs in a new transaction of its own, separate from any
				// transaction the caller is in.
				TXHandle tx = TX.requiresNew("generateMaterialpurchaseAllocationData");
				// The error is recorded before rethrowing so that a failing close of the
				// transaction is attached as suppressed rather than replacing it.
				Throwable primaryError = null;
				try {
					DB.executeBatch(DBRoute.basedata,
							TemplateMaterialUtil.getMaterialpurinfoAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}

	/**
	 * Same steps as the purchase allocation, over the sales registration table and the sales
	 * insert statement.
	 */
	private List<Long> generateMaterialsalAllocationData(Set<String> materialsalinfoPks,
			Map<String, String> materialsalMap) {
		StringBuffer materialsalinfoSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialsalinfoSb
				.append(MATERIALSALINFO_SQL);
		if (materialsalinfoPks.size() > 0) {
			useOrgIds = new ArrayList(materialsalinfoPks.size());
			DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialsalAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialsalinfoPks, materialsalinfoSb), null);

			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialsalMap, ds, useOrgIds);
			ds.close();

			if ((insertParams != null) && (insertParams.size() > 0)) {
				TXHandle tx = TX.requiresNew("generateMaterialsalAllocationData");
				Throwable primaryError = null;
				try {
					DB.executeBatch(DBRoute.basedata,
							TemplateMaterialUtil.getMaterialsalinfoAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}

	/**
	 * Same steps over the inventory registration table and the inventory insert statement.
	 */
	private List<Long> generateMatlinventoryAllocationData(Set<String> materialinventoryinfoPks,
			Map<String, String> materialinventoryMap) {
		StringBuffer materialinventoryinfoSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialinventoryinfoSb
				.append(MATLINVENTORYINFO_SQL);
		if (materialinventoryinfoPks.size() > 0) {
			useOrgIds = new ArrayList(materialinventoryinfoPks.size());

			DataSet ds = DB.queryDataSet("generateAllocationData.generateMatlinventoryAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialinventoryinfoPks, materialinventoryinfoSb),
					null);

			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialinventoryMap, ds,
					useOrgIds);
			ds.close();

			if ((insertParams != null) && (insertParams.size() > 0)) {
				TXHandle tx = TX.requiresNew("generateMatlinventoryAllocationDatas");
				Throwable primaryError = null;
				try {
					DB.executeBatch(DBRoute.basedata,
							TemplateMaterialUtil.getMaterialinvinfoAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}

	/**
	 * Copies the materials' own use-registration rows. Unlike the other allocation methods, it
	 * builds insert parameters per template and clone pair rather than from a template-to-id map.
	 */
	private List<Long> generateMaterialAllocationData(Set<String> materialPks,
			List<MaterialValueVo> materialPksList) {
		StringBuffer materialSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialSb.append(
				MATERIAL_SQL);
		if (materialPks.size() > 0) {
			useOrgIds = new ArrayList(materialPks.size());

			DataSet ds = DB.queryDataSet("generateAllocationData.createMaterialData", DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialPks, materialSb), null);

			List<Object[]> insertParams = null;

			// Inserts only when there are clone pairs and the query returned at least one row;
			// otherwise the empty org list is returned.
			if ((materialPksList.size() > 0) && (ds.hasNext())) {
				insertParams = new ArrayList();

				for (MaterialValueVo materialValueVo : materialPksList) {
					// Each pair receives its own copy of the data set, so every pair can read the
					// full result; with three pairs the set is copied three times.
					List<Object[]> objects = TemplateMaterialUtil.getMarteriInsertCondition(materialValueVo,
							ds.copy(), useOrgIds);
					insertParams.addAll(objects);
				}

				if ((insertParams != null) && (insertParams.size() > 0)) {
					TXHandle tx = TX.requiresNew("generateMaterialAllocationData");
					Throwable primaryError = null;
					try {
						DB.executeBatch(DBRoute.basedata,
								TemplateMaterialUtil.getMaterialAllocationDataSql(), insertParams);
					} catch (Throwable error) {
						primaryError = error;
						throw error;
					} finally {
						if (tx != null) {
							if (primaryError != null) {
								try {
									tx.close();
								} catch (Throwable closeError) {
									primaryError.addSuppressed(closeError);
								}
							} else {
								tx.close();
							}
						}
					}
				}
			}
			// The data set is closed only after the batch insert finishes.
			ds.close();
		}
		return useOrgIds;
	}

	/**
	 * Same steps as the purchase allocation, over the inspection configuration registration table.
	 */
	private List<Long> generateInspectcfgAllocationData(Set<String> inspectcfgInfoPksPks,
			Map<String, String> inspectcfgInfoMap) {
		StringBuffer InspectcfgSb = new StringBuffer();
		List<Long> useOrgIds = null;
		InspectcfgSb
				.append(INSPECT_CFG_SQL);
		if (inspectcfgInfoPksPks.size() > 0) {
			useOrgIds = new ArrayList(inspectcfgInfoPksPks.size());

			DataSet ds = DB.queryDataSet("generateAllocationData.generateInspectcfgAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(inspectcfgInfoPksPks, InspectcfgSb), null);

			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(inspectcfgInfoMap, ds,
					useOrgIds);
			ds.close();
			if ((insertParams != null) && (insertParams.size() > 0)) {
				TXHandle tx = TX.requiresNew("generateInspectcfgAllocationData");
				Throwable primaryError = null;
				try {
					DB.executeBatch(DBRoute.basedata,
							TemplateMaterialUtil.getInspectcfgAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}

	/**
	 * Same steps over the manufacturing registration table.
	 */
	private List<Long> generateMaterialmftinfoAllocationData(Set<String> materialmftinfoPksPks,
			Map<String, String> materialmftinfoMap) {
		StringBuffer materialmftinfoSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialmftinfoSb
				.append(MATERIALMFTINFO_SQL);
		if (materialmftinfoPksPks.size() > 0) {
			useOrgIds = new ArrayList(materialmftinfoPksPks.size());

			DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialmftinfoAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialmftinfoPksPks, materialmftinfoSb), null);

			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialmftinfoMap, ds,
					useOrgIds);
			ds.close();
			if ((insertParams != null) && (insertParams.size() > 0)) {
				TXHandle tx = TX.requiresNew("generateMaterialmftinfoAllocationData");
				Throwable primaryError = null;
				try {
					DB.executeBatch(DBRoute.basedata,
							TemplateMaterialUtil.getMaterialmftinfoAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}

	/**
	 * Same steps over the registration table that MATERIALCALINFO_SQL reads.
	 */
	private List<Long> generateMaterialcalinfoAllocationData(Set<String> materialcalinfoPksPks,
			Map<String, String> materialcalinfoMap) {
		StringBuffer materialcalinfoSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialcalinfoSb
				.append(MATERIALCALINFO_SQL);
		if (materialcalinfoPksPks.size() > 0) {
			useOrgIds = new ArrayList(materialcalinfoPksPks.size());

			DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialcalinfoAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialcalinfoPksPks, materialcalinfoSb), null);

			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialcalinfoMap, ds,
					useOrgIds);
			ds.close();
			if ((insertParams != null) && (insertParams.size() > 0)) {
				TXHandle tx = TX.requiresNew("generateMaterialcalinfoAllocationData");
				Throwable primaryError = null;
				try {
					DB.executeBatch(DBRoute.basedata,
							TemplateMaterialUtil.getMaterialcalinfoAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}
	
	/**
	 * Same steps over the material plan registration table, whose prefix is written inline rather
	 * than kept as a constant.
	 */
	private List<Long> generateMaterialplaninfoAllocationData(Set<String> materialplaninfoPksPks,
			Map<String, String> materialplaninfoMap) {
		StringBuffer materialplaninfoSb = new StringBuffer();
		List<Long> useOrgIds = null;
		materialplaninfoSb
				.append("select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_mpdm_materialplanusereg where fdataid in(");
		if (materialplaninfoPksPks.size() > 0) {
			useOrgIds = new ArrayList(materialplaninfoPksPks.size());

			DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialplaninfoAllocationData",
					DBRoute.basedata,
					TemplateMaterialUtil.concatenateCondition(materialplaninfoPksPks, materialplaninfoSb), null);

			List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialplaninfoMap, ds,
					useOrgIds);
			ds.close();
			if ((insertParams != null) && (insertParams.size() > 0)) {
				TXHandle tx = TX.requiresNew("generateMaterialcalinfoAllocationData");
				Throwable primaryError = null;
				try {
					// The registration rows are read through the basedata route, but the batch
					// insert is executed through the route named "scm".
					DB.executeBatch(DBRoute.of("scm"),
							TemplateMaterialUtil.getMaterialplaninfoAllocationDataSql(), insertParams);
				} catch (Throwable error) {
					primaryError = error;
					throw error;
				} finally {
					if (tx != null) {
						if (primaryError != null) {
							try {
								tx.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							tx.close();
						}
					}
				}
			}
		}
		return useOrgIds;
	}
}
