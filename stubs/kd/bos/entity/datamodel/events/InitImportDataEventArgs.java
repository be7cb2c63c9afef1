// Stand-in of the platform (kd.bos): rows about to be imported; plug-ins may fill them or add cancel messages.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitImportDataEventArgs {
    private final List<Map<String, Object>> sourceDataList;
    private final Map<Integer, List<String>> cancelMessages = new TreeMap<>();
    private final Map<String, List<String>> entryMessages = new TreeMap<>();

    public InitImportDataEventArgs(List<Map<String, Object>> sourceDataList) { this.sourceDataList = sourceDataList; }

    public List<Map<String, Object>> getSourceDataList() { return sourceDataList; }

    public void addCancelMessage(int rowIndex, int entryRowIndex, int colIndex, String message) {
        cancelMessages.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(message);
        entryMessages.computeIfAbsent(rowIndex + ":" + entryRowIndex, k -> new ArrayList<>()).add(message);
    }

    /** Host side: the cancel messages by import row. */
    public Map<Integer, List<String>> getCancelMessages() { return cancelMessages; }

    /** Host side: the cancel messages of one import row and entry row. */
    public List<String> getCancelMessages(int rowIndex, int entryRowIndex) { return entryMessages.getOrDefault(rowIndex + ":" + entryRowIndex, List.of()); }
}
