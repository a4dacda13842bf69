// Stand-in for the Kingdee Cosmic platform class kd.bos.form.FormMetadataCache.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataCache {

    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    /** Host set-up: the form's app, when it is not the app of the entity of the same name. */
    public static void putFormConfig(FormConfig config) {
        CONFIGS.put(config.getFormId(), config);
    }

    public static void clear() {
        CONFIGS.clear();
    }

    public static FormConfig getFormConfig(String formId) {
        FormConfig config = CONFIGS.get(formId);
        if (config != null) {
            return config;
        }
        return new FormConfig(formId, EntityMetadataCache.getDataEntityType(formId).getAppId());
    }
}
