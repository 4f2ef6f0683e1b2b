/*
 * Makes sure the APK expansion (OBB) file is present, downloading it if needed, and reports its
 * path to native code once it is ready. startDownloadingIfRequired checks the main expansion file
 * for the current versionCode against the expected size. If the file is absent and a download was
 * actually started, it relaunches the activity; otherwise it signals readiness straight away.
 * While the activity is between onStart and onStop, the inner DownloaderClient receives broadcasts
 * and updates the status text. It finishes the activity and signals readiness when the download
 * completes, and shows a retry button when the download fails or pauses.
 */
package com.velraro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.safedk.android.utils.Logger;

public abstract class ApkExpansionActivityBase extends Activity {
    public static final String CHANNEL_ID = "downloader-channel";
    // Placeholder salt; replace with the app's own values.
    public static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    protected abstract String getTag();
    protected abstract String getBase64PublicKey();
    protected abstract long getObbFileSize();

    private final DownloaderClient mClient = new DownloaderClient();
    protected ImageButton mRefreshButton;
    protected TextView mStatusTextView;

    /**
     * Returns true only when a download was started and the activity was launched. It returns
     * false and sends apkExpansionReady both when the file already exists and when no download
     * could be started, including after NameNotFoundException.
     */
    protected static boolean startDownloadingIfRequired(Context context, Class<?> mainActivityClass,
            long obbFileSize, String base64PublicKey)
    {
        if( !expansionFilesDelivered(context, obbFileSize) ) {
            Intent mainIntent = new Intent(context, mainActivityClass);
            // CLEAR_TOP brings back an existing instance of the activity instead of stacking a new
            // one, and NEW_TASK is needed because the context may not be an activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int startResult = DownloaderService.NO_DOWNLOAD_REQUIRED;
            try {
                // Resets the stored download flags to 1 before asking the service whether a
                // download is needed.
                DownloadsDB.getDB(context).updateFlags(1);
                startResult = DownloaderService.startDownloadServiceIfRequired(context,
                                CHANNEL_ID, pendingIntent, SALT, base64PublicKey);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (startResult != DownloaderService.NO_DOWNLOAD_REQUIRED) {
                safedkStartActivity(context, mainIntent);
                return true;
            }
        }

        notifyApkExpansionReady(context);
        return false;
    }

    /**
     * Builds the full path of the main expansion file for the installed versionCode, or returns an
     * empty string if the package cannot be looked up.
     */
    public static String getExpansionFileName(Context context)
    {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            String fileName = Helpers.getExpansionAPKFileName(context, true, packageInfo.versionCode);
            fileName = Helpers.generateSaveFileName(context, fileName);
            return fileName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean expansionFilesDelivered(Context context, long obbFileSize)
    {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String fileName = Helpers.getExpansionAPKFileName(context, true, packageInfo.versionCode);

            Log.d(context.getPackageName(), "Check apk expansion delivered: " + getExpansionFileName(context));
            // The file only counts as delivered if it exists with exactly obbFileSize bytes. The
            // final argument asks the helper to delete a file whose size does not match, so a
            // partial file is not treated as valid.
            return Helpers.doesFileExist(context, fileName, obbFileSize, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    class DownloaderClient extends BroadcastDownloaderClient
    {
        @Override
        public void onDownloadStateChanged(int newState)
        {
            // On completion the activity closes first and then native code is told the file path.
            // Any state numbered above STATE_COMPLETED shows its message and the retry button.
            if (newState == IDownloaderClient.STATE_COMPLETED) {
                ApkExpansionActivityBase.this.finish();
                notifyApkExpansionReady(ApkExpansionActivityBase.this);
            } else if (newState > IDownloaderClient.STATE_COMPLETED) {
                int stringResource = Helpers.getDownloaderStringResourceIDFromState(newState);
                mStatusTextView.setText(stringResource);
                mRefreshButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadProgress(DownloadProgressInfo progress)
        {
            // Progress is skipped while the total is still 0, which also avoids dividing by zero
            // inside the percent helper.
            if (progress.mOverallTotal > 0) {
                String progressStr = Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal);
                Log.i(ApkExpansionActivityBase.this.getTag(), "apk expansion downloading progress: " + progressStr);
                mStatusTextView.setText(progressStr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Retries with this activity's own class as the relaunch target, then hides
                    // the button and resets the displayed progress until new broadcasts arrive.
                    startDownloadingIfRequired(ApkExpansionActivityBase.this,
                        ApkExpansionActivityBase.this.getClass(),
                        getObbFileSize(), getBase64PublicKey());
                    mRefreshButton.setVisibility(View.GONE);
                    mStatusTextView.setText("0%");
                }
            });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Download broadcasts are only received between onStart and onStop, so updates sent while
        // the activity is hidden never reach the UI.
        mClient.register(this);
    }

    @Override
    protected void onStop()
    {
        mClient.unregister(this);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the download
            // screen is still there when the user returns.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static void notifyApkExpansionReady(Context context)
    {
        // Native code receives the sender name, the "apkExpansionReady" event and the expansion
        // file path, which can be empty if the lookup failed.
        NativeBridgeCallback.messageReceived("ApkExpansionActivityBase",
            "apkExpansionReady", getExpansionFileName(context));
    }

    public static void safedkStartActivity(Context context, Intent intent)
    {
        // Logs a fixed marker line before starting the activity; a null intent is ignored without
        // starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
