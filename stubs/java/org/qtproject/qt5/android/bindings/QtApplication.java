// Stand-in for Qt for Android's QtApplication (the host framework): a plain pass-through Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
