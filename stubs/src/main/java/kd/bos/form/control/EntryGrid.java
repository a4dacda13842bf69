// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.EntryGrid.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class EntryGrid extends Control {

    private final EntryState entryState = new EntryState();
    private final List<FieldEdit> fieldEdits = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public void addFieldEdit(FieldEdit fieldEdit) {
        fieldEdit.setView(getView());
        fieldEdits.add(fieldEdit);
    }

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        for (FieldEdit fieldEdit : fieldEdits) {
            fieldEdit.setView(view);
        }
    }

    /** The column editors; when none were added, one per field of the entry in the view's model. */
    public List<FieldEdit> getFieldEdits() {
        if (fieldEdits.isEmpty() && getView() != null && getView().getModel() != null) {
            DynamicObjectCollection rows = getView().getModel().getEntryEntity(getKey());
            for (IDataEntityProperty prop : rows.getDynamicObjectType().getProperties()) {
                if (!"id".equals(prop.getName())) {
                    addFieldEdit(new FieldEdit(prop.getName()));
                }
            }
        }
        return fieldEdits;
    }
}
