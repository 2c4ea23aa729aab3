package com.tibco.spotfire.metrics.simplecontainer;

import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A very simple dependency injection container.
 */
public interface Container {
    /**
     * Wires up an interface type to a concrete type.
     * @param interfaceType A top level interface type that objects you consider dependencies to depend on.
     * @param implementerType A type which implements the interface for use throughout the application.
     */
    void wire(@NotNull Class interfaceType,@NotNull Class implementerType);

    /**
     * Wires up a singleton type.
     * @param interfaceType A top level interface type that objects you consider dependencies to depend on.
     * @param implementerType A singleton type which implements the interface for use throughout the application.
     */
    void wireSingleton(@NotNull Class interfaceType, @NotNull Class implementerType);

    /**
     * wires up a singleton object.
     * @param interfaceType A top level interface type that objects you consider dependencies to depend on.
     * @param singleton An object that must be used as a singleton.
     */
    void wireSingleton(@NotNull Class interfaceType, @NotNull Object singleton);

    /**
     * Constructs an object of the requested type, injecting dependencies from the container as required.
     * @param type A type that was previously wired up to with a call to 'wire'.
     * @param <T> The type returned by this function.
     * @return An object with dependencies injected.
     */
    @Nullable
    <T> T get(@NotNull Class<T> type) throws InvocationTargetException, InstantiationException, IllegalAccessException;

    /**
     * Builds up an object, injecting values into all 'Inject' dependencies already wired with a call to 'wire'.
     * @param object An object to build up.
     */
    void buildUp(@NotNull Object object) throws IllegalAccessException, InvocationTargetException, InstantiationException;
}
