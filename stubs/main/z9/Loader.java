// Stand-in for z9.Loader, the runtime of the native-code protector: its real l(int) binds each
// class's native methods inside libz9, which can't be had. Here it does nothing; under Robolectric the
// packages com.prinevia. and z9. are instrumented, so the native methods answer defaults or their shadows.
package z9;

public final class Loader {
    private Loader() {
    }

    public static void l(int classId) {
    }
}
