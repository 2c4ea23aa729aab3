package com.tibco.spotfire.metrics.simplecontainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of a simple container.
 */
public class SimpleContainer implements Container {

    /**
     * get checks these in order: mWiring, then mSingletonInstances, then mSingletonWiring.
     */
    private final Map<Class,Class> mWiring = new HashMap<>();
    private final Map<Class,Class> mSingletonWiring = new HashMap<>();
    private final Map<Class,Object> mSingletonInstances = new HashMap<>();

    /**
     * Wires up an interface type to a concrete type.
     * @param interfaceType A top level interface type that objects you consider dependencies to depend on.
     * @param implementerType A type which implements the interface for use throughout the application.
     */
    @Override
    public void wire(@NotNull Class interfaceType, @NotNull Class implementerType) {
        mWiring.put(interfaceType, implementerType);
    }

    /**
     * Wires up a singleton type.
     * @param interfaceType A top level interface type that objects you consider dependencies to depend on.
     * @param implementerType A singleton type which implements the interface for use throughout the application.
     */
    @Override
    public void wireSingleton(@NotNull Class interfaceType, @NotNull Class implementerType) {
        mSingletonWiring.put(interfaceType, implementerType);
    }

    /**
     * wires up a singleton object.
     * @param interfaceType A top level interface type that objects you consider dependencies to depend on.
     * @param singleton An object that must be used as a singleton.
     */
    @Override
    public void wireSingleton(@NotNull Class interfaceType, @NotNull Object singleton) {
        mSingletonInstances.put(interfaceType, singleton);
    }

    /**
     * Constructs an object of the requested type, injecting dependencies from the container as required.
     * @param type A type that was previously wired up to with a call to 'wire'.
     * @param <T> The type returned by this function.
     * @return An object with dependencies injected.
     */
    @Nullable
    @Override
    public <T> T get(@NotNull Class<T> type) throws InvocationTargetException, InstantiationException, IllegalAccessException {
        Object ret;

        // Types in mWiring get a new instance on every call, even if also wired as a singleton.
        Class objectType = mWiring.get(type);
        if (objectType != null) {
            ret = type.cast(construct(objectType));
        }
        else {
            Object object = mSingletonInstances.get(type);
            if (object!=null) {
                ret = type.cast(object);
            }
            else {
                // A singleton type is built on first request and stored under the requested type.
                // An unwired type reaches construct with null and yields null.
                objectType = mSingletonWiring.get(type);
                object = construct(objectType);
                if(object!=null) {
                    mSingletonInstances.put(type, object);
                    ret = type.cast(object);
                }
                else {
                    ret = null;
                }
            }
        }

        return (T)ret;
    }

    /**
     * Builds up an object, injecting values into all 'Inject' dependencies already wired with a call to 'wire'.
     * @param object An object to build up.
     */
    @Override
    public void buildUp(@NotNull Object object) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        // Only fields declared on the object's own class are seen, not inherited ones. An unwired
        // field is set to null, overwriting any value.
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(Inject.class)) {
                Class<?> type = f.getType();
                f.setAccessible(true);
                f.set(object, get(type));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T construct(Class<T> type) throws InvocationTargetException, InstantiationException, IllegalAccessException {
        Object ret;

        if (type == null) {
            ret = null;
        }
        else {
            // getConstructors returns public constructors in no particular order, so a class
            // should expose exactly one. A class with none throws ArrayIndexOutOfBoundsException.
            Constructor<?> constructor = type.getConstructors()[0];
            Class<?>[] parameters = constructor.getParameterTypes();
            List<Object> parameterObjects = new ArrayList<>();
            for (Class<?> parameter : parameters) {
                // Each parameter is resolved through get recursively, so unwired ones are passed
                // as null and a cycle between types recurses until the stack overflows.
                Object parameterObject = get(parameter);
                parameterObjects.add(parameterObject);
            }
            // Objects built here are not passed to buildUp, so their Inject fields stay unset.
            ret = type.cast(constructor.newInstance(parameterObjects.toArray()));
        }

        return (T)ret;
    }
}
