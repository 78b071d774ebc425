/*
 * Runs as a plain program and shows the expected locking: a registration made outside the reporter
 * holds the registry set's monitor.
 */
package app.libraries;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import java.util.Collections;

/**
 * The README's example of the library versions reporter: a component runtime provides two
 * LibraryVersion values and the reporter made by LibraryRegistryFactory; one more version is
 * registered on the shared registry, and the reporter's answer is printed.
 */
public final class LibraryVersionsExample {

    public static void main(String[] args) {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.intoSet(new LibraryVersion("parse-android", "1.17.3"), LibraryKey.class),
                Component.intoSet(new LibraryVersion("glide", "4.11.0"), LibraryKey.class),
                Component.builder(VersionProvider.class)
                        .add(Dependency.setOf(LibraryKey.class))
                        .factory(LibraryRegistryFactory.INSTANCE)
                        .build());
        // Getting the reporter runs the factory, which creates the LibraryRegistry.instance used
        // on the next line.
        VersionProvider reporter = runtime.get(VersionProvider.class);
        // Additions take the set's own lock, as LibraryRegistry requires, since a LinkedHashSet is
        // not synchronized.
        synchronized (LibraryRegistry.instance.registeredVersions) {
            LibraryRegistry.instance.registeredVersions.add(new LibraryVersion("control", "1.0"));
        }
        // Prints the two container pairs in the container's order, then control/1.0 after one
        // space.
        System.out.println(reporter.getVersions());
    }
}
