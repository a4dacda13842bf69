// Stand-in for the Kingdee Cosmic platform class kd.bos.form.IFormView.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    <T> T getService(Class<T> serviceClass);

    Control getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void sendFormAction(IFormView view);

    void close();
}
