/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.core;

import org.w3c.dom.Element;

/** One item of a ruleset; its unique name is its path of names from the ruleset, e.g. /Address/Street. */
public class TItem {
    private final Element element;
    private final String uniqueName;
    private String value;

    public TItem(Element element, String parentPath) {
        this.element = element;
        this.uniqueName = parentPath + "/" + GetName();
    }

    public String GetName() {
        return element.getAttribute("name");
    }

    public String GetUniqueName() {
        return uniqueName;
    }

    /** The template element that defines the item. */
    public Element GetElement() {
        return element;
    }

    /** The current value; null until a TInitializer assigns the template's default. */
    public String GetValue() {
        return value;
    }

    public void SetValue(String value) {
        this.value = value;
    }
}
