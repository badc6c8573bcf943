package com.melvaza.icm.mtparser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines an interface for defining metadata for a document.
 * It contains facets, and document and native metadata.
 * 
 */
public class Metadata
{
	private Vector attributes;
	private Vector facets;
    private Hashtable properties; // used to store document properties
    private DocumentMetadata docMD;

	/**
	 * This constructor creates an empty metadata object.
	 * 
	 */
    public Metadata()
    {
        attributes = new Vector();
        facets = new Vector();
        properties = new Hashtable();
        docMD = new DocumentMetadata();
    }

    /**
     * Copy constructor.
	 * 
	 * @param  src  The source object to copy.
     */
    public Metadata(Metadata src)
    {
        // this() must run first so the collections exist before fromParseTree adds to them.
        // Copying through a parse tree gives new Attribute, Facet and Descriptor objects carrying
        // exactly the state that toParseTree writes.
        this();
        XMLParseTree temp = new XMLParseTree("temp");
        src.toParseTree(temp);
        fromParseTree(temp);
    }

    /**
	 * This method is used to set a document property.  A document property is a
	 * key value pair stored along with the metadata.
	 * @param  property  The name of the property being set.
	 * @param  value     The value of the property.
     */
    public void setProperty(String property, String value){
        // Hashtable rejects null keys and values with NullPointerException.
        properties.put(property, value);
    }

    /**
     * This method is used to get the value of a document property.
	 * @param  property  The name of the property required.
     * @return  Returns the value of the property specified, or NULL if there are
     *          no properties with the specified name.
     * @see #setProperty
     */
    public String getProperty(String property){
        return (String) properties.get(property);
    }

	/**
	 * This method is used to get direct access to the facets vector
	 * @return a Vector of facets
	 */
	public Vector getFacets(){
		// This is the live vector; adding to it directly skips the same-name replacement in
		// addFacet.
		return facets;
	}

    /**
     * This method is used to enumerate the facets.
     * @return  Returns an enumeration of Facet instances.
     */
    public Enumeration getFacetsEnumeration(){
        return facets.elements();
    }
	
    /**
     * This method is used to get direct access to the document metadata object.
     * @return the DocumentMedata object containing document metdata.
     */
    public DocumentMetadata getDocumentMetadata(){
        return docMD;
    }

    /**
     * This function is used to set the DocumentMetadata object
     */
    public void setDocumentMetadata(DocumentMetadata docMD)
    {
      // The object given is stored as is, not copied.
      this.docMD = docMD;
    }

	/**
	 * This method is used to enumerate the attributes.
	 * @return  Returns an enumeration of Attribute objects.
	 */
    public Enumeration getAttributesEnumeration(){
        return attributes.elements();
    }

	/**
	 * This method is used to add an attribute to the metadata.
	 * @param  attribute  Defines the attribute to add.
	 */
	public void addAttribute(Attribute attribute){
        // Removing by name first keeps one attribute per name through this method, and a replaced
        // attribute moves to the end. A null name throws here.
        removeAttribute(attribute.getName());
		attributes.addElement(attribute);
	}

    /**
     * This method is used to add an attribute to the metadata.
     * @param  name  The attribute name.
     * @param  value  The attribute value.
     */
    public void addAttribute(String name, String value)
    {
        Attribute newAttr = new Attribute(name);
        newAttr.setValue(value);
        addAttribute(newAttr);
    }

	/**
	 * This method is used to get a specific attribute.
	 * @param  name  The name of the attribute required.
	 * @return  Returns the attribute specified, or
	 *          NULL if there is no attribute by that name.
	 */
    public Attribute getAttribute(String name)
    {
        int l = attributes.size();
        for(int i=0; i<l; i++){
            Attribute a = (Attribute)attributes.elementAt(i);
            // Names are compared case-sensitively; a null argument throws NullPointerException.
            if(name.equals(a.getName())){
                return a;
            }
        }
        return null;
    }

	/**
	 * This method is used to remove the specified attribute.
	 * @param  attrName  The name of the attribute to remove.
	 * @return  Returns true if the attribute existed and was removed, otherwise returns false.
	 */
	public boolean removeAttribute(String attrName){
		
		int l = attributes.size();
		boolean newValue = false;

		for(int i=0; i<l; i++){
			Attribute a=(Attribute)attributes.elementAt(i);
			if(attrName.equals(a.getName())){
				attributes.remove(i);
				return true;
			}
		}
		return newValue;
	}

