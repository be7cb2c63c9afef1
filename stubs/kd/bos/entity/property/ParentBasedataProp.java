// Stand-in of the platform (kd.bos): the parent field of a tree entity, with its long-number delimiter.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {
    private final String longNumberDLM;

    public ParentBasedataProp(String name, String baseEntityId, String longNumberDLM) {
        super(name, "parent", baseEntityId);
        this.longNumberDLM = longNumberDLM;
    }

    public String getLongNumberDLM() { return longNumberDLM; }
}
