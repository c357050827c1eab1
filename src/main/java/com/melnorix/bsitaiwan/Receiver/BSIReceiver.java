/*
 * Base for the app's broadcast receivers, holding the message type codes and the names shared by
 * senders and receivers.
 */
package com.melnorix.bsitaiwan.Receiver;

import android.content.BroadcastReceiver;

public abstract class BSIReceiver extends BroadcastReceiver {

    /**
     * Codes are matched against BroadCastData.messageType; most come in success and fail pairs
     * from 0 to 12, and each value is distinct, so one switch can tell them apart.
     */
    public final static int           TYPE_GET_CATEGORIES_SUCCESS       = 0;
    public final static int           TYPE_GET_CATEGORIES_FAIL          = 1;
    public final static int           TYPE_GET_OTHERS_SUCCESS           = 2;
    public final static int           TYPE_GET_OTHERS_FAIL              = 3;
    public final static int           TYPE_GET_NEWS_SUCCESS             = 4;
    public final static int           TYPE_GET_NEWS_FAIL                = 5;
    public final static int           TYPE_SEARCH_SUCCESS               = 6;
    public final static int           TYPE_SEARCH_FAIL                  = 7;
    public final static int           TYPE_GCM                          = 8;
    public final static int           TYPE_POST_REQID_SUCCESS           = 9;
    public final static int           TYPE_POST_REQID_FAIL              = 10;
    public final static int           TYPE_GET_NEWS_CONTENT_SUCCESS     = 11;
    public final static int           TYPE_GET_NEWS_CONTENT_FAIL        = 12;

    /**
     * Built from the Package object's string form, which Package.toString gives as the word
     * package followed by the package name, with .bsireceiver appended; match it through this
     * constant rather than by retyping the text.
     */
    public static final String        NAME_FILTER                       = BSIReceiver.class.getPackage()+".bsireceiver";
    public static final String        MSG_TYPE                          = "MessageType";

    public static final String        NAME_NIM_SERVICE = "NAME_NIM_SERVICE";

    public static final String NAME_TRANS_PUSH = "NAME_TRANS_PUSH";
    public static final String NAME_BLACK_PUSH = "NAME_BLACK_PUSH";
    public static final String ACTION_CLOSE_TRANS_PUSH = "ACTION_CLOSE_TRANS_PUSH";
    public static final String ACTION_CLOSE_BLACK_PUSH = "ACTION_CLOSE_BLACK_PUSH";
}
