// Stand-in of the platform (kd.bos): a tab control: its pages, the active page and the tab-select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key, IFormView view, List<String> pages) { super(key, view, pages); }

    public void addTabSelectListener(TabSelectListener listener) { listeners.add(listener); }

    public List<TabSelectListener> getTabSelectListeners() { return listeners; }

    public void activeTab(String tabKey) { currentTab = tabKey; }

    public String getCurrentTab() { return currentTab; }
}
