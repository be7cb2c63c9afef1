// Stand-in of the platform (kd.bos): listens to changes of the page data.
package kd.bos.entity.datamodel.events;

public interface IDataModelListener {
    void propertyChanged(PropertyChangedArgs e);

    void afterAddRow(AfterAddRowEventArgs e);

    void initImportData(InitImportDataEventArgs e);
}
