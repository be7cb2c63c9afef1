// Stand-in of the platform (kd.bos): listens to F7 openings in a list filter.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent e);
}
