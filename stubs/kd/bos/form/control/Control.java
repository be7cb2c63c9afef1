// Stand-in of the platform (kd.bos): a control of an open page, with the click and item-click listeners registered on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    private final String key;
    private final IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() { return key; }

    public IFormView getView() { return view; }

    public IDataModel getModel() { return view.getModel(); }

    public void addClickListener(ClickListener listener) { clickListeners.add(listener); }

    public List<ClickListener> getClickListeners() { return clickListeners; }

    public void addItemClickListener(ItemClickListener listener) { itemClickListeners.add(listener); }

    public List<ItemClickListener> getItemClickListeners() { return itemClickListeners; }
}
