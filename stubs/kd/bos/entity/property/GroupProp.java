// Stand-in of the platform (kd.bos): a base-data field that refers to a group entity.
package kd.bos.entity.property;

public class GroupProp extends BasedataProp {
    public GroupProp(String name, String type, String baseEntityId) { super(name, type, baseEntityId); }
}
