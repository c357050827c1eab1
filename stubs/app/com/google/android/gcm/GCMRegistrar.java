/*
 * Stand-in for GCMRegistrar of Google's GCM client library (gcm.jar), which no
 * package registry serves. Google's push service is not rebuilt: register() only
 * sends the registration request that the service would take, and the answer comes
 * back as a REGISTRATION intent through GCMBroadcastReceiver.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class GCMRegistrar {

    static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";

    private GCMRegistrar() {
    }

    /** The device is taken as able to receive push messages. */
    public static void checkDevice(Context context) {
    }

    /** Fails when the manifest does not declare the package's C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        // Only the permission is checked; the library's checkManifest also checks the app's
        // receivers for the push intents.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /** Asks the push service for a registration id for these senders. */
    public static void register(Context context, String... senderIds) {
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senders.toString());
        context.startService(intent);
    }
}
