/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.core;

import java.util.Enumeration;
import java.util.Vector;

public class TRuleset {
    private final String name;
    private final Vector<TItem> items = new Vector<TItem>();

    public TRuleset(String name) {
        this.name = name;
    }

    public String GetName() {
        return name;
    }

    public void AddItem(TItem item) {
        items.add(item);
    }

    public Enumeration GetItems() {
        return items.elements();
    }
}
