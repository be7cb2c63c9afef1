// Stand-in of the platform (kd.bos): listens to toolbar item clicks (before, which may cancel, and after).
package kd.bos.form.control.events;

public interface ItemClickListener {
    void beforeItemClick(BeforeItemClickEvent e);

    void itemClick(ItemClickEvent e);
}
