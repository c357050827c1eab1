/*
 * Binds one News item to a list row made of an icon, a date and a title, loading the icon from the
 * network when the item has media. The call order matters: inflate builds the views and fixes the
 * icon size, setData stores the item and its position, and reset then writes both into the views,
 * so reset needs both done first. Icons are loaded through the shared ImageLoader instance with a
 * listener that puts the placeholder back on failure. release drops only the Activity reference.
 */
package com.melnorix.bsitaiwan.Holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;

public class HomeListItemHolder implements BSIHolder {

    /**
     * Row index from the last setData; -1 until then.
     */
    public int  position = -1 ;
    public LinearLayout linearLayout = null;
    public ImageView icon = null;
    public TextView time = null;
    public TextView title = null;

    public News data = null;
    public Activity activity = null;

    public HomeListItemHolder(Activity activity) {
        this.activity = activity ;
    }

    @Override
    public void reset() {
        // The placeholder goes in first so a reused row never shows the previous item's image
        // while the new one loads, or at all when this item has no media.
        icon.setImageResource(R.drawable.list_icon);

        // Loading runs only when T.isNullOrEmpty is false for both media and type; any type other
        // than photo or video keeps the placeholder.
        if(!T.isNullOrEmpty(data.media) && !T.isNullOrEmpty(data.type)){
            // For photo items, media is used as the image URL itself.
            if(data.type.equals("photo")){
                ImageLoader.getInstance().displayImage(data.media, icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    // On a failed load the placeholder is put back on the view the loader was
                    // filling.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView)view).setImageResource(R.drawable.list_icon);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }else if(data.type.equals("video")){
                if(!T.isNullOrEmpty(data.media)){
                    String url = "http://img.youtube.com/vi/"+data.media+"/default.jpg" ;
                    ImageLoader.getInstance().displayImage(url, icon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ((ImageView)view).setImageResource(R.drawable.list_icon);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        }
        // Date and title are set on every reset, whatever happened with the icon; createdDate must
        // be non-null here.
        time.setText(C.sdf_yyyy_MM_dd.format(data.createdDate.getTime()));
        title.setText(data.title);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // Inflated with a null parent, so the caller attaches the returned view itself.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.home_list_item,null);

        icon = (ImageView) linearLayout.findViewById(R.id.icon);
        time = (TextView) linearLayout.findViewById(R.id.time);
        title = (TextView) linearLayout.findViewById(R.id.title);

        // The cast expects the icon's drawable from the layout to be a BitmapDrawable; a null
        // drawable skips the sizing.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) icon.getDrawable();
        if(bitmapDrawable!=null){
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if(bitmap!=null){

                Log.i("test","test bitmap w["+String.valueOf(bitmap.getWidth())+"]h["+String.valueOf(bitmap.getHeight())+"]");

                // The icon's box is pinned to the placeholder bitmap's pixel size, for example a
                // 96 by 96 bitmap gives width 96 and height 96, so loaded images of other sizes
                // are shown in the same box.
                icon.getLayoutParams().width = bitmap.getWidth();
                icon.getLayoutParams().height = bitmap.getHeight();
            }

        }
        return linearLayout;
    }

    @Override
    public void setData(Object data,int position) {

        // The cast throws ClassCastException unless data is a News; the views are not touched
        // until reset.
        this.data = (News)data;
        this.position = position ;
    }

    @Override
    public void release() {
        // Views and data stay, so reset still works after release.
        activity = null ;
    }
}
