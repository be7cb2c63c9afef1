// Stand-in of the platform (kd.bos): base-data services; the control view of an entity is a stored "bd_ctrlview" record.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {
    public static DynamicObject getCtrlview(String entity) {
        return BusinessDataServiceHelper.loadSingle("bd_ctrlview", null, new QFilter[] {new QFilter("entity", "=", entity)});
    }
}
