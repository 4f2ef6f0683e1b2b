// Stand-in for Firebase's ComponentContainer: hands a component the instances it depends on.
package com.google.firebase.components;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);
}
