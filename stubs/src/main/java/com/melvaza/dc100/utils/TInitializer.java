/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.utils;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.melvaza.dc100.core.TItem;
import com.melvaza.dc100.core.TItemContainer;
import com.melvaza.dc100.core.TRequirements;
import com.melvaza.dc100.core.TRuleset;

/**
 * Assigns each item the template's default value: a text widget's default attribute, or the
 * values of a chooser's options marked selected, joined by its delimiter.
 */
public class TInitializer {
    public void Initialize(TRequirements req) {
        for (Enumeration rules = req.GetRules(); rules.hasMoreElements();)
            for (Enumeration items = ((TRuleset) rules.nextElement()).GetItems(); items.hasMoreElements();)
                initialize((TItem) items.nextElement());
    }

    private void initialize(TItem item) {
        if (item instanceof TItemContainer) {
            for (Enumeration items = ((TItemContainer) item).GetItems(); items.hasMoreElements();)
                initialize((TItem) items.nextElement());
            return;
        }
        Element widget = TDCOBuilder.widget(item.GetElement());
        if (widget == null)
            return;
        if (widget.hasAttribute("default"))
            item.SetValue(widget.getAttribute("default"));
        StringBuilder selected = new StringBuilder();
        NodeList options = widget.getElementsByTagName("option");
        for (int i = 0; i < options.getLength(); i++) {
            Element o = (Element) options.item(i);
            if ("true".equals(o.getAttribute("selected")))
                selected.append(selected.length() > 0 ? TDCOBuilder.delimiter(widget) : "").append(o.getAttribute("value"));
        }
        if (selected.length() > 0)
            item.SetValue(selected.toString());
    }
}
