/*
 * Receives the news list result broadcast and forwards it to whichever of SplashPage and HomePage
 * the owner has set. Both can be set, and on success each is told in turn.
 */
package com.melnorix.bsitaiwan.Receiver;

import android.content.Context;
import android.content.Intent;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Global.L;

public class GetNewsReceiver extends BSIReceiver{

    public SplashPage  splashPage = null ;
    public HomePage    homePage   = null ;

    public BroadCastData data = null ;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            data = ((BroadCastData)intent.getExtras().getParcelable("msg"));
            L.d("收到 "+data.messageType);
            switch (data.messageType){
                case TYPE_GET_NEWS_SUCCESS :
                    L.d("更新 ");
                    if(splashPage!=null){
                        Success();
                    }
                    if(homePage!=null){
                        homePage.getNewsSuccess();
                    }
                    break ;
                // Failure only reaches the splashPage path; homePage is not told.
                case TYPE_GET_NEWS_FAIL :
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
     * Success and Fail have empty bodies here, so they do nothing unless a subclass overrides
     * them.
     */
    public void Success(){
    }

    public void Fail(){
    }
}
