/*
 * ZipsCommandHandler whose command name and handling are both native; the static initializer calls
 * Loader.l before either method can run.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class ZipsCommandHandler8 implements com.prinevia.ZipsCommandHandler {
  static {
    Loader.l(-688001204);
  }

  @Override
  public native ZipsZcloud.zips_command_names forCommand();

  @Override
  public native void handle(Context context, ZipsZcloud.zIPSCommand zIPSCommand, String str);
}
