// Stand-in of the platform (kd.bos): a page about to close.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) { super(source); }

    public void setCheckDataChange(boolean check) { checkDataChange = check; }

    public boolean isCheckDataChange() { return checkDataChange; }
}
