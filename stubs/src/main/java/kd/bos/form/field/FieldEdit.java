// Stand-in for the Kingdee Cosmic platform class kd.bos.form.field.FieldEdit.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public FieldEdit(String key) {
        super(key);
    }

    public String getFieldKey() {
        return getKey();
    }

    /** Enables or locks the field in one entry row; the state is kept by the view. */
    public void setEnable(String key, boolean enable, int row) {
        if (getView() == null) {
            throw new IllegalStateException("field " + getKey() + " is not on a view");
        }
        getView().setEnable(enable, row, key);
    }
}
