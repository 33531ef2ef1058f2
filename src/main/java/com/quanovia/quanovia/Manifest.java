/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.quanovia.quanovia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.quanovia.quanovia.permission.C2D_MESSAGE";
  }
}
