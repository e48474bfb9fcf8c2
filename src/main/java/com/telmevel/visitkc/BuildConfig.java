package com.telmevel.visitkc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
