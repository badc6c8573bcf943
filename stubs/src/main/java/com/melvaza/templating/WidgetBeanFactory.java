/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.melvaza.dc100.core.TItem;
import com.melvaza.dc100.core.TItemContainer;
import com.melvaza.dc100.core.TRequirements;
import com.melvaza.dc100.utils.TDCOBuilder;

/** Turns the items of a form template into widget beans. */
public class WidgetBeanFactory {
    public static final int TEXT = 1, TEXTAREA = 2, CHECKBOX = 3, RADIO = 4, SELECT = 5, READONLY = 6, HIDDEN = 7;
    public static final int AND_CONTAINER = 10, REPLICANT = 12;

    /** The beans are built from the items alone; the requirements add nothing the stand-in uses. */
    public static void setRequirements(TRequirements req) {
    }

    public static WidgetBean createBean(TItem item) {
        String tag = item.GetElement().getTagName();
        if (tag.equals("container"))
            return new AndContainerWidgetBean((TItemContainer) item);
        if (tag.equals("replicant"))
            return new ComplexWidgetBean((TItemContainer) item);
        String widget = TDCOBuilder.widget(item.GetElement()).getTagName();
        if (widget.equals("text"))
            return new TextWidgetBean(item, TEXT);
        if (widget.equals("textarea"))
            return new TextWidgetBean(item, TEXTAREA);
        if (widget.equals("checkbox"))
            return new ChooserWidgetBean(item, CHECKBOX);
        if (widget.equals("radio"))
            return new ChooserWidgetBean(item, RADIO);
        if (widget.equals("select"))
            return new SelectionWidgetBean(item, SELECT);
        if (widget.equals("readonly"))
            return new ReadOnlyWidgetBean(item, READONLY);
        if (widget.equals("hidden"))
            return new HiddenWidgetBean(item, HIDDEN);
        throw new IllegalArgumentException("Unknown widget <" + widget + "> in item " + item.GetUniqueName());
    }

    static List<WidgetBean> createBeans(TItemContainer container) {
        List<WidgetBean> beans = new ArrayList<WidgetBean>();
        for (Enumeration e = container.GetItems(); e.hasMoreElements();)
            beans.add(createBean((TItem) e.nextElement()));
        return beans;
    }
}
