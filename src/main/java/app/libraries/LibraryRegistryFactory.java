package app.libraries;

import c.e.b.g.e_2;
import c.e.b.g.h_2;
import c.e.b.g.x;

import java.util.Set;

/**
 * Container factory that builds a version reporter from the set of LibraryKey values taken from
 * the container and the one shared registry.
 */
public final class LibraryRegistryFactory implements h_2 {
  public static final LibraryRegistryFactory INSTANCE = new LibraryRegistryFactory();

  @Override
  public Object a(e_2 container) {
    Set<LibraryKey> set = ((x) container).c(LibraryKey.class);
    // Lazily creates the shared registry
    LibraryRegistry registry = LibraryRegistry.instance;
    // Double-checked locking: the second read inside the lock keeps two threads from each creating
    // a registry.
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
