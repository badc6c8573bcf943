/*
 * Holds fixed build identification strings as compile-time constants; nothing here is computed at
 * run time.
 */
package com.melvaza.icm.utils;

public class BuildEnvironment
{
   public static final String IW_BUILDNUMBER = "71763";
   public static final String IW_BUILDTYPE = "SYM";
   public static final String IW_BUILDDATE = "20090112";
   public static final String IWARCH = "linux";
   public static final String MT_VERSION = "4.1.3";
}
