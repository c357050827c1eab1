/*
 * Stand-in for GCMBroadcastReceiver of Google's GCM client library (gcm.jar), which
 * no package registry serves. It hands the push service's intents to the app's
 * GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the library, no wake lock is taken.
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
