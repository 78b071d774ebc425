/*
 * Holds the process-wide registry that the reporter reads after the container's own versions.
 */
package app.libraries;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The one shared registry of library versions. LibraryRegistryFactory creates it on first use;
 * versions are added to and read from registeredVersions under that set's own lock.
 */
public final class LibraryRegistry {
  public static volatile LibraryRegistry instance;

  /**
   * Insertion order is kept, so registered pairs are reported in the order they were added.
   */
  public final Set<LibraryKey> registeredVersions = new LinkedHashSet<>();
}
