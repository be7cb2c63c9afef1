// Stand-in of the platform (kd.bos): the current user and org of the request (one for the whole process).
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext();
    private String userId = "1";
    private long orgId = 1L;

    public static RequestContext get() {
        return current;
    }

    public static void reset() {
        current = new RequestContext();
    }

    public String getUserId() { return userId; }

    public long getOrgId() { return orgId; }

    public void setOrgId(long orgId) { this.orgId = orgId; }
}
