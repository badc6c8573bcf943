/*
 * Wraps a WidgetBean as a MetataggerBean whose getType reports -3.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.templating.WidgetBean;

public class EmptyWidgetBean extends MetataggerBean {

	public EmptyWidgetBean(WidgetBean bean) {
		super(bean);
	}

	@Override
	public int getType(){
		return -3;
	}
}
