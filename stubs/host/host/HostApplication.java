/*
 * Host stand-in: the Application that Robolectric, standing in for Android, gives the
 * app (robolectric.properties). It only points C.DB_PATH, a device path, at the app's
 * data folder on this machine before the first activity starts.
 */
package host;

import android.app.Application;

import com.melnorix.bsitaiwan.Global.C;

public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        C.DB_PATH = getApplicationInfo().dataDir + "/";
    }
}
