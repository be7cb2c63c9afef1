// Stand-in of the platform (kd.bos): the value of a multi-language text field (single locale here).
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String text) { super(text); }
}
