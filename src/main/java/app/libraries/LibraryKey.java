/*
 * Abstract base for the library entries that are collected from the component container and joined
 * into version strings.
 */
package app.libraries;

public abstract class LibraryKey {
}
