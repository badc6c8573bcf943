/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import com.melvaza.dc100.core.TItem;

/** A widget that holds one value, which the form may require. */
public class SimpleWidgetBean extends WidgetBean {
    private final boolean required;

    protected SimpleWidgetBean(TItem item, int type) {
        super(item, type);
        required = "true".equals(item.GetElement().getAttribute("required"));
    }

    public boolean isRequired() {
        return required;
    }
}
