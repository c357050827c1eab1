/*
 * Serializable banner record whose fields start as -1, _null, off or null until filled.
 */
package com.melnorix.bsitaiwan.Entity;

import com.melnorix.bsitaiwan.Global.C;

import java.io.Serializable;

public class Banner implements Serializable {

    public int id = -1;
    public C.BTYPE type = C.BTYPE._null;
    public String media = null;
    public int seqNum = -1;
    public C.STATUS status = C.STATUS.off;
    public String url = null;
}
