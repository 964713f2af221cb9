package com.elravo;

import funzay.server.FunzayServer;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: starts the Funzay server stand-in on loopback once and points
 * fzmobile.host at it before any test class runs; takes org.apache.http.* from httpclient 4.5
 * (not android-all's stripped copies) and shares the server's class with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final FunzayServer SERVER = new FunzayServer();

    static {
        try {
            System.setProperty("fzmobile.host", SERVER.start().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("funzay.server")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
