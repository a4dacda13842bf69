// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.Tips.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** Only the content is read back; type, icon and trigger are accepted and not kept. */
public class Tips {

    private LocaleString content;

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public void setType(String type) {
    }

    public void setShowIcon(boolean showIcon) {
    }

    public void setTriggerType(String triggerType) {
    }
}
