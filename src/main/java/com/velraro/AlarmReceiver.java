/*
 * Overrides the five hooks of AlarmReceiverBase with this game's values: the log tag, the small
 * and large icon drawables, the accent color resource, and the activity class that a notification
 * launches.
 */
package com.velraro;

/** Posts the game's local notifications; opens MainActivity on tap. */
public class AlarmReceiver extends AlarmReceiverBase {
    @Override
    protected Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected String getTag() {
        return "Velraro";
    }

    @Override
    protected int getSmallIconId() {
        return R.drawable.ic_notification;
    }

    @Override
    protected int getLargeIconId() {
        return R.drawable.ic_notification_large;
    }

    @Override
    protected int getColorId() {
        return R.color.notification;
    }
}
