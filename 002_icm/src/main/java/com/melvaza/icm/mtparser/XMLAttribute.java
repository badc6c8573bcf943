package com.melvaza.icm.mtparser;

/**
 * This class defines an XML attribute.
 *
 */

public class XMLAttribute
{
    private String name;
    private String value;

	/**
	 * Constructor.
	 */
    public XMLAttribute()
    {
        // The name stays null until setName is called; only the value starts empty.
        setValue("");
    }

    /**
     * Constructor.
     * @param   n   The attribute name.
     * @param   v   The attribute value.
     */
    public XMLAttribute(String n, String v)
    {
        setName(n);
        setValue(v);
    }

    /**
     * This method sets the name of the attribute.
     * @param  n  The attribute name.
     */
    public void setName(String n)
    {
        // new String copies the text, and a null argument throws NullPointerException. setValue
        // behaves the same way.
        name = new String(n);
    }

    /**
     * This method sets the value of the attribute.
     * @param  v  The attribute value.
     */
    public void setValue(String v)
    {
        value = new String(v);
    }

    /**
     * This method gets the attribute name.
     * @return  The attribute name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * This method gets the attribute value.
     * @return   The attribute value.
     */
    public String getValue()
    {
        return value;
    }
}
