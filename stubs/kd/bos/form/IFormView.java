// Stand-in of the platform (kd.bos): an open page: controls, model, notifications, child forms, operations.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    <T extends Control> T getControl(String key);

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    <T> T getService(Class<T> type);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    void setEnable(Boolean enabled, String... keys);

    void setEnable(Boolean enabled, int rowIndex, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showSuccessNotification(String msg);

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options);

    void showForm(FormShowParameter param);

    void returnDataToParent(Object data);

    void close();

    void updateView(String key);

    OperationResult invokeOperation(String operationKey);

    void sendFormAction(IFormView view);
}
