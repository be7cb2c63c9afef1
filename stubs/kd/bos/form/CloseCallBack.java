// Stand-in of the platform (kd.bos): who is told, under which action id, when a shown form closes.
package kd.bos.form;

public class CloseCallBack {
    private final Object plugin;
    private final String actionId;
    private String controlKey;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() { return plugin; }

    public String getActionId() { return actionId; }

    public String getControlKey() { return controlKey; }

    public void setControlKey(String controlKey) { this.controlKey = controlKey; }
}
