/*
 * String constants giving the element names a metadata document uses, in two groups: per-facet
 * metadata and document-level metadata. Several constants share one string, so the name alone does
 * not say which constant matched. The element's place in the tree decides that.
 */
package com.melvaza.icm.mtparser;

/**
 * This is a helpers class. It keeps all of the tag and attribute names used in the XML document.
 */
public class XMLConstants
{
	//metadata tags
	public final static String XMLCONSTANTS_METADATA_TAG = "metadata";
	public final static String XMLCONSTANTS_FACET_TAG = "facet";
	public final static String XMLCONSTANTS_FACETNAME_TAG = "facetName";
	public final static String XMLCONSTANTS_DESCRIPTOR_TAG = "descriptor";
	public final static String XMLCONSTANTS_VOCAB_TAG = "vocab";
	public final static String XMLCONSTANTS_CODE_TAG = "code";
	public final static String XMLCONSTANTS_LABEL_TAG = "label";
	public final static String XMLCONSTANTS_UID_TAG = "UREF"; // facet instance unique id
	public final static String XMLCONSTANTS_SCORE_TAG = "score";
	public final static String XMLCONSTANTS_ALT_TAG = "alt";
	public final static String XMLCONSTANTS_ATTRIBUTE_TAG = "attribute";
	/**
	 * This is the same string as the property name constant. The attribute and property forms
	 * differ only by the element they sit under.
	 */
	public final static String XMLCONSTANTS_ATTRIBUTE_NAME_TAG = "name";
	public final static String XMLCONSTANTS_ATTRIBUTE_NORM_TAG = "normalized";
	public final static String XMLCONSTANTS_ATTRIBUTE_VALUE_TAG = "value";
	/**
	 * This equals the facet score constant, so a score element is a value score only when it
	 * appears inside an attribute.
	 */
	public final static String XMLCONSTANTS_ATTRIBUTE_VALSCORE_TAG = "score";
	public final static String XMLCONSTANTS_ATTRIBUTE_VALUE_TYPE = "type";
	public final static String XMLCONSTANTS_PROPERTIES_TAG = "properties";
	public final static String XMLCONSTANTS_PROPERTY_TAG = "property";
	public final static String XMLCONSTANTS_PROPERTY_NAME_TAG = "name";
	/**
	 * This shares the string "value" with the attribute value constant.
	 */
	public final static String XMLCONSTANTS_PROPERTY_VALUE_TAG ="value";

	//Document metadata metadata tags
	public final static String XMLCONSTANTS_DOCUMENT_METADATA_TAG = "documentMetadata";
	/**
	 * These are children of the document metadata element, not of a facet.
	 */
	public final static String XMLCONSTANTS_DM_LANGUAGE_TAG = "language";
	public final static String XMLCONSTANTS_DM_ENCODING_TAG = "encoding";
	public final static String XMLCONSTANTS_DM_PATH_TAG = "originalPath";
	public final static String XMLCONSTANTS_DM_NATIVEMETADATA_TAG = "nativeMetadata";

}
