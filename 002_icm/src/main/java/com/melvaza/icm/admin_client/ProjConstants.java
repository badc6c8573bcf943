/*
 * Collects fixed string values used across the project, most of them file names with extensions
 * such as .xml, .cfg, .lck and .tst. Each is public static final, so callers read it through the
 * class without creating an instance.
 */
package com.melvaza.icm.admin_client;

/**
 * This class is just a collection of constants used across the project.
 */

public class ProjConstants
{
   public static final String HEADERFN = "header.xml" ;
   public static final String METADATAFN = "metadata.xml" ;   
   public static final String PRJCFG = "prj.cfg" ;
   public static final String VOCABDB = "vocabulary" ;
   public static final String USERDOCS = "userdocs" ;
   public static final String CORRUPTED_LOCK = "corupted.lck" ;
   public static final String INCOMPLETE_LOCK = "incomplete.lck" ;
   public static final String SIMPLE_TEST = "SimpleTest.tst" ;
   public static final String PROJECT_HOME = "mtstudio_home";
}
