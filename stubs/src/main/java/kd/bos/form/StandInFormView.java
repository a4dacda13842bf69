// Stand-in: the plain form view that the platform would give the plug-in.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.SessionManager;

public class StandInFormView implements IFormView {

    private final String pageId;
    private final IDataModel model;
    private final FormShowParameter formShowParameter;
    private final IPageCache pageCache;
    private IFormView parentView;
    private boolean closed;

    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Map<Integer, Boolean>> rowEnable = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();

    /** A view of the form with the given show parameter over the model (null for a list). */
    public StandInFormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString());
        }
        if (formShowParameter.getFormId() == null && model != null) {
            formShowParameter.setFormId(model.getDataEntityType().getName());
        }
        this.pageId = formShowParameter.getPageId();
        this.pageCache = SessionManager.getCurrent().getPageCache(pageId);
        SessionManager.getCurrent().register(this);
    }

    public StandInFormView(IDataModel model) {
        this(new FormShowParameter(), model);
    }

    /** Host set-up: the view that opened this one; its page id becomes the parent page id. */
    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
        formShowParameter.setParentPageId(parentView == null ? null : parentView.getPageId());
    }

    /** Host set-up: a control of the form (a Vector, a grid with its own columns, ...). */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass.isInstance(pageCache)) {
            return serviceClass.cast(pageCache);
        }
        if (model != null && serviceClass.isInstance(model)) {
            return serviceClass.cast(model);
        }
        return null;
    }

    /** A control added by the host, else the grid of an entry or the editor of a field of the model, else null. */
    @Override
    public Control getControl(String key) {
        Control control = controls.get(key);
        if (control == null && model != null) {
            IDataEntityProperty prop = model.getDataEntityType().getProperty(key);
            if (prop instanceof EntryProp) {
                control = new EntryGrid(key);
            } else if (prop instanceof ComboProp || prop instanceof MulComboProp) {
                control = new ComboEdit(key);
            } else if (prop != null) {
                control = new FieldEdit(key);
            }
            if (control != null) {
                addControl(control);
            }
        }
        return control;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            rowEnable.computeIfAbsent(key, k -> new HashMap<>()).put(row, enable);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Only recorded: nothing opens here, unlike the platform, which shows the form.
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
        notifications.add(message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // The delay is ignored here; the platform uses it for how long the tip stays shown.
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
        notifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
        notifications.add(message);
    }

    @Override
    public void updateView() {
        // The model holds the values; there is no client to refresh.
    }

    @Override
    public void updateView(String key) {
        // The model holds the values; there is no client to refresh.
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void close() {
        // Only sets the flag read by isClosed; the platform closes the page.
        closed = true;
    }

    // Read-back for the host.

    /** The visibility last set for a key, or null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** The enable state last set for a key, or null when never set. */
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    /** The enable state last set for a key in an entry row, or null when never set. */
    public Boolean getEnable(String key, int row) {
        Map<Integer, Boolean> rows = rowEnable.get(key);
        return rows == null ? null : rows.get(row);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** All notifications in the order shown. */
    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public boolean isClosed() {
        return closed;
    }
}
