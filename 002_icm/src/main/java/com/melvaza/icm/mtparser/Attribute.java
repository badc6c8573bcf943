package com.melvaza.icm.mtparser;

import com.melvaza.icm.utils.StringVector;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines an interface to a document attribute.
 * 
 */

public class Attribute
{
    /**
     * This class defines an attribute value and its score.
     * 
     */
    public class AttributeValue implements Cloneable
    {
    /**
     * This member defines the value string.
     */
        public String value;
		/**
		 * This member defines the score.
		 */
        public double score;

		/**
		 * Constructor.
		 */
        public AttributeValue()
        {
            // A value built this way has no string until one is set; getValue would then append
            // the text null for it.
            value = null;
            score = 0;
        }

		/**
		 * Constructor.
		 * @param  val   The attribute value.
		 * @param  sc    The score.
		 */
        public AttributeValue(String val, double sc)
        {
            value = val;
            score = sc;
        }
    }

    private String name;
    private Vector values;
    private StringVector normalized; 

	/**
	 * This member defines the string attribute.
	 */
    public static final int STRING          = 1;		
	/**
	 * This member defines the date attribute.
	 */
	public static final int DATE            = 2;		
	/**
	 * This member defines the number attribute.
	 */
	public static final int NUMBER          = 3;		
	/**
	 * This member defines the reference attribute.
	 */
	public static final int REFERENCE       = 4;		

	/**
	 * Attributes start as STRING, and fromParseTree and stringToType also fall back to it for a
	 * missing or unknown type.
	 */
	private int attType = STRING;							

	/**
	 * Constructor.
	 */
    public Attribute()
    {
        // The empty name keeps equals from failing on a null name.
        this("");
    }

    /**
     * Constructor.
     * @param   name    The attribute name.
     */
    public Attribute(String name)
    {
        this.name = name;
        values = new Vector();
		normalized = new StringVector();
    }

    /**
     * Constructor.
     * @param  src  The source attribute for copy.
     */
    public Attribute(Attribute src)
    {
        name = src.name;
        attType = src.attType;
        
        // Vector.clone is shallow, so both attributes share the same AttributeValue objects, and a
        // score changed through one is seen by the other. Values added later are not shared.
        values = (Vector)src.values.clone();
		normalized = new StringVector(src.normalized);
    }

    /**
     * Assignment operator.
     * @param  src  The attribute to assign.
     */
    public void assign(Attribute src)
    {
        name = src.name;
        attType = src.attType;
        
        // Same shallow copy as the copy constructor; the previous values vector is replaced, not
        // cleared.
        values = (Vector)src.values.clone();
		normalized.assign(src.normalized);
    }

	/**
	 * Equality operator.
	 * @param  a  The attribute to compare.
	 */
    public boolean equals(Attribute a)
    {
        // Only the name is compared; type, values and normalized strings are ignored. A null name
        // on this side throws NullPointerException.
        return name.equals(a.name);
    }

    /**
     * This method is used to set the attribute name.
     * @param  name  The attribute name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * This method is used to set a string value of an attribute.
     * The value is appended to any existing values.
     * @param  value  The string value.
     */
    public void setValue(String value)
    {
        // Appends and never replaces earlier values, so this acts like addValue(value) with a zero
        // score.
        AttributeValue av = new AttributeValue(value, 0);
        values.addElement(av);
    }

    /**
     * This method is used to add a value to an attribute.
     * @param  value  The value.
     */
    public void addValue(String value)
    {
        AttributeValue av = new AttributeValue(value, 0);
        values.addElement(av);
    }

    /**
     * This method is used to add a value to an attribute.
     * @param  value  The value.
     * @param  score  The score.
     */
    public void addValue(String value, double score)
    {
        AttributeValue av = new AttributeValue(value, score);
        values.addElement(av);
    }

	/**
	 * This method is used to add a normalized value.
	 * @param  value  The normalized value.
	 */
	public void addNormalized(String value)
	{
		normalized.addString(value);
	}

	/**
	 * This method is used to get the normalized values.
	 * @return the normalized values.
	 */
	public StringVector getNormalized()
	{
		return normalized;
	}

	/**
	 * This method is used to get the attribute name.
	 * @return  The attribute name.
	 */
    public String getName()
    {
        return name;
    }

