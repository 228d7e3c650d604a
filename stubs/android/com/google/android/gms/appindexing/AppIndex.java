// A stand-in for Google's App Indexing AppIndex (com.google.android.gms.appindexing): the indexing service
// is not rebuilt, so ending an action reports nothing anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public void end(GoogleApiClient client, Action action) {
        }
    }
}
