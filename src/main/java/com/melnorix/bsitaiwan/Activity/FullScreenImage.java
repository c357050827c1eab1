/*
 * Shows one News item's image full screen in a TouchImageView. The item comes in as a serialized
 * "NEWS" extra; initial applies the same media host rewrite as the list screen, then loads the
 * URL.
 */
package com.melnorix.bsitaiwan.Activity;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnorix.bsitaiwan.Custom.TouchImageView;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.R;

public class FullScreenImage extends BaseActivity {
    private TouchImageView img = null;
    private News news = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the activity is started with no extras.
        news = (News)this.getIntent().getExtras().getSerializable("NEWS");
        this.setContentView(R.layout.full_screen_image);
        this.findViews();
        this.initial();
    }

    public void findViews(){
        super.findViews();
        img = (TouchImageView)findViewById(R.id.img);
    }

    public void initial(){
        super.initial();

        if(news.media.contains("203.0.113.10")){
            news.media = news.media.replace("203.0.113.10", "203.0.113.20");
        }

        ImageLoader.getInstance().displayImage(news.media, this.img);
    }
}
