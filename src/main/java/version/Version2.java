/*
 * Represents a major.minor.patch version whose three parts, each 0 to 255, are packed into one int
 * when it is constructed. Ordering, equality and hashing all compare that packed value, and
 * toString prints the dotted form.
 */
package version;

public final class Version2 implements Comparable<Version2> {
  private final int major;
  private final int minor;
  private final int patch;
  private final int packed;

  public static final Version2.Companion companion = new Version2.Companion();
  public static final Version2 CURRENT = new Version2(1, 3, 50);

  /**
   * Puts major in bits 16-23, minor in bits 8-15 and patch in bits 0-7. For example, 1.3.50 gives
   * 65536 + 768 + 50 = 66354.
   */
  private final int pack(int major, int minor, int patch) {
    if (0 <= major && 255 >= major && 0 <= minor && 255 >= minor && 0 <= patch && 255 >= patch) {
      return (major << 16) + (minor << 8) + patch;
    }
    String message = "Version components are out of range: " + major + '.' + minor + '.' + patch;
    throw new IllegalArgumentException(message);
  }

  @Override
  public int compareTo(Version2 other) {
    // Packed values lie between 0 and 16777215, so the subtraction cannot overflow, and its sign
    // orders the versions.
    return this.packed - other.packed;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    Version2 version = other instanceof Version2 ? (Version2) other : null;
    if (version != null) {
      return this.packed == version.packed;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.packed;
  }

  @Override
  public String toString() {
    return this.major + "." + this.minor + "." + this.patch;
  }

  public Version2(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.packed = this.pack(major, minor, patch);
  }

   public static final class Companion {
    private Companion() {
    }
  }
}
