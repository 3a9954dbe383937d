package com.example.waywardpoint;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all ships 22 legacy org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpConnectionParams, ...)
 * and Robolectric takes org.apache.http.* from android-all first. Mixed with httpclient 4.5 this breaks HTTPS
 * (IncompatibleClassChangeError). Loading org.apache.http.* from the normal test classpath
 * (httpcore/httpclient/httpmime, declared before android-all in the POM) keeps them consistent.
 * Use it on EVERY test class: Robolectric reuses cached sandboxes keyed by a config whose equals() ignores
 * doNotAcquirePackage, so a class run with the plain runner first would hand its sandbox to this one.
 * It also starts the stand-in servers of stubs/shopstub once per JVM, unless they already run.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // JUnit builds one runner per test class, so this runs once per class, before any of its
        // tests; if super(testClass) throws, the servers are not started.
        shopstub.ShopStub.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Built for each test method from the base configuration, so everything
        // RobolectricTestRunner sets is kept; the trailing dot limits the exclusion to packages
        // under org.apache.http.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
