/*
 * Exposes the app's map-receive permission name as a string constant.
 */
package com.telmevel.visitkc;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.telmevel.visitkc.permission.MAPS_RECEIVE";
  }
}
