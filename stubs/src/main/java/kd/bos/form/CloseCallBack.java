// Stand-in for the Kingdee Cosmic platform class kd.bos.form.CloseCallBack.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {

    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
