/* Stand-in for the forms framework: widget beans built from a form template (see com.melvaza.dc100.utils.TDCOBuilder). */
package com.melvaza.templating;

import com.melvaza.dc100.core.TItem;
import com.melvaza.dc100.utils.TDCOBuilder;

/** A text or textarea widget: its default value is the item's initialised value. */
public class TextWidgetBean extends SimpleWidgetBean {
    private final String defaultValue;
    private final String regex;

    public TextWidgetBean(TItem item, int type) {
        super(item, type);
        defaultValue = item.GetValue();
        regex = TDCOBuilder.widget(item.GetElement()).getAttribute("regex");
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValidationRegex() {
        return regex;
    }
}
