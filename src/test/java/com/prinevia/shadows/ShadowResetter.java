/*
 * Reads robolectric.properties from the test classpath and loads every class in its
 * comma-separated "shadows" list. It then calls each static @Resetter method found on those
 * classes. It supplies no shadows or packages of its own and only hooks into the reset after each
 * test.
 */
package com.prinevia.shadows;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Robolectric calls @Resetter methods only through ShadowProviders (found by ServiceLoader), not for shadows named in
 * robolectric.properties. This provider runs the @Resetter methods of those shadows after each test, so that static
 * state (EventBus, WorkManager, the engine stand-ins) starts fresh for the next test of the same class.
 */
@DoNotInstrument
public class ShadowResetter implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        Properties properties = new Properties();
        // The file is looked up through this class's loader, the same loader that loads the shadow
        // classes below.
        try (InputStream in = ShadowResetter.class.getClassLoader().getResourceAsStream("robolectric.properties")) {
            if (in == null) {
                // Without the file there is nothing to reset, and the reset is skipped without
                // error.
                return;
            }
            properties.load(in);
            // A missing key gives "", which splits into one empty name that the check below skips;
            // trailing commas and spaces are tolerated too.
            for (String name : properties.getProperty("shadows", "").split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                // The class is initialised here, so its static state exists before its resetter
                // runs.
                Class<?> shadow = Class.forName(name.trim(), true, ShadowResetter.class.getClassLoader());
                for (Method method : shadow.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Resetter.class)) {
                        // Private resetters are made callable; invoke(null) works only on static
                        // methods, and any other method fails the reset.
                        method.setAccessible(true);
                        method.invoke(null);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a misspelt class name or a throwing resetter, becomes one
            // IllegalStateException.
            throw new IllegalStateException("resetting the shadows of robolectric.properties", e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        // An empty array, so this provider adds no packages to instrument.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
