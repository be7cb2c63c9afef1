// Stand-in of the platform (kd.bos): what to open: form id, custom params, parent page, close callback; a unique page id.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private static final AtomicLong SEQ = new AtomicLong();
    private final String pageId = "page" + SEQ.incrementAndGet();
    private final OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private String appId;
    private String parentPageId;
    private String parentFormId;
    private OperationStatus status;
    private CloseCallBack closeCallBack;

    public String getPageId() { return pageId; }

    public String getFormId() { return formId; }

    public void setFormId(String formId) { this.formId = formId; }

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getParentPageId() { return parentPageId; }

    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }

    public void setParentFormId(String parentFormId) { this.parentFormId = parentFormId; }

    public OperationStatus getStatus() { return status; }

    public void setStatus(OperationStatus status) { this.status = status; }

    public Object getCustomParam(String key) { return customParams.get(key); }

    public void setCustomParam(String key, Object value) { customParams.put(key, value); }

    public Map<String, Object> getCustomParams() { return customParams; }

    public void setCustomParams(Map<String, Object> params) { customParams = params; }

    public CloseCallBack getCloseCallBack() { return closeCallBack; }

    public void setCloseCallBack(CloseCallBack cb) { closeCallBack = cb; }

    public OpenStyle getOpenStyle() { return openStyle; }
}
