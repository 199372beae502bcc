/*
 * Implements ZipsCommandHandler with two native methods. handle takes a context, a zIPSCommand and
 * a string. forCommand returns a zips_command_names value.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class ZipsCommandHandler3 implements ZipsCommandHandler {

   static {
      Loader.l(64334686);
   }

   @Override
   public native void handle(Context context, ZipsZcloud.zIPSCommand command, String str);

   @Override
   public native ZipsZcloud.zips_command_names forCommand();
}
