/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package vn.synovo.gamedt;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="vn.synovo.gamedt.permission.C2D_MESSAGE";
  }
}
