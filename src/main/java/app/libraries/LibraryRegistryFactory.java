/*
 * Component factory that builds the version provider from every library entry in the container and
 * from one registry shared by all calls.
 */
package app.libraries;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class LibraryRegistryFactory implements ComponentFactory<VersionProvider> {
  public static final LibraryRegistryFactory INSTANCE = new LibraryRegistryFactory();

  @Override
  public VersionProvider create(ComponentContainer container) {
    Set<LibraryKey> set = container.setOf(LibraryKey.class);
    // Lazily creates the shared registry
    LibraryRegistry registry = LibraryRegistry.instance;
    // Double-checked locking: the outer check skips the lock once the registry exists, and the
    // inner check, made under the class lock, stops two threads from each creating a registry.
    if (registry == null) {
      synchronized (LibraryRegistry.class) {
        registry = LibraryRegistry.instance;
        if (registry == null) {
          registry = new LibraryRegistry();
          LibraryRegistry.instance = registry;
        }
      }
    }
    return new LibraryVersionReporter(set, registry);
  }

}
