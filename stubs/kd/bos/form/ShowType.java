// Stand-in of the platform (kd.bos): the ways a form can be shown.
package kd.bos.form;

public enum ShowType { Modal, Floating, MainNewTabPage, InContainer }
