/*
 * Runs each test with Robolectric's usual class-loader setup, except that org.apache.http classes
 * are left to the normal test classpath rather than acquired and instrumented by Robolectric's
 * loader.
 */
package com.evtania;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Lets org.apache.http come from httpclient rather than android-all's legacy copies, which break
 * DefaultHttpClient over https.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The trailing dot matches that package and its subpackages by prefix, without catching
        // other packages whose names merely begin with org.apache.http.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
