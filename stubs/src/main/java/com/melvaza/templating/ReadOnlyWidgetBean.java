/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import com.melvaza.dc100.core.TItem;

public class ReadOnlyWidgetBean extends WidgetBean {
    public ReadOnlyWidgetBean(TItem item, int type) {
        super(item, type);
    }
}
