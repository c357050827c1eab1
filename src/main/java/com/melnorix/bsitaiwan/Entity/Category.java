/*
 * Serializable category holding its subcategory and banner lists, which stay null until assigned.
 */
package com.melnorix.bsitaiwan.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    public int id = -1;
    public String title = null;
    public ArrayList<SubCategory> SubCategories = null;
    public ArrayList<Banner> Banners = null;
}
