/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import java.util.List;
import java.util.ListIterator;

import com.melvaza.dc100.core.TItemContainer;

/** A container of widgets (type 10). */
public class AndContainerWidgetBean extends WidgetBean {
    private final List<WidgetBean> items;

    public AndContainerWidgetBean(TItemContainer item) {
        super(item, WidgetBeanFactory.AND_CONTAINER);
        items = WidgetBeanFactory.createBeans(item);
    }

    public ListIterator getItems() {
        return items.listIterator();
    }
}
