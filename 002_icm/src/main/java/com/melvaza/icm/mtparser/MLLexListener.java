package com.melvaza.icm.mtparser;

/**
 * The MLLexListener interface provides a way to abort lexical
 * analysis for a thread.
 * 
 */

public interface MLLexListener
{
  /**
   * Interface fields are implicitly public static final, so every implementing class inherits this
   * constant.
   */
  long serialVersionUID=1000000000000L;

  /**
   * This method is called by the lexical analyzer to ask
   * if the application has asked to abort the thread of analysis.
   * @return  Return TRUE to abort the thread of analysis, otherwise return
   *          FALSE.
   */
  boolean abortThread();
}
