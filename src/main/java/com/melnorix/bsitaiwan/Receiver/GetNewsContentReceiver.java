/*
 * Receives the news content result broadcast and, on success, hands it to the HomePage the owner
 * has set; failures are only logged.
 */
package com.melnorix.bsitaiwan.Receiver;

import android.content.Context;
import android.content.Intent;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Global.L;

public class GetNewsContentReceiver extends BSIReceiver{

    public HomePage homePage = null ;

    public BroadCastData data = null ;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Payload comes from extra msg; a missing extra throws, and the catch logs the
            // broadcast and drops it.
            data = ((BroadCastData)intent.getExtras().getParcelable("msg"));
            L.d("收到 "+data.messageType);
            switch (data.messageType){
                case TYPE_GET_NEWS_CONTENT_SUCCESS :
                    L.d("更新 ");
                    if(homePage!=null){
                        // With hasNewsId true, link2Content is called; otherwise updateContent
                        // gets the broadcast's key.
                        if(homePage.hasNewsId){
                            homePage.link2Content();
                        }else {
                            homePage.updateContent(data.key);
                        }
                    }
                    break ;
                case TYPE_GET_NEWS_CONTENT_FAIL :
                    L.d("更新 ");
                    break ;
            }
        }catch (Exception e){
            L.e(e);
        }
    }
}
