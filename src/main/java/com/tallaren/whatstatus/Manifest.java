/*
 * Holds the name of the app's own C2D_MESSAGE permission as a string constant.
 */
package com.tallaren.whatstatus;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.tallaren.whatstatus.permission.C2D_MESSAGE";
  }
}
