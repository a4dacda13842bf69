/*
 * Base class for the helper tests. Before each test it resets the static state of the services
 * these tests use, so each test starts with no stored rows and default settings. It offers save
 * and build, which create entity objects from alternating field-name and value arguments. save
 * first builds the object and then stores it through SaveServiceHelper, so a test that needs an
 * unsaved object calls build directly.
 */
package kd.bd.master;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.OpBizRuleSetWriter;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.operate.MutexHelper;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.pbd.service.BusinessRulesService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.StandInStore;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Tests start on an empty store with the stand-in's default settings.
 */
public abstract class StandInTestBase {

    @BeforeEach
    void resetStandIn() {
        // The store is cleared first so that lookups in a test see only the rows that test saved.
        // Without these resets, data, permissions and parameters set by one test would carry into
        // the next.
        StandInStore.clear();
        DB.reset();
        RequestContext.reset();
        PermissionServiceHelper.reset();
        BaseDataServiceHelper.reset();
        SystemParamServiceHelper.reset();
        ParameterReaderServiceImpl.reset();
        OrgUnitServiceHelper.reset();
        CodeRuleServiceHelper.reset();
        MutexHelper.reset();
        LogServiceImpl.clear();
        DispatchServiceHelper.reset();
        BusinessRulesService.reset();
        PluginProxy.reset();
        OpBizRuleSetWriter.reset();
        DataEntityCacheManager.reset();
        // The current session is cleared too, so session values never cross from one test to
        // another.
        SessionManager.getCurrent().clear();
    }

    /** Builds and stores an object of the entity with the given field values (name and value pairs). */
    protected static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = build(entity, fieldValues);
        // The object goes in a one-element array, and the same instance is returned, so tests read
        // getPkValue() from the result.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** Builds an unsaved object of the entity; String values of multilang fields become LocaleStrings. */
    protected static DynamicObject build(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read in pairs, field then value. An odd count fails with an index error,
        // because i + 1 runs past the end of the array.
        for (int i = 0; i < fieldValues.length; i += 2) {
            String field = (String) fieldValues[i];
            Object value = fieldValues[i + 1];
            // Only the field called name is wrapped: save("x", "name", "甲公司") sets a LocaleString,
            // while every other String value is set as given.
            if ("name".equals(field) && value instanceof String) {
                value = new LocaleString((String) value);
            }
            obj.set(field, value);
        }
        return obj;
    }
}
