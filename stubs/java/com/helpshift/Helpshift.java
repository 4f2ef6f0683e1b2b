// Stand-in for the Helpshift SDK (a support service): installs on Android 5.0 and up, opens its
// conversation and FAQ screens, and hands the support events that only its servers originate (given through
// onEventOccurred) to the app's listener.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class Helpshift {
    public static final String ACTION_CONVERSATION = "com.helpshift.CONVERSATION";
    public static final String ACTION_FAQS = "com.helpshift.FAQS";
    private static Application sApplication;
    private static HelpshiftEventsListener sListener;

    public static synchronized void install(Application application, String platformId, String domain,
                                            Map<String, Object> config) throws UnsupportedOSVersionException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOSVersionException("Helpshift needs Android 5.0 or later");
        }
        // Only the application is kept: platformId, domain and config are ignored here, while the
        // SDK uses them to connect to the app's Helpshift account.
        sApplication = application;
    }

    public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        sListener = listener;
    }

    public static void onEventOccurred(String eventName, Map<String, Object> data) {
        HelpshiftEventsListener listener;
        synchronized (Helpshift.class) {
            listener = sApplication != null ? sListener : null;
        }
        if (listener != null) {
            listener.onEventOccurred(eventName, data);
        }
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        activity.startActivity(new Intent(ACTION_CONVERSATION).putExtra("config", new HashMap<>(config)));
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        activity.startActivity(new Intent(ACTION_FAQS).putExtra("config", new HashMap<>(config)));
    }
}
