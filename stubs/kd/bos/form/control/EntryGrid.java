// Stand-in of the platform (kd.bos): the grid of an entry: selected rows and hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public EntryGrid(String key, IFormView view) { super(key, view); }

    public EntryState getEntryState() { return entryState; }

    public void addHyperClickListener(HyperLinkClickListener listener) { hyperListeners.add(listener); }

    public List<HyperLinkClickListener> getHyperClickListeners() { return hyperListeners; }
}
