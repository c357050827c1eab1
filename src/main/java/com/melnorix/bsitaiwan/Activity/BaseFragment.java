/*
 * Gives fragments the same transparent, back-key-proof loading dialog as the base activity.
 * Opening and closing are both posted to the field handler, so they run in the order they were
 * called. Nothing happens until a subclass assigns loading.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;

import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.R;

public class BaseFragment extends Fragment {

    /**
     * Bound to the Looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler();
    public ProgressDialog loading = null;

    /**
     * Skips the work while loading is null or the dialog is already showing, so repeated calls do
     * not stack dialogs.
     */
    public void openLoading(final String message){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(loading != null){
                            if(!loading.isShowing()) {
                                loading.setMessage(message);
                                loading.setCancelable(false);
                                loading.show();
                                loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Set after show() so the transparent layout replaces the content
                                // the dialog builds when it is first shown.
                                loading.setContentView(R.layout.transparent_progressdialog);
                                loading.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                    // Consume the back key so the dialog stays open
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Only a completed, uncancelled back-key release is
                                        // consumed; any other key event still reaches the dialog.
                                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                                && (event.getAction() == KeyEvent.ACTION_UP)
                                                && (!event.isCanceled())) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    }catch (Exception e) {
                        L.e(e);
                    }
                }
            });
        }
    }

    public void closeLoading(){
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loading != null){
                            if(loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            });
        }
    }
}