	/**
	 * This method is used to add a facet to the metadata.
	 * If an existing facet with the same name already exists in the metadata,
	 * it is removed first.
	 * @param  facet  The Facet to add.
	 */
	public void addFacet(Facet facet)
	{
		// A facet with the same name is dropped along with all its descriptors, and the new one is
		// appended at the end.
		removeFacet(facet.getName());
		facets.addElement(facet);
	}

	/**
	 * This method is used to add a new facet to the metadata, replacing
     * any existing facet with the same name.
	 * @param  facetName  The name of the facet to add.
     * @return  Returns a reference to the new facet.
	 */
	public Facet addFacet(String facetName)
	{
        // Any same-named facet is replaced by this empty one and loses its descriptors.
        // addDescriptorToFacet calls getFacet first, so there it runs only when no facet exists.
        Facet facet = new Facet(facetName);
		addFacet(facet);
        return facet;
	}

	/**
	 * This method is used to get a specific facet.
	 * @param  facetName  The name of the facet required.
	 * @return  Returns the facet specified, otherwise returns NULL if there is no matching facet.
	 */
    public Facet getFacet(String facetName)
    {
        int l = facets.size();
        for(int i=0; i<l; i++){
            Facet f = (Facet)facets.elementAt(i);
            if(facetName.equals(f.getName())){
                return f;
            }
        }
        return null;
    }

	/**
	 * This method is used to add a descriptor to a facet. If the facet doesn't exist,
     * it is created.
	 * @param  facetName  The name of the facet.
	 * @param  d          The descriptor to add to the facet.
	 */
	public void addDescriptorToFacet(String facetName, Descriptor d)
	{
		// find the facet
		Facet facet = getFacet(facetName);

		// create a facet if facet is not present
		if(facet == null)
			facet = addFacet(facetName);

		// Replaces a descriptor with the same vocab and code if the facet already holds one.
		facet.addDescriptor(d);
	}

    /**
     * This method is used to add a descriptor to a facet.
     * @param  facetName  The name of the facet to which to add the descriptor.
     * @param  vocab  The descriptor vocabulary.
	 * @param  code   The descriptor code.
	 * @param  label  The descriptor label.
     */
    public void addDescriptorToFacet(String facetName, String vocab,
									 String code, String label)
	{
        Descriptor d = new Descriptor(vocab, code, label);
        addDescriptorToFacet(facetName, d);
    }

