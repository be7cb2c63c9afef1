// Stand-in of the platform (kd.bos): a hyperlink click on a list row; a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends EventObject {
    private final String fieldName;
    private final Object pkValue;
    private boolean cancel;

    public HyperLinkClickArgs(Object source, String fieldName, Object pkValue) {
        super(source);
        this.fieldName = fieldName;
        this.pkValue = pkValue;
    }

    public String getFieldName() { return fieldName; }

    public Object getPkValue() { return pkValue; }

    public void setCancel(boolean cancel) { this.cancel = cancel; }

    public boolean isCancel() { return cancel; }
}
