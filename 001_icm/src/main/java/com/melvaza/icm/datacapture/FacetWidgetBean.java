/*
 * Wraps a WidgetBean as a MetataggerBean whose getType reports -1.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.templating.WidgetBean;

public class FacetWidgetBean extends MetataggerBean {

	public FacetWidgetBean(WidgetBean bean) {
		super(bean);
	}

	@Override
	public int getType(){
		return -1;
	}
}
