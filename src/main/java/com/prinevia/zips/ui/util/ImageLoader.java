/*
 * Loads images into views. A resource drawable can be tinted synchronously. An installed app's
 * icon or an image fetched from a URL is loaded on a new thread, and the result is handed back to
 * the view's UI thread with View.post. The boolean results only report whether loading was
 * started, not whether an image was set.
 */
package com.prinevia.zips.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.ZipsApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
  /**
   * MULTIPLY combines the drawable's pixels with the colour resource, darkening it toward that
   * colour rather than replacing it.
   */
  public static Drawable loadTintedDrawable(Context context, int drawableId, int colorId) {
    Drawable drawable = ContextCompat.getDrawable(context, drawableId);
    drawable.setColorFilter(ContextCompat.getColor(context, colorId),
        PorterDuff.Mode.MULTIPLY);

    return drawable;
  }

  /**
   * Returns true as soon as a background thread is started for an installed package; the icon
   * appears later. Returns false, with no change to the view, when the package is not installed.
   */
  public static boolean loadAppIcon(ImageView imageView, String packageName) {
    String msg = "setDrawable: " + packageName;

    msg = "\tInstalled: " + ApkUtil.isPackageInstalled(packageName);

    if (ApkUtil.isPackageInstalled(packageName)) {
      new Thread(() -> {
        try {
          final PackageManager pm = imageView.getContext().getPackageManager();
          final Drawable drawable = pm.getApplicationIcon(packageName);

          String message = "\tCalling setImageDrawable: " + drawable.hashCode();
          // Views may only be changed on their UI thread, so the drawable is posted back to the
          // view from the worker thread.
          imageView.post(()-> {
            imageView.setImageDrawable(drawable);
          });
        } catch (PackageManager.NameNotFoundException e) {
          String s = "Exception:  " + e.getMessage();
        }
      }).start();
      return true;
    }
    return false;
  }

  /**
   * A malformed URL, which is an IOException subclass, returns false at once. Read and decode
   * failures happen later on the worker thread, are swallowed there, and the method has already
   * returned true.
   */
  public static boolean loadUrlImage(final ImageView imageView, final String appIconUrl) {
    try {
      final URL url = new URL(appIconUrl);
      new Thread(()-> {
        try {
          // Tags this thread's socket traffic so that network usage statistics attribute it to
          // this tag.
          TrafficStats.setThreadStatsTag(10001);
          try (final InputStream inputStream = url.openStream()) {
            // BitmapFactory.decodeStream returns null for data it cannot decode, which yields a
            // drawable with no bitmap.
            final BitmapDrawable drawable = new BitmapDrawable(ZipsApp.getInstance().getResources(),
                BitmapFactory.decodeStream(inputStream));
            imageView.post(() -> imageView.setImageDrawable(drawable));
          }
        } catch (java.io.IOException e) {
          String message ="Exception:  " + e.getMessage();
        }
      }).start();
    } catch (java.io.IOException e) {
      String msg = "Exception: " + e;
      return false;
    }

    return true;
  }
}
