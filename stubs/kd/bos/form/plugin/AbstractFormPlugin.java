// Stand-in of the platform (kd.bos): base of form plug-ins: every hook a no-op; view, model, page cache and controls of its page.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;

public abstract class AbstractFormPlugin implements ClickListener, ItemClickListener, HyperLinkClickListener, IDataModelListener {
    private IFormView view;

    /** Host side: the page this plug-in runs in. */
    public void setView(IFormView view) { this.view = view; }

    public IFormView getView() { return view; }

    public IDataModel getModel() { return view.getModel(); }

    public IPageCache getPageCache() { return view.getService(IPageCache.class); }

    public <T extends Control> T getControl(String key) { return view.getControl(key); }

    public void addItemClickListeners(String... keys) {
        for (String k : keys) {
            Control c = view.getControl(k);
            if (c != null) {
                c.addItemClickListener(this);
            }
        }
    }

    public void addClickListeners(String... keys) {
        for (String k : keys) {
            Control c = view.getControl(k);
            if (c != null) {
                c.addClickListener(this);
            }
        }
    }

    public void initialize() { }

    public void registerListener(EventObject e) { }

    public void afterCreateNewData(EventObject e) { }

    public void afterLoadData(EventObject e) { }

    public void afterCopyData(EventObject e) { }

    public void beforeBindData(EventObject e) { }

    public void afterBindData(EventObject e) { }

    @Override public void propertyChanged(PropertyChangedArgs e) { }

    @Override public void afterAddRow(AfterAddRowEventArgs e) { }

    @Override public void initImportData(InitImportDataEventArgs e) { }

    @Override public void beforeItemClick(BeforeItemClickEvent e) { }

    @Override public void itemClick(ItemClickEvent e) { }

    @Override public void click(EventObject e) { }

    @Override public void hyperLinkClick(HyperLinkClickEvent e) { }

    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }

    public void afterDoOperation(AfterDoOperationEventArgs e) { }

    public void beforeClosed(BeforeClosedEvent e) { }

    public void closedCallBack(ClosedCallBackEvent e) { }

    public void confirmCallBack(MessageBoxClosedEvent e) { }
}
