/*
 * Declares the app's custom push service permission name as a constant.
 */
package com.tortalio.linglingqihd;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String linglingqihd = "getui.permission.GetuiService.com.llq.linglingqihd";
  }
}
