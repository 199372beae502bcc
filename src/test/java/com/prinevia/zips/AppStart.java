/*
 * Resolves the package's launcher activity from the manifest, builds it with the launch intent and
 * lets the main looper run for five seconds. It then draws the decor view into a bitmap, writes it
 * as a PNG and prints every visible non-blank text. Nothing is asserted; the output is the printed
 * lines and the image file.
 */
package com.prinevia.zips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the manifest's launcher activity under Robolectric, with the manifest's
 * Application class. Prints the visible text and writes a PNG of the screen
 * ({@code -Dscreenshot=path}, default target/screenshots/AppStart.png). Run with
 * {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("AppStart: application " + ctx.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        // Resolves the launcher intent limited to this package; a null result would fail at
        // ri.activityInfo below.
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(launch, 0);
        // Device defaults are applied before the activity is created, so it starts with them.
        AppTestSupport.deviceDefaults();
        // The launch intent gets the resolved class explicitly.
        launch.setClassName(ctx, ri.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(ri.activityInfo.name), launch).setup().get();
        // Five one-second steps of the main looper let delayed posts made during startup run
        // before the screen is captured.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("AppStart: launched " + ri.activityInfo.name
                + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        // Math.max covers a view that has not been laid out: a width or height of 0 would make
        // createBitmap throw, so the bitmap is at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot system property overrides the default path, and the parent directories
        // are created next.
        File out = new File(System.getProperty("screenshot", "target/screenshots/AppStart.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("AppStart: screenshot " + out);
        System.out.println("AppStart: visible text:");
        printText(decor);
    }

    private static void printText(View view) {
        // A view that is not VISIBLE is skipped along with all its children, so text inside hidden
        // or gone groups is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank text is dropped, and newlines become spaces so that each text prints on one
            // indented line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
