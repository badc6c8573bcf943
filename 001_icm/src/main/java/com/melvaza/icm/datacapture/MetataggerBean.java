package com.melvaza.icm.datacapture;

import com.melvaza.templating.WidgetBean;

/**
 * A WidgetBean that Metatagger uses to display a widget in the MG Template.
 */

//MetataggerBean
public class MetataggerBean extends WidgetBean
{
	public static final int FacetWidgetType   = -1;
	public static final int AttrWidgetType   = -2;
	public static final int EmptyWidgetType   = -3;

	WidgetBean real_bean;

	public MetataggerBean(WidgetBean bean)
	{
		// The wrapped bean is not checked, so a null bean fails on the first delegated call.
		real_bean = bean;
	}

	public int getType( )
	{
		// This always reports EmptyWidgetType, whatever the wrapped bean's type is.
		return EmptyWidgetType;
	}

	public String getDescription( )
	{
		return real_bean.getDescription();
	}

	public String getLabel( )
	{
		return real_bean.getLabel();
	}

	public String getID( )
	{
		return real_bean.getID();
	}

	public String getName( )
	{
		return real_bean.getName();
	}
	
	public WidgetBean getRealBean()
	{
		return real_bean;
	}
} // end MetataggerBean class
