/*
 * Holds one named string value tagged with one of the integer type codes declared below, plus an
 * optional Facet and a delete flag. Attaching a Facet, whether through the constructor or
 * setFacet, also forces the type to facet_ea_type.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.icm.mtparser.Facet;

public class DataContainer{
	public static final int ea_type = 0;
	public static final int attr_ea_type = 1;
	public static final int facet_ea_type = 2;
	
	private String name;
	private String value;
	private Facet md_facet;
	/**
	 * Starts as 0 (ea_type) unless a constructor sets another code.
	 */
	private int type = 0;
	private boolean deleteFlag = false;

	public DataContainer(String name, String value, int type){
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public DataContainer(String name, String value, int type, boolean bool){
		this.name = name;
		this.value = value;
		this.type = type;
		deleteFlag = bool;
	}
	
	public DataContainer(String name, String value, Facet facet){
		this.name = name;
		this.value = value;
		md_facet = facet;
		type = facet_ea_type;
	}
	
	/**
	 * Copies every field; the Facet is rebuilt through Facet's copy constructor, so the copy never
	 * holds the source's Facet object.
	 */
	public DataContainer(DataContainer dc){
		// deep copy
		this.name = dc.name;
		this.value = dc.value;
		if(dc.md_facet != null){
			this.md_facet = new Facet(dc.md_facet);
		}else{
			md_facet = null;
		}
		this.type = dc.type;
		this.deleteFlag = dc.deleteFlag;
	}
	
	public int getType(){
		return this.type;
	}

	public void setType(int t){
		this.type = t;
	}

	public Facet getFacet(){
		return md_facet;
	}
	
	/**
	 * Sets the type to facet_ea_type even when f is null.
	 */
	public void setFacet(Facet f){
		md_facet = f;
		type = facet_ea_type;
	}

	public String getValue(){
		return value;
	}
	
	public String getName(){
		return name;
	}

	public void setValue(String val){
		value = val;
	}
	
	public void setName(String val){
		name = val;
	}

	public void setDeleteFlag(boolean bool){
		deleteFlag = bool;
	}
	
	public boolean getDeleteFlag(){
		return deleteFlag;
	}
}
