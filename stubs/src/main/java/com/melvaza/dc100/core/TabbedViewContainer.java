/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.core;

import org.w3c.dom.Element;

public class TabbedViewContainer extends TItemContainer {
    public TabbedViewContainer(Element element, String parentPath) {
        super(element, parentPath);
    }
}
