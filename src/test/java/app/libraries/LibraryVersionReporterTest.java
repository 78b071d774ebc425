/*
 * Builds a real component runtime around LibraryRegistryFactory. It checks the reporter's output
 * format, its reading of the shared registry, and LibraryVersion equality.
 */
package app.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class LibraryVersionReporterTest {

    @Before
    public void emptyTheSharedRegistry() {
        // Clearing the shared instance makes each test's factory create a new registry, so
        // versions added in one test do not leak into another.
        LibraryRegistry.instance = null;
    }

    /** The reporter that a component runtime with these LibraryVersion values makes. */
    private static VersionProvider reporter(LibraryVersion... versions) {
        List<Component<?>> components = new ArrayList<>();
        for (LibraryVersion version : versions) {
            // Each version is contributed to the runtime's set of LibraryKey values, which the
            // reporter component receives.
            components.add(Component.intoSet(version, LibraryKey.class));
        }
        components.add(Component.builder(VersionProvider.class)
                .add(Dependency.setOf(LibraryKey.class))
                .factory(LibraryRegistryFactory.INSTANCE)
                .build());
        // Runnable::run runs the runtime's work on the calling thread, and the empty list means no
        // registrars.
        return new ComponentRuntime(Runnable::run, Collections.emptyList(),
                components.toArray(new Component<?>[0])).get(VersionProvider.class);
    }

    @Test
    public void theContainersVersionsAreReportedWithSingleSpaces() {
        // The container's set has no order of its own: the pairs come as it gives them.
        String versions = reporter(new LibraryVersion("a", "1"), new LibraryVersion("b", "2")).getVersions();
        // Splitting with limit -1 keeps empty pieces, so a double or trailing space would add an
        // empty string and fail the comparison.
        assertEquals(new HashSet<>(Arrays.asList("a/1", "b/2")), new HashSet<>(Arrays.asList(versions.split(" ", -1))));
        // No versions at all are reported as the empty string.
        assertEquals("", reporter().getVersions());
    }

    @Test
    public void registeredVersionsFollowAfterOneSpace() {
        VersionProvider reporter = reporter(new LibraryVersion("a", "1"));
        assertEquals("a/1", reporter.getVersions());
        // Versions added after the reporter was made still show up, so the reporter reads the
        // registry on every call.
        LibraryRegistry.instance.registeredVersions.add(new LibraryVersion("c", "3"));
        LibraryRegistry.instance.registeredVersions.add(new LibraryVersion("d", "4"));
        // Registered versions come after the container's, in the order they were added.
        assertEquals("a/1 c/3 d/4", reporter.getVersions());
    }

    @Test
    public void versionsAreEqualByNameAndVersion() {
        LibraryVersion version = new LibraryVersion("a", "1");
        assertEquals(version, new LibraryVersion("a", "1"));
        assertEquals(version.hashCode(), new LibraryVersion("a", "1").hashCode());
        assertNotEquals(version, new LibraryVersion("b", "1"));
        assertNotEquals(version, new LibraryVersion("a", "2"));
        assertEquals("LibraryVersion{libraryName=a, version=1}", version.toString());
    }
}
