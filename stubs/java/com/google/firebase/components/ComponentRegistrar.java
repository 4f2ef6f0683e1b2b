// Stand-in for Firebase's ComponentRegistrar, which Firebase finds through the manifest's discovery entries.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
