// Stand-in for Firebase's component Dependency.
package com.google.firebase.components;

/**
 * Only required dependencies; Firebase's class also has optional and set kinds.
 */
public class Dependency {
    private final Class<?> mAnInterface;

    private Dependency(Class<?> anInterface) {
        mAnInterface = anInterface;
    }

    public static Dependency required(Class<?> anInterface) {
        return new Dependency(anInterface);
    }

    public Class<?> getInterface() {
        return mAnInterface;
    }
}
