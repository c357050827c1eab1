/*
 * Receives the category-loading result broadcast and forwards success or failure to the SplashPage
 * the owner has set; with no page set, or with any other message type, the broadcast is only
 * logged.
 */
package com.melnorix.bsitaiwan.Receiver;

import android.content.Context;
import android.content.Intent;

import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Global.L;

public class GetCategoriesReceiver extends BSIReceiver{

    public SplashPage    splashPage = null ;
    public BroadCastData data       = null ;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The payload is the BroadCastData parcelable under extra msg; missing extras throw,
            // and the catch below logs the broadcast and drops it.
            data = ((BroadCastData)intent.getExtras().getParcelable("msg"));
            L.d("收到 "+data.messageType);
            switch (data.messageType){
                case TYPE_GET_CATEGORIES_SUCCESS :
                    L.d("更新 ");
                    if(splashPage!=null){
                        Success();
                    }
                    break ;
                case TYPE_GET_CATEGORIES_FAIL :
                    L.d("更新 ");
                    if(splashPage!=null){
                        Fail();
                    }
                    break ;
            }
        }catch (Exception e){
            L.e(e);
        }
    }

    /**
     * Success and Fail call splashPage directly, so callers must check it for null, as onReceive
     * does.
     */
    public void Success(){
        splashPage.GetCategoriesSuccess();
    }

    public void Fail(){
        splashPage.GetCategoriesFail();
    }
}
