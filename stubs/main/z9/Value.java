// Stand-in for z9.Value, the protector runtime's box for one primitive inside the state arrays
// that libz9 hands to constructors; one field per JVM type letter.
package z9;

public final class Value {
    public boolean z;
    public byte b;
    public char c;
    public short s;
    public int i;
    public long j;
    public float f;
    public double d;
}
