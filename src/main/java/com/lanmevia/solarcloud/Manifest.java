/*
 * Holds the permission name constant, nested as Manifest.permission.solarcloud, for the push
 * service.
 */
package com.lanmevia.solarcloud;

public final class Manifest {
  public static final class permission {
    public static final String solarcloud=
      "getui.permission.GetuiService.com.idbk.solarcloud";
  }
}
