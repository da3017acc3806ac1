package com.welvivik.yy;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
