// Stand-in for Firebase's Component: the interface it provides, what it needs and the factory that makes it.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Component<T> {
    private final Class<T> mProvided;
    private final List<Dependency> mDependencies;
    private final ComponentFactory<T> mFactory;

    private Component(Class<T> provided, List<Dependency> dependencies, ComponentFactory<T> factory) {
        mProvided = provided;
        mDependencies = Collections.unmodifiableList(dependencies);
        mFactory = factory;
    }

    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<>(anInterface);
    }

    public Class<T> getProvidedInterface() {
        return mProvided;
    }

    public List<Dependency> getDependencies() {
        return mDependencies;
    }

    public ComponentFactory<T> getFactory() {
        return mFactory;
    }

    public static class Builder<T> {
        private final Class<T> mProvided;
        private final List<Dependency> mDependencies = new ArrayList<>();
        private ComponentFactory<T> mFactory;

        private Builder(Class<T> provided) {
            mProvided = provided;
        }

        /**
         * Adds without checks, while Firebase's builder throws if a component depends on an
         * interface it provides itself.
         */
        public Builder<T> add(Dependency dependency) {
            mDependencies.add(dependency);
            return this;
        }

        /**
         * A null factory is accepted here until build, whereas Firebase's builder rejects it at
         * once.
         */
        public Builder<T> factory(ComponentFactory<T> factory) {
            mFactory = factory;
            return this;
        }

        public Component<T> build() {
            if (mFactory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(mProvided, mDependencies, mFactory);
        }
    }
}
