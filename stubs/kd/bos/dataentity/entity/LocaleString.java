// Stand-in of the platform (kd.bos): a display text (single locale here).
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String text;

    public LocaleString(String text) { this.text = text; }

    public String getLocaleValue() { return text; }

    @Override public String toString() { return text; }

    @Override public boolean equals(Object o) {
        return o instanceof LocaleString l && java.util.Objects.equals(text, l.text);
    }

    @Override public int hashCode() { return java.util.Objects.hashCode(text); }
}
