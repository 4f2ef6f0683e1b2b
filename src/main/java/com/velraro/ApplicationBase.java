/*
 * A Qt application subclass whose onCreate only passes through to the Qt base class.
 */
package com.velraro;

import org.qtproject.qt5.android.bindings.QtApplication;

abstract public class ApplicationBase extends QtApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
