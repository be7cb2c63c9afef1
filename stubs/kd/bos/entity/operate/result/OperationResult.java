// Stand-in of the platform (kd.bos): the result of an operation: success and the pks it succeeded on.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public List<Object> getSuccessPkIds() { return successPkIds; }
}
