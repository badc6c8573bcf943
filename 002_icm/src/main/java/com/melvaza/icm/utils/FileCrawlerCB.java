package com.melvaza.icm.utils;

import java.io.File;

/**
  * Simple callback interface used with the FileCrawler object
  * @see FileCrawler
  */
public interface FileCrawlerCB {
    /**
      * The callback method to call for each file crawled
      * @param f the File information being crawled
      */
    public void processFile(File f) throws Exception;
}
