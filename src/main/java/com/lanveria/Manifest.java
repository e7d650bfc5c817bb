package com.lanveria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name is the application id followed by .permission.C2D_MESSAGE.
     */
    public static final String C2D_MESSAGE = "com.lanveria.capsasusun.permission.C2D_MESSAGE";
  }
}
