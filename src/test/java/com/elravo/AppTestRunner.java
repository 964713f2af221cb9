package com.elravo;

import facebook.graph.GraphServer;
import funzay.server.FunzayServer;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The runner of every test: starts the Funzay server stand-in on loopback once and points
 * fzmobile.host at it before any test class runs; starts the Graph API stand-in once and points
 * each sandbox's Facebook SDK at it (graph.facebook.test resolves to loopback, see pom.xml);
 * takes org.apache.http.* from httpclient 4.5 (not android-all's stripped copies) and shares the
 * servers' classes with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final FunzayServer SERVER = new FunzayServer();
    public static final GraphServer GRAPH = new GraphServer();
    private static final int GRAPH_PORT;

    static {
        try {
            System.setProperty("fzmobile.host", SERVER.start().toString());
            GRAPH_PORT = GRAPH.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        Class.forName("com.facebook.Settings", true, sandbox.getRobolectricClassLoader())
                .getMethod("setFacebookDomain", String.class).invoke(null, "facebook.test:" + GRAPH_PORT);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("funzay.server")
                .doNotAcquirePackage("facebook.graph")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
