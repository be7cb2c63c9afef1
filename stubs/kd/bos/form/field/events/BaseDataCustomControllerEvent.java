// Stand-in of the platform (kd.bos): what a base-data controller sees: the picker parameter and the filters it may add.
package kd.bos.form.field.events;

import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent {
    private final ListShowParameter listShowParameter;
    private final List<QFilter> qfilters;

    public BaseDataCustomControllerEvent(ListShowParameter listShowParameter, List<QFilter> qfilters) {
        this.listShowParameter = listShowParameter;
        this.qfilters = qfilters;
    }

    public ListShowParameter getListShowParameter() { return listShowParameter; }

    public List<QFilter> getQfilters() { return qfilters; }
}
