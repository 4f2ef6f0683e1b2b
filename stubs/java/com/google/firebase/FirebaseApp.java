// Stand-in for Firebase's FirebaseApp (a sign-in service's host): holds the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context mContext;

    public FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
