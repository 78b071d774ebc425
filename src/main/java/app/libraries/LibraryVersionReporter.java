/*
 * Version provider that builds a space-separated list of name/version entries. The fixed part
 * comes from the container's set and is joined once, at construction; the live part is read from
 * the shared registry on each getVersions call.
 */
package app.libraries;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class LibraryVersionReporter implements VersionProvider {
  public final LibraryRegistry registry;
  public final String versionString;

  public LibraryVersionReporter(Set<LibraryKey> set, LibraryRegistry libraryRegistry) {
    this.versionString = LibraryVersionReporter.joinVersions(set);
    this.registry = libraryRegistry;
  }

  /**
   * Example: entries (core, 1.0) and (ml, 2.1) give "core/1.0 ml/2.1", with no trailing space
   * because the separator is added only when another entry follows. An empty set gives "". Order
   * follows the set's iterator.
   */
  public static String joinVersions(Set<LibraryKey> set) {
    StringBuilder stringBuilder = new StringBuilder();
    Iterator<LibraryKey> iterator = set.iterator();
    while (iterator.hasNext()) {
      LibraryVersion libraryVersion = (LibraryVersion) iterator.next();
      stringBuilder.append(libraryVersion.libraryName);
      stringBuilder.append('/');
      stringBuilder.append(libraryVersion.version);
      if (!iterator.hasNext()) continue;
      stringBuilder.append(' ');
    }
    return stringBuilder.toString();
  }

  @Override
  public String getVersions() {
    LibraryRegistry libraryRegistry = this.registry;
    Set set;
    // This first locked read only checks for emptiness; with nothing registered, the fixed part is
    // returned alone.
    synchronized (libraryRegistry.registeredVersions) {
      set = Collections.unmodifiableSet(libraryRegistry.registeredVersions);
    }
    if (set.isEmpty()) {
      return this.versionString;
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(this.versionString);
    // Separator between the fixed part and the registry part; with an empty fixed part and one
    // registered x/1, the result is " x/1".
    stringBuilder.append(' ');
    LibraryRegistry currentRegistry = this.registry;
    Set currentSet;
    synchronized (currentRegistry.registeredVersions) {
      // Copying under the lock lets joinVersions iterate over a snapshot while other threads
      // register; the registry can still change between the two locked reads.
      currentSet = new java.util.LinkedHashSet<>(currentRegistry.registeredVersions);
    }
    stringBuilder.append(LibraryVersionReporter.joinVersions(currentSet));
    return stringBuilder.toString();
  }

}
