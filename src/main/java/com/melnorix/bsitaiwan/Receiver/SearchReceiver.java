/*
 * Receives the search result broadcast and passes the found items, or the failure, to the
 * SearchFragment the owner has set; with none set the broadcast is only logged.
 */
package com.melnorix.bsitaiwan.Receiver;

import android.content.Context;
import android.content.Intent;

import com.melnorix.bsitaiwan.Activity.SearchFragment;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Global.L;

public class SearchReceiver extends BSIReceiver{

    public SearchFragment  searchFragment = null ;
    public BroadCastData   data           = null ;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // data is stored on the field before the switch because Success reads data.newses from
            // it.
            data = ((BroadCastData)intent.getExtras().getParcelable("msg"));
            L.d("收到 "+data.messageType);
            switch (data.messageType){
                case TYPE_SEARCH_SUCCESS :
                    L.d("更新 ");
                    if(searchFragment!=null){
                        Success();
                    }
                    break ;
                case TYPE_SEARCH_FAIL :
                    L.d("更新 ");
                    if(searchFragment!=null){
                        Fail();
                    }
                    break ;
            }
        }catch (Exception e){
            L.e(e);
        }
    }

    /**
     * Must run after onReceive has set data, and with searchFragment non-null.
     */
    public void Success(){
        searchFragment.searchSuccess(data.newses);
    }

    public void Fail(){
        searchFragment.searchFail();
    }
}
