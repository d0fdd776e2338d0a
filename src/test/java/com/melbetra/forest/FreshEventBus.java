package com.melbetra.forest;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives each test a new default EventBus, as a new app process has (registered in
 * META-INF/services). When a test ends, Robolectric drops what still waits on the main looper: an
 * event posted there from a background thread (a service's timer, a session push) is then lost,
 * and the bus's main-thread poster stays marked busy, so no later background post would reach a
 * main-thread subscriber in any later test of the run.
 */
public class FreshEventBus implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            // Clearing the static field makes the next EventBus.getDefault() build a new bus,
            // leaving the old bus's subscribers and busy main-thread poster behind.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Setup fails here rather than letting the test run on the old bus.
            throw new IllegalStateException(e);
        }
    }
}
