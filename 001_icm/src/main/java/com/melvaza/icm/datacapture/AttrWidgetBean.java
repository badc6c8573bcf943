/*
 * Wraps a WidgetBean as a MetataggerBean whose getType always reports the fixed code -2.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.templating.WidgetBean;

public class AttrWidgetBean extends MetataggerBean
{
    public AttrWidgetBean(WidgetBean contentBean)
    {
        super(contentBean);
    }

    public int getType()
    {
        return -2;
    }

}
