/*
 * Runs three root checks and answers true as soon as one succeeds. The first looks at the build
 * tags, the second probes a fixed list of file paths, and the third starts a child process that
 * asks which for su.
 */
package com.velraro;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Tells whether the device looks rooted: a test-keys build, a su binary or root manager on disk, or su on the path. */
public class RootUtil {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    public static boolean isDeviceRooted() {
        // Because || short-circuits, the process in canFindSu only starts when both file-free
        // checks have failed.
        return hasTestKeys() || hasSuFile() || canFindSu();
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuFile() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean canFindSu() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line from which counts as su being found. No output gives false, and so
            // does an exec failure such as a missing which binary, through the catch below.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                // destroy ends the child even after an early return from the read.
                process.destroy();
            }
        }
    }
}
