/*
 * Stand-in for a permission helper that the first commit names only by this short name and that
 * no library here can be matched to: written from the app's calls.
 */
package c.k.a;

/** The outcome of a permission request. */
public interface c_2 {
    /** Denied for good: Android will not ask again. */
    void a();

    /** All granted. */
    void b();

    /** Denied, and it may be asked again. */
    void c();
}
