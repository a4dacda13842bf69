// Stand-in for the Kingdee Cosmic platform class kd.bos.form.FormMetadataCache.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataCache {

    /** The form's config, with the app of the entity of the same name. */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId, EntityMetadataCache.getDataEntityType(formId).getAppId());
    }
}
