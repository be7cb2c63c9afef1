// Stand-in of the platform (kd.bos): what base-data form to open.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
