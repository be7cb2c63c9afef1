// Stand-in of the platform (kd.bos): the arguments of a push conversion (default org kept readable).
package kd.bos.entity.botp.runtime;

public class PushArgs extends ConvertArgs {
    private Long defOrgId;

    public void setDefOrgId(Long orgId) { defOrgId = orgId; }

    public Long getDefOrgId() { return defOrgId; }
}
