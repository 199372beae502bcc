/*
 * ThreatReport built from a category id: a native static call turns the id into an argument array,
 * the superclass gets its third element and whether the first Value's i is non-zero, and a second
 * native call then receives the new object and the same array.
 */
package com.prinevia;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import z9.Loader;
import z9.Value;

public class NativeThreatItem extends com.prinevia.ThreatReport {
  private static native Object[] $z9$B61461d80(Integer num);

  private static native void $z9$E61461d80(Object obj, Object obj2);

  static {
    Loader.l(-1266499063);
  }

  @Override
  public native ThreatSeverity b();

  public NativeThreatItem(Integer categoryId) {
    this($z9$B61461d80(categoryId));
  }

  private NativeThreatItem(Object[] items) {
    super((Integer) items[2], ((Value) items[0]).i != 0);
    $z9$E61461d80(this, items);
  }
}
