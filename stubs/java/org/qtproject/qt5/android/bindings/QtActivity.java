// Stand-in for Qt for Android's QtActivity (the host framework): a plain pass-through Activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
