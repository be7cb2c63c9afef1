// Stand-in of the platform (kd.bos): the mode a form opens in.
package kd.bos.bill;

public enum OperationStatus { ADDNEW, EDIT, VIEW }
