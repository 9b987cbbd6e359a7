/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for code use.
 */
package com.jalnetro.jalnetro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalnetro.samplerestaurant.gcm.permission.C2D_MESSAGE";
  }
}
