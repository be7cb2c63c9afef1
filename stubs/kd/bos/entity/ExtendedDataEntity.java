// Stand-in of the platform (kd.bos): a wrapper of one data entity passed to conversion plug-ins.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) { this.dataEntity = dataEntity; }

    public DynamicObject getDataEntity() { return dataEntity; }
}
