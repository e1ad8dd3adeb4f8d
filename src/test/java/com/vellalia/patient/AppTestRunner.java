/*
 * Starts the server in a static initializer, which runs once per JVM when the runner class loads,
 * before any test class runs.
 */
package com.vellalia.patient;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Robolectric with the stand-in server started first, so that the app's start (ApiUrl) already points at it. */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        stubs.server.Server.start();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
