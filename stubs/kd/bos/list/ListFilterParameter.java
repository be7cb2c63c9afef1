// Stand-in of the platform (kd.bos): the filters of a list or picker.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public List<QFilter> getQFilters() { return qFilters; }

    public void setQFilters(List<QFilter> filters) { qFilters = filters; }

    public QFilter getFilter() { return filter; }

    public void setFilter(QFilter filter) { this.filter = filter; }
}
