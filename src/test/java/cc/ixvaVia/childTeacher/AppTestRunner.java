/*
 * Builds each test method's Robolectric class-loader configuration from the default one, but stops
 * Robolectric from loading classes whose names start with org.apache.http., so they come from the
 * test class path.
 */
package cc.ixvaVia.childTeacher;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that leaves org.apache.http to the class path (android-all holds stale copies). */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from the superclass configuration for this method, so every other
        // default setting stays in force.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
