/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import java.util.List;
import java.util.ListIterator;

/** One instance of a replicant: a copy of its prototype's widgets. */
public class ReplicantInstance {
    private final List<WidgetBean> beans;

    public ReplicantInstance(List<WidgetBean> beans) {
        this.beans = beans;
    }

    public ListIterator getWidgetBeanIterator() {
        return beans.listIterator();
    }
}
