// Stand-in of the platform (kd.bos): the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions { OK }
