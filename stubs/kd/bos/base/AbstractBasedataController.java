// Stand-in of the platform (kd.bos): the F7 controller of a base-data entity (form file "controller"): adds core filters.
package kd.bos.base;

import java.io.Serializable;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public abstract class AbstractBasedataController implements Serializable {
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e) { }
}
