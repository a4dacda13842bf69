// Stand-in for the Kingdee Cosmic platform class kd.bos.form.field.events.BeforeF7SelectEvent.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
