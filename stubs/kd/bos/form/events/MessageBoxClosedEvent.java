// Stand-in of the platform (kd.bos): a confirm box closed, with its callback id.
package kd.bos.form.events;

import java.util.EventObject;

public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;

    public MessageBoxClosedEvent(Object source, String callBackId) {
        super(source);
        this.callBackId = callBackId;
    }

    public String getCallBackId() { return callBackId; }
}
