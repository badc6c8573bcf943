/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import com.melvaza.dc100.core.TItem;

/** A widget of a form; its ID is the item's unique name. */
public class WidgetBean {
    private String name = "";
    private String id = "";
    private String label = "";
    private String description = "";
    private int type;

    public WidgetBean() {
    }

    protected WidgetBean(TItem item, int type) {
        this.name = item.GetName();
        this.id = item.GetUniqueName();
        this.label = item.GetElement().hasAttribute("label") ? item.GetElement().getAttribute("label") : name;
        this.description = item.GetElement().getAttribute("description");
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
