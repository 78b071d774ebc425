/*
 * Implemented by the reporter that LibraryRegistryFactory makes for a component runtime.
 */
package app.libraries;

/**
 * Reports the versions of the libraries in use as "name/version" pairs separated by spaces.
 */
public interface VersionProvider {
  String getVersions();
}
