package com.prinevia.zlog;

/**
 * ZLog formats log messages with optional key/value arguments and forwards them
 * to the native logger.
 */
public class ZLog {
  /**
   * Negative means not yet read from the native side; 0 turns all logging off.
   */
  public static int level = -1;

  /**
   * Sends a debug message to the log.
   * @param message
   */
  public static void d(String message, Object... msg) {
    log(5, message, msg);
  }

  /**
   * Sends an info message to the log.
   * @param message
   */
  public static void i(String message, Object... msg) {
    log(4, message, msg);
  }

  /**
   * Sends a warn message to the log.
   * @param message
   */
  public static void w(String message, Object... msg) {
    log(3, message, msg);
  }

  /**
   * Sends an error message to the log.
   * @param message
   */
  public static void e(String message, Object... msg) {
    log(2, message, msg);
  }

  public static void log(int type, String message, Object... msg) {

    // Read lazily. If the native call throws an Error, level stays negative and is asked for again
    // on the next call.
    if (level < 0) {
      try {
        level = getZLogLevel();
      } catch (Error e) {
        // native library not available
      }
    }

    // Only 0 suppresses output; the message type is never compared against level.
    if (level == 0)
      return;

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(message);
    if (msg.length > 0) {
      stringBuilder.append(" - ");
      stringBuilder.append("(");
      // Arguments alternate key and value: ("a", 1, "b", 2) gives " - (a=1,b=2)". An odd count
      // leaves the last key without "=".
      int key = 0;
      for (Object obj: msg) {
        if (key == 1) {
          stringBuilder.append("=");
        }
        if (key == 2) {
          stringBuilder.append(",");
        }
        key ++;
        if (key > 2) {
          key = 1;
        }
        // Newlines become a backslash so each entry stays on one line. A null argument is appended
        // as "null".
        stringBuilder.append(obj == null ? null : obj.toString().replace("\n", "\\"));
      }
      stringBuilder.append(")");
    }

    try {
      logFromJava(type, "ZJava", stringBuilder.toString());
    } catch (Error e) {
      // native library not available
    }

  }

  public static native void logFromJava(int level, String process_tag, String message);

  public static native int getZLogLevel();
}
