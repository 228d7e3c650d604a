// A stand-in for FBReader's ReaderApplication (org.geometerplus.android.fbreader), this app's Application:
// it hands out the one analytics Tracker and, at start, gives the Firebase instance-id stand-in the app's
// context, as Firebase's own start-up would.
package org.geometerplus.android.fbreader;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

public class ReaderApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.initialize(this);
    }

    /** The app's one Tracker, made on first use. */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
