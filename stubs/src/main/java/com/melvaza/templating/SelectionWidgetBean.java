/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import com.melvaza.dc100.core.TItem;

/** A select widget. */
public class SelectionWidgetBean extends ChooserWidgetBean {
    public SelectionWidgetBean(TItem item, int type) {
        super(item, type);
    }
}
