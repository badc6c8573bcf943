/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.melvaza.dc100.core.TItem;
import com.melvaza.dc100.utils.TDCOBuilder;

/** A checkbox or radio widget: options, those in the item's initialised value selected by default. */
public class ChooserWidgetBean extends SimpleWidgetBean {
    public static class ChoiceBean {
        private final String value;
        private final String label;
        private final boolean selected;

        public ChoiceBean(String value, String label, boolean selected) {
            this.value = value;
            this.label = label;
            this.selected = selected;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public boolean getSelectedByDefault() {
            return selected;
        }
    }

    private final Vector<ChoiceBean> choices = new Vector<ChoiceBean>();
    private final String delimiter;

    public ChooserWidgetBean(TItem item, int type) {
        super(item, type);
        Element widget = TDCOBuilder.widget(item.GetElement());
        delimiter = TDCOBuilder.delimiter(widget);
        List<String> selected = item.GetValue() == null ? Arrays.<String>asList()
                : Arrays.asList(item.GetValue().split(java.util.regex.Pattern.quote(delimiter)));
        NodeList options = widget.getElementsByTagName("option");
        for (int i = 0; i < options.getLength(); i++) {
            Element o = (Element) options.item(i);
            String value = o.getAttribute("value");
            choices.add(new ChoiceBean(value, o.hasAttribute("label") ? o.getAttribute("label") : value, selected.contains(value)));
        }
    }

    public Enumeration getChoices() {
        return choices.elements();
    }

    public String getValueDelimiter() {
        return delimiter;
    }
}
