package vn.synovo.gamedt;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
