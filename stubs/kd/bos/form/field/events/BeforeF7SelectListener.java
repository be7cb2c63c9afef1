// Stand-in of the platform (kd.bos): listens to F7 (picker) openings on a base-data field.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
