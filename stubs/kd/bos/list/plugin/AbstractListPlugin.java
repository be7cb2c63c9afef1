// Stand-in of the platform (kd.bos): base of list plug-ins: list hooks (hyperlink, export, filter F7, filter change).
package kd.bos.list.plugin;

import kd.bos.filter.FilterChangedEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements BeforeFilterF7SelectListener {
    public void billListHyperLinkClick(HyperLinkClickArgs e) { }

    public void afterQueryOfExport(AfterQueryOfExportEvent e) { }

    @Override public void beforeF7Select(BeforeFilterF7SelectEvent e) { }

    public void filterChanged(FilterChangedEvent e) { }
}
