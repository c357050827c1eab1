/*
 * Serializable news record; unlike Banner, status starts as null, and id, cat and subCat default
 * to -1.
 */
package com.melnorix.bsitaiwan.Entity;

import com.melnorix.bsitaiwan.Global.C;

import java.io.Serializable;
import java.util.Calendar;

public class News implements Serializable {

    public int id = -1;
    public String title = null;
    public Calendar createdDate = null;
    public String type = null;
    public String media = null;
    public String content = null;
    public C.STATUS status = null;
    public String lessonURL = null;
    public String lessonWord = null;
    public int cat = -1;
    public int subCat = -1;
}
