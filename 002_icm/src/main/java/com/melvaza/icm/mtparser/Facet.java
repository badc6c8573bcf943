package com.melvaza.icm.mtparser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines an interface to a facet.
 * 
 */
public class Facet {

    private String name;
    private Vector descriptors;

    /**
	 * Constructor
	 * @param   name	The facet name.
	 * 
	 */
    public Facet(String name){
        this.name = name;
        descriptors = new Vector();
    }

    /**
     * Constructor.
	 */
    public Facet(){
        // The empty name keeps equals from failing on a null name.
        this("");
    }

    /**
     * Constructor.
     * @param   src  The source Facet for copy operation.
     */
    public Facet(Facet src)
    {
        name = src.name;

        // make sure to clone the descriptors
        descriptors = new Vector();
        // Each Descriptor is copied with its copy constructor, so edits to the copies do not reach
        // src, though their user-defined value lists stay shared.
        Vector srcDescs = src.descriptors;
        for(int i=0; i<srcDescs.size(); i++){
            Descriptor descriptor = (Descriptor)srcDescs.elementAt(i);
            descriptors.add(new Descriptor(descriptor)); 
        }
    }

    /**
     * Assignment operator.
     * @param  src  The source to assign.
     */
	public void assign(Facet src)
	{
		name = src.name;
		// Reuses the copy constructor to get separate Descriptor objects; the old vector is
		// replaced, not cleared.
		descriptors = new Facet(src).descriptors;
	}

	/**
	 * Equality operator.
	 * @param   f The object to compare with.
	 */
    public boolean equals(Facet f)
    {
        return name.equals(f.name);
    }

    /**
     * This method is used to set the facet name.
     * @param   name The facet name.
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * This method is used to get the facet name.
     * @return  The facet name.
     */
    public String getName(){
        return name;
    }

    /**
     * This method is used to add a descriptor to the facet.
     * If a descriptor that is "equal" to this one (same vocab and code)
     * is already present, it is removed.
     * @param   d The descriptor to add.
     */
    public void addDescriptor(Descriptor d)
    {
        // Removing first keeps at most one descriptor per vocab and code through this method, and
        // a replaced descriptor moves to the end.
        removeDescriptor(d);
        descriptors.addElement(d);
    }

    /**
     * This method is used to add a descriptor to the facet.
     * @param   vocab  The vocabulary for the descriptor.
     * @param   code   The code for the descriptor.
     * @param   label  The descriptor label.
     */
    public void addDescriptor(String vocab, String code, String label)
    {
        Descriptor d = new Descriptor(vocab, code, label);
        addDescriptor(d);
    }

    /**
     * This method is used to remove a descriptor from the facet.
     * @param	d The descriptor to remove.
     */
    public boolean removeDescriptor(Descriptor d)
    {
        if(d == null)
          return false;

        return removeDescriptor(d.getVocab(), d.getCode());
    }

    /**
     * This method is used to remove a descriptor from the facet.
     * @param   vocab  The vocabulary for the descriptor.
     * @param   code   The code for the descriptor.
     */
    public boolean removeDescriptor(String vocab, String code)
    {
        int s = descriptors.size();
        // Returning right after the remove keeps the cached size s from running past the end; only
        // the first match is removed.
        for(int i=0; i<s; i++){
            Descriptor d = (Descriptor)descriptors.elementAt(i);
            // A null vocab or code argument throws NullPointerException.
            if(code.equals(d.getCode()) && vocab.equals(d.getVocab())){
                descriptors.remove(i);
                return true;
            }
        }

        return false;
    }

	/**
	 * This method is used to remove a descriptor from the facet.
	 * @param   index	The index of the descriptor to remove, indexed from zero.
	 */
	public boolean removeDescriptor(int index)
	{
		if (index >= 0 && index < descriptors.size())
		{
			descriptors.remove(index);
			return true;
		}
		return false;
	}

	/**
	 * This method is used to get direct access to the descriptors vector.
	 * @return   The descriptors vector.
	 */
	public Vector getDescriptors()
	{
		// This is the live vector; changes made through it skip the replace-on-add rule of
		// addDescriptor.
		return descriptors;
	}

	/**
	 * This method is used to enumerate the descriptors.
	 * @return  Enumeration of Descriptors objects.
	 */
    public Enumeration getDescriptorsEnumeration(){
        return descriptors.elements();
    }

    /**
     * This function is used to set the descriptors from a vector.
     * @param  desc  The vector containing the descriptors.
     */
    public void setDescriptors(Vector desc)
    {
        // The caller's vector is stored as given, so it may contain duplicates.
        descriptors = desc;
    }


    /**
     * This method is used to write the facet state to an XML parse tree.
     * @param  pt  The output parse tree.
     */
    public void toParseTree(XMLParseTree pt)
    {
        pt.setKeyword("facet");

        pt.setValue("facetName", name);

        // add descriptors
        int s = descriptors.size();
        for(int i=0; i<s; i++){
            XMLParseTree st = pt.newParseTree("descriptor");
            Descriptor d = (Descriptor)descriptors.elementAt(i);
            d.toParseTree(st);
        }
    }

    /**
     * This method is used to set the facet state from a parse tree.
     * @param  pt  The input parse tree.
     */
    public void fromParseTree(XMLParseTree pt)
    {
        setName(pt.getStringValue("facetName", ""));

        // Descriptors are appended directly, not through addDescriptor, so duplicates in the tree
        // are kept and existing descriptors are not cleared.
        for(Enumeration descEnum = pt.getValues("descriptor");
            descEnum != null && descEnum.hasMoreElements(); ){
            XMLParseTree desc=(XMLParseTree)descEnum.nextElement();
            Descriptor d = new Descriptor();
            d.fromParseTree(desc);
            descriptors.addElement(d);
        }
    }
/**
   * This method can be used to check if the facet is empty - i.e. it has no descriptors.
   *
   * @return Return true if the facet is empty, otherwise false
   */
  public boolean isEmpty(){
    return descriptors.isEmpty();
  }
}
