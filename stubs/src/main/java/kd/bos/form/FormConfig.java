// Stand-in for the Kingdee Cosmic platform class kd.bos.form.FormConfig.
package kd.bos.form;

public class FormConfig {

    private final String formId;
    private final String appId;

    public FormConfig(String formId, String appId) {
        this.formId = formId;
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public String getAppId() {
        return appId;
    }
}
