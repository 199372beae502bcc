/*
 * Cloud general-command handler whose command identity and handling are both native; handle passes
 * its context, command and discovery id unchanged to native a, and the static initializer calls
 * Loader.l first.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class GeneralCommandHandler2 implements com.prinevia.GeneralCommandHandler {
  static {
    Loader.l(-4907537);
  }

  public native void a(Context context, Zcloud.zGeneralCommand zGeneralCommand, String str);

  @Override
  public void handle(Context context, Zcloud.zGeneralCommand command, String discoveryId) {
      a(context, command, discoveryId);
  }

  @Override
  public native Zcloud.generic_command_names forCommand();
}
