// A stand-in for Google's App Indexing Action (com.google.android.gms.appindexing): the indexing service is
// not rebuilt; an action is only made, to be handed to AppIndex.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