	/**
	 * This method is used to remove a facet.
	 * @param  facetName  The name of the facet to be removed.
     * @return  Returns true if the facet was found (and removed), otherwise returns false.
	 */
	public boolean removeFacet(String facetName)
	{
		int l = facets.size();
		for(int i=0; i<l; i++){
			Facet f=(Facet)facets.elementAt(i);
			if(facetName.equals(f.getName())){
				facets.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * This method is used to remove a descriptor from a facet.
	 * Note that this method uses only the vocabulary and code to
	 * find the descriptor to remove.
	 * @param  facetName  The name of the facet from which the descriptor is to
	 *                    be removed.
	 * @param  vocab      The vocabulary of the descriptor to be removed.
     * @param  code       The code of the descriptor to be removed.
     * @return  Returns true if the descriptor was found (and therefore removed).
	 */
	public boolean removeDescriptorFromFacet(String facetName, String vocab, String code){

		// find the facet
		Facet facet = getFacet(facetName);

		// A missing facet is reported as false, the same as a missing descriptor.
		if(facet == null)
			return false;

		return facet.removeDescriptor(vocab, code);
	}

	/**
	 * This method is used to set the metadata state from a parse tree.
	 * @param   pt  The input parse tree.
	 */
	public void fromParseTree(XMLParseTree pt){

		// get the document metadata object
		XMLParseTree documentMetadata = pt.getValue("documentMetadata");
		// Document metadata is read only when present; otherwise docMD keeps its current values.
		if (documentMetadata != null)
			docMD.fromParseTree(documentMetadata);

		// add the non facetted metadata
		for(Enumeration attrEnum = pt.getValues("attribute");
		  attrEnum != null && attrEnum.hasMoreElements(); ){
			  XMLParseTree at=(XMLParseTree)attrEnum.nextElement();
			  Attribute a = new Attribute();
			  a.fromParseTree(at);
			  // Attributes and facets are merged into the current contents, replacing same-named
			  // ones; nothing is cleared first.
			  addAttribute(a);
		  }

		// now get the facets
		for(Enumeration facetEnum = pt.getValues("facet");
			facetEnum != null && facetEnum.hasMoreElements(); ){
			XMLParseTree ft = (XMLParseTree) facetEnum.nextElement();
			Facet f = new Facet();
			f.fromParseTree(ft);
			addFacet(f);
		}

		// Properties, unlike attributes and facets, are replaced. The reset comes before the early
		// return, so a tree without a properties element leaves none.
		properties = new Hashtable();
		
		XMLParseTree propsPt = pt.getValue("properties");
		
		if (propsPt == null)
			return;
		
		for(Enumeration propsEnum = propsPt.getValues("property");
			propsEnum != null && propsEnum.hasMoreElements();){
			XMLParseTree prop = (XMLParseTree) propsEnum.nextElement();
			// A property without a name is skipped; one without a value is stored as an empty
			// string, since Hashtable cannot hold null.
			String name = prop.getStringValue("name");
			if (name == null)
				continue;
			String value = prop.getStringValue("value");
			properties.put(name, value != null ? value : "");
		}
	}

	/**
	 * This method is used to get the object state as in XML parse tree.
	 * @param   pt  The out parse tree.
	 */
	public void toParseTree(XMLParseTree pt){

		pt.setKeyword("metadata");

		// The empty name is replaced when docMD.toParseTree sets the keyword to documentMetadata,
		// the name fromParseTree looks up.
		XMLParseTree docMetadata = pt.newParseTree("");
		docMD.toParseTree(docMetadata);

		int l = attributes.size();
		for(int i=0; i<l; i++){
			Attribute a=(Attribute)attributes.elementAt(i);
			XMLParseTree at = pt.newParseTree("attribute");
			a.toParseTree(at);
		}

		l = facets.size();
		for(int i=0; i<l; i++){
			Facet f=(Facet)facets.elementAt(i);
			XMLParseTree ft = pt.newParseTree("facet");
			f.toParseTree(ft);
		}
		
		// write the properties
		XMLParseTree propsPt = pt.newParseTree("properties");
		// Hashtable key order is unspecified, so the order of properties in the output can differ
		// between runs.
		for(Enumeration pEnum = properties.keys();
			pEnum.hasMoreElements();){
			String name = (String) pEnum.nextElement();
			String value = (String) properties.get(name);
			XMLParseTree prop = propsPt.newParseTree("property");
			prop.addValue("name", name);
			prop.addValue("value", value);
		}

	}
	
	/**
	 * This method is used to load metadata from an XML string.
	 * @param   xmlString  A String containing metadata in XML format.
	 * @exception  XMLException  Thrown if there is an error in the XML.
	 */
	public void loadXMLString(String xmlString) throws XMLException {

		XMLParseTree pt = new XMLParseTree();
		// Parsing finishes before any state changes, so an XMLException leaves this object as it
		// was. The loaded content is then merged as fromParseTree describes.
		pt.loadXMLString(xmlString);
		fromParseTree(pt);
	}

	/**
	 * This method is used to get the contents of the object expressed as an XML string.
	 * @return   The object contents as an XML string.
	 */
	public String toXMLString(){

		XMLParseTree pt = new XMLParseTree();
		toParseTree(pt);

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pt.prettyPrint(pw);
		pw.flush();

		return sw.toString();
	}

	/**
	 * This method can be used to determine if the metadata is empty, i.e. it
     * contains no attributes and its facets contain no descriptors.
	 *
	 * @return  Returns true if the metadata is empty, otherwise returns false.
	 */
	public boolean isEmpty(){

		// Properties and document metadata are not considered, and a facet with no descriptors
		// counts as empty. Example: no attributes and two facets with zero descriptors gives true.
		boolean result = true;

		// check if attributes vector is empty
		result = result && attributes.isEmpty();

		// check all facets
		int l = facets.size();
		for(int i=0; i<l; i++){
			Facet f = (Facet)facets.elementAt(i);
			result = result && f.isEmpty();
		}

		return result;
	}

    /**
     * This method is used to save the XML representation of the metadata
     * to a file.
     *
     * @param   fn The name of the file to save.
     */
	public void saveXMLFile(String fn) throws Exception
    {
        XMLParseTree pt = new XMLParseTree();
        toParseTree(pt);
        FileOutputStream fout = new FileOutputStream(fn);

        // The encoding is fixed to UTF-8, independent of the platform default.
        OutputStreamWriter ow = new OutputStreamWriter(fout, "utf-8");
        PrintWriter pw = new PrintWriter(ow);
        pt.prettyPrint(pw);
        pw.flush();
        // Closing the PrintWriter also closes the wrapped writer and the file stream.
        pw.close();
    }
}
