/*
 * Connects the Helpshift support SDK to native code. init installs the SDK for the application and
 * sets an events listener that maps five event names to native callbacks, each given the cppOwner
 * handle. Other event names are ignored. done clears that listener, and showConversation and
 * showFAQs open the support screens with empty option maps. If install throws
 * UnsupportedOSVersionException, the listener is never set and only a warning is logged.
 */
package com.velraro;

import android.app.Activity;
import android.util.Log;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.helpshift.UnsupportedOSVersionException;

import java.util.HashMap;
import java.util.Map;

class HelpshiftBridge {
    private static final String LOG_TAG = "HelpshiftBridge";

    /**
     * Initialize the SDK at app startup.
     *
     * @param activity - Activity calling the initialization
     * @param cppOwner - native owner that receives the Helpshift events
     * @param apiKey - Helpshift API key
     * @param domainName - Helpshift company domain information
     */
    public static void init(Activity activity, final long cppOwner, String apiKey, String domainName) {
        // Handle SDK initialization
        Map<String, Object> helpshiftConfig = new HashMap<>();
        try {
            // The listener is set only after install succeeds; an exception from install skips it.
            Helpshift.install(activity.getApplication(), apiKey, domainName, helpshiftConfig);

            Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener(){
                @Override
                public void onEventOccurred(String eventName, Map<String, Object> metaData) {
                    // Names not listed here fall through the switch and are dropped.
                    // Authentication failures go only to the log.
                    switch (eventName) {
                        case "conversationStart":
                            Log.d(LOG_TAG, "CONVERSATION_START: " + metaData.get("message"));
                            // The metadata value is cast to String; a missing key passes null to
                            // native code.
                            newConversationStarted(cppOwner, (String)metaData.get("message"));
                            break;
                        case "messageAdd":
                            Log.d(LOG_TAG, "MESSAGE_ADD: " + metaData.get("body"));
                            userRepliedToConversation(cppOwner, (String)metaData.get("body"));
                            break;
                        case "conversationEnd":
                            conversationEnded(cppOwner);
                            break;
                        case "csatSubmit":
                            // The (int) cast on an Object casts to Integer and unboxes, so rating
                            // must be present as an Integer.
                            userCompletedCustomerSatisfactionSurvey(cppOwner, (int) metaData.get("rating"), (String )metaData.get("additionalFeedback"));
                            break;
                        case "receivedUnreadMessageCount":
                            // count must likewise be a present Integer.
                            didReceiveUnreadMessages(cppOwner, (int) metaData.get("count"));
                            break;
                    }
                }

                @Override
                public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
                    Log.w(LOG_TAG, "onUserAuthenticationFailure: " + reason);
                }
            });
        }
        catch (UnsupportedOSVersionException e) {
            Log.w(LOG_TAG, "Android OS versions prior to Lollipop (< SDK 21) are not supported");
        }
    }

    /**
     * Removes the Helpshift events listener set by {@link #init(Activity, long, String, String)}.
     */
    public static void done() {
        // Clearing the listener stops events from reaching the native owner passed to init.
        Helpshift.setHelpshiftEventsListener(null);
    }

    /**
     * Opens all chat conversations
     */
    public static void showConversation(Activity activity) {
        Log.d(LOG_TAG, "showConversation");
        // An empty map opens the screen with the SDK's default options.
        Helpshift.showConversation(activity, new HashMap<String,Object>());
    }

    /**
     * Opens FAQs listing
     */
    public static void showFAQs(Activity activity) {
        Log.d(LOG_TAG, "showFAQs");
        Helpshift.showFAQs(activity, new HashMap<String,Object>());
    }

    /**
     * Implemented in native code. Each receives the cppOwner from init so events reach the right
     * native object.
     */
    private static native void newConversationStarted(long cppOwner, String firstMessage);
    private static native void userRepliedToConversation(long cppOwner, String newMessage);
    private static native void conversationEnded(long cppOwner);
    private static native void userCompletedCustomerSatisfactionSurvey(long cppOwner, int rating, String feedback);
    private static native void didReceiveUnreadMessages(long cppOwner, int count);
}
