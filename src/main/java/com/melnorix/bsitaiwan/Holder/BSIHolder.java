/*
 * Contract for list row holders: inflate a row view, bind data and its position, refill the views,
 * release references.
 */
package com.melnorix.bsitaiwan.Holder;

import android.view.LayoutInflater;
import android.view.View;

public interface BSIHolder {
    View inflate(final LayoutInflater inflater);
    void release();
    void reset();
    void setData(Object data ,int position);
}
