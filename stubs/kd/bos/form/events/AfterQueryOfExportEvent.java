// Stand-in of the platform (kd.bos): the records a list export is about to write; a plug-in may replace them.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent extends EventObject {
    private DynamicObject[] values;

    public AfterQueryOfExportEvent(Object source, DynamicObject[] values) {
        super(source);
        this.values = values;
    }

    public DynamicObject[] getQueryValues() { return values; }

    public void setQueryValues(DynamicObject[] values) { this.values = values; }
}
