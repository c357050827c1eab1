/*
 * Global static slots for a Context and a Typeface, both null until assigned.
 */
package com.melnorix.bsitaiwan.Global;

import android.content.Context;
import android.graphics.Typeface;

public class D {
    public static Context c = null;
    public static Typeface type = null;
}
