/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.core;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/** An item holding other items: a container, a replicant, a tabbed view or a tabbed view container. */
public class TItemContainer extends TItem {
    private final Vector<TItem> items = new Vector<TItem>();

    public TItemContainer(Element element, String parentPath) {
        super(element, parentPath);
    }

    public void AddItem(TItem item) {
        items.add(item);
    }

    public Enumeration GetItems() {
        return items.elements();
    }
}
