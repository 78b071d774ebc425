/*
 * Immutable pair of library name and version with value equality; the constructor rejects null for
 * either field.
 */
package app.libraries;

public final class LibraryVersion extends LibraryKey {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    // The name is checked first, so when both arguments are null the error names libraryName.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public boolean equals(Object object) {
    boolean equal = true;
    if (object == this) return true;
    if (object instanceof LibraryKey) {
      LibraryVersion other = (LibraryVersion) object;
      // Equality needs both the name and the version to match, so one library listed with two
      // versions gives two distinct entries.
      if (!(this.libraryName.equals(other.libraryName) && this.version.equals(other.version))) return false;
      return equal;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplication binds tighter than XOR, so this computes ((name hash ^ 1000003) * 1000003) ^
    // version hash; both fields feed in, so equal objects get equal hashes.
    return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
  }

  @Override
  public String toString() {
    // For name a and version 1 the result is LibraryVersion{libraryName=a, version=1}.
    StringBuilder stringBuilder = new StringBuilder("LibraryVersion{libraryName=");
    stringBuilder.append(this.libraryName);
    stringBuilder.append(", version=");
    stringBuilder.append(this.version);
    return stringBuilder.append("}").toString();
  }

}
