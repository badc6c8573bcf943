/*
 * Wraps a native peer. The constructor stores the handle returned by initializePeer, and dispose
 * and getEnvironmentVariable pass that stored handle to their native counterparts.
 */
package com.melvaza.icm.utils;

public class Environment
{
   private int handle = 0;

   public Environment()
   {
      handle = initializePeer();
   }

   public void dispose()
   {
      dispose(handle);
   }

   public String getEnvironmentVariable(String variable) throws JNIException
   {
      return getEnvironmentVariable(handle, variable);
   }

   // Declare the JNI methods
   private native int initializePeer();
   private native void dispose(int handle);
   private native String getEnvironmentVariable(int handle, String variable) throws JNIException;
   public static native boolean isInUse(int handle);
   public static native int getNumDescriptors();
}
