/*
 * Small text helpers: capitalization of space-separated words, and localized enabled/disabled and
 * yes/no labels, which return an empty string when no Context is given.
 */
package com.prinevia.zips.ui.util;

import android.content.Context;

import com.assacnetworks.zips.R;

public class TextFormatUtil {

  /**
   * Only the first character of each word is upper-cased; the rest is kept. Each word gets a
   * trailing space, so "hello  world" splits into "hello", "" and "world" and becomes "Hello
   * World " with one space at the end. Trailing spaces in the input are dropped by split.
   */
  public static String capitalizeWords(String input) {

    String[] words = input.split(" ");
    StringBuilder formattedText = new StringBuilder();
    for (String word : words) {
      String formattedWord =
          word.isEmpty() ? word : word.substring(0, 1).toUpperCase() + word.substring(1);
      formattedText.append(formattedWord + " ");
    }
    return formattedText.toString();
  }

  public static String getEnabledText(Context context, boolean enabled) {
    return context != null ? context.getString(enabled ? R.string.enabled : R.string.disabled) :
        "";
  }

  public static String getYesNoText(Context context, boolean enabled) {
    return context != null ? context.getString(enabled ? R.string.yes : R.string.no) :
        "";
  }

}
