package com.example.happylearning;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
