/*
 * Registers one component with Firebase's component system, a provider of InternalAuthProvider
 * that depends on FirebaseApp. When a component asks for InternalAuthProvider, the factory returns
 * the FirebaseRestAuth instance obtained for the app's application context, so Firebase services
 * that look up the internal auth provider use it.
 */
package com.velraro;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.internal.InternalAuthProvider;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.ArrayList;
import java.util.List;

public class RestAuthRegistrar implements ComponentRegistrar
{
  @Override
  public List<Component<?>> getComponents() {
    Log.d("FirebaseRestAuth", "RestAuthRegistrar.getComponents()");

    // The required dependency means the container has a FirebaseApp to hand to the factory.
    Component c= Component.builder(InternalAuthProvider.class)
            .add(Dependency.required(FirebaseApp.class))
            .factory(new ComponentFactory<InternalAuthProvider>() {
              @Override
              public InternalAuthProvider create(ComponentContainer container) {
                return FirebaseRestAuth.getInstance(container.get(FirebaseApp.class).getApplicationContext());
              }
            })
            .build();

    List<Component<?>> result= new ArrayList<>();
    result.add(c);
    return result;
  }
}
