/*
 * Serializable subcategory with an order number, a status that starts as off, and a hasLoad flag
 * that starts as false.
 */
package com.melnorix.bsitaiwan.Entity;

import com.melnorix.bsitaiwan.Global.C;

import java.io.Serializable;

public class SubCategory implements Serializable {

    public int id = -1;
    public String title = null;
    public int seqNum = -1;
    public C.STATUS status = C.STATUS.off;
    public boolean hasLoad = false;
}
