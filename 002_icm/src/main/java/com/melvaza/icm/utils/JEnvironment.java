package com.melvaza.icm.utils;

/**
 * The Java twin of Environment: reads the process environment without a
 * native peer.
 */
public class JEnvironment
{
   /**
    * Returns null for an unset variable, as System.getenv does.
    */
   public String getEnvironmentVariable(String variable)
   {
      return System.getenv(variable);
   }
}
