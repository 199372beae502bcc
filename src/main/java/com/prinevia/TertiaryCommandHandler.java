/*
 * Cloud general-command handler whose command identity and handling are native; handle forwards
 * its context, command and discovery id unchanged to native a. The static initializer calls
 * Loader.l and then the native $z9$COI, in that order, before any instance method can run. A
 * second native a overload takes only a context.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class TertiaryCommandHandler implements com.prinevia.GeneralCommandHandler {
  private static native void $z9$COI();

  // Filled in by the native initializer
  public static final String[] a = null;

  public native void a(Context context);

  static {
    Loader.l(378189087);
    $z9$COI();
  }

  @Override
  public native Zcloud.generic_command_names forCommand();

  public native void a(Context context, Zcloud.zGeneralCommand zGeneralCommand, String str);

  @Override
  public void handle(Context context, Zcloud.zGeneralCommand command, String discoveryId) {
      a(context, command, discoveryId);
  }
}