    /**
     * This method is used to get the attribute value as a string.
     * @return  The attribute value.
     */
    public String getValue()
    {
        StringBuffer retVal = new StringBuffer();
		
        // Values are joined with a comma and a space, e.g. "red" and "blue" give "red, blue". With
        // no values the result is null, not an empty string.
        if(values.size() > 0){
            for(Enumeration vals = values.elements(); vals.hasMoreElements(); ){
                AttributeValue value = (AttributeValue)vals.nextElement();
                retVal.append(value.value);
                if(vals.hasMoreElements())
                  retVal.append(", ");
            }
            return retVal.toString();
        }
        return null;
    }

    /**
     * This method is used to enumerate the value/score pairs.
     * @return An enumeration of Attribute.AttributeValue instances.
     */
    public Enumeration getValueScorePairs()
    {
        // Enumerates the stored AttributeValue objects themselves, so changing one changes this
        // attribute.
        return values.elements();
    }

    /**
     * This method is used to enumerate the values.
     * @return An enumeration of String instances.
     */
    public Enumeration getValues()
    {
        // The strings are copied into a new vector, so values added later do not show up in an
        // enumeration already returned.
        Vector temp = new Vector();
        for(int i = 0; i < values.size(); i++){
            AttributeValue av = (AttributeValue)values.elementAt(i);
            temp.addElement(av.value);
        }
        return temp.elements();
    }

    /**
     * This method is used to write the attribute state to a parse tree.
     * @param  pt  The output parse tree.
     */
    public void toParseTree(XMLParseTree pt)
    {
        pt.setKeyword("attribute");
        pt.setValue("name", name);
        pt.setValue("type", Attribute.typeToString(attType));

        Enumeration e = values.elements();
        while( e.hasMoreElements() ){
            AttributeValue av = (AttributeValue)e.nextElement();

            XMLParseTree val = pt.newParseTree("value");
            val.setBuffer(av.value);

            // A zero score is not written; fromParseTree leaves a missing score at 0, so the round
            // trip still restores it.
            if(av.score != 0){
              XMLParseTree score = val.newParseTree("score");
              score.setAttribute(true);
              score.setBuffer(Double.toString(av.score));
            }
        }

		for(int i=0; i<this.normalized.size(); i++){
			pt.addValue("normalized", normalized.stringAt(i));
		}
    }

    /**
     * This method is used to set the attribute state from a parse tree.
     * @param  pt  The input parse tree.
     */
    public void fromParseTree(XMLParseTree pt)
    {
        name = pt.getStringValue("name", "");
        // A missing type reads as "string"; an unknown one also becomes STRING.
        attType = Attribute.stringToType(pt.getStringValue("type", "string"));

        // Values are appended to any already held; nothing is cleared first. A score that is not a
        // valid number makes Double.parseDouble throw NumberFormatException.
        Enumeration e = pt.getValues("value");
        while( e != null && e.hasMoreElements() ){
            XMLParseTree vTree = (XMLParseTree)e.nextElement();
            AttributeValue av = new AttributeValue();
            av.value = vTree.getBuffer();
            String score = vTree.getStringValue("score", null);
            if( score != null)
              av.score = Double.parseDouble(score);
            values.addElement(av);
        }

		Enumeration el = pt.getValues("normalized");
		while( el != null && el.hasMoreElements()){
			XMLParseTree subTree = (XMLParseTree)el.nextElement();
			String s = subTree.getBuffer();
			normalized.addString(s);
		}
    }

    /**
     * This method converts an attribute type to a string.
     * @param  type  The type value.
     * @return  The string type.
     */
    public static String typeToString(int type)
    {
        // Any number other than the four constants is written as "string".
        switch( type ){
            case REFERENCE :
                return "reference";
            case DATE :
                return "date";
            case NUMBER :
                return "number";
            case STRING :
            default :
                return "string";
        }
    }

    /**
     * This method converts an string type to a attribute type.
     * @param   name    The string type.
     * @return  The type value.
     */
    public static int stringToType(String name)
    {
        // Matching ignores case. A null name throws NullPointerException.
        if( name.equalsIgnoreCase("string") )
          return STRING;
        else if( name.equalsIgnoreCase("date") )
          return DATE;
        else if( name.equalsIgnoreCase("number") )
          return NUMBER;
        else if( name.equalsIgnoreCase("reference") )
          return REFERENCE;
        else return STRING;
    }
}
