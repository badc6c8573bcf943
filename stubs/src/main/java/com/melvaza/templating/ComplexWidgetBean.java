/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import com.melvaza.dc100.core.TItemContainer;

/** A replicant (type 12): instances of a prototype, at least min of them and at most max. */
public class ComplexWidgetBean extends WidgetBean {
    private final TItemContainer item;
    private final int min;
    private final int max;
    private final List<ReplicantInstance> replicants = new ArrayList<ReplicantInstance>();

    public ComplexWidgetBean(TItemContainer item) {
        super(item, WidgetBeanFactory.REPLICANT);
        this.item = item;
        String minAttr = item.GetElement().getAttribute("min");
        String maxAttr = item.GetElement().getAttribute("max");
        min = minAttr.length() == 0 ? 0 : Integer.parseInt(minAttr);
        max = maxAttr.length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(maxAttr);
        for (int i = 0; i < min; i++)
            replicants.add(new ReplicantInstance(WidgetBeanFactory.createBeans(item)));
    }

    public ListIterator getPrototype() {
        return WidgetBeanFactory.createBeans(item).listIterator();
    }

    public ListIterator getReplicants() {
        return replicants.listIterator();
    }

    public int getMinNumberOfReplicants() {
        return min;
    }

    public int getMaxNumberOfReplicants() {
        return max;
    }
}
