/*
 * Collects the element and attribute names used when reading and writing configuration XML, so the
 * classes that build and parse those trees agree on spelling.
 */
package com.melvaza.icm.admin_client;

public class XMLConstants {
	public static final String XMLCONSTANTS_CONFIG_TAG = "config";
	public static final String XMLCONSTANTS_CONTENTPROCESSOR_TAG =
		"contentProcessor";
	/**
	 * Holds the same text as XMLCONSTANTS_CP_FILTERREGEX, so both constants name one element.
	 */
	public static final String XMLCONSTANTS_FILTER_REGEX_TAG =
	  "filterRegex";
	/**
	 * Equals the keyword Project.toParseTree writes as a literal, so changing either alone breaks
	 * the match.
	 */
	public static final String XMLCONSTANTS_PROJECT_NAME_TAG =
	  "project";
	public static final String XMLCONSTANTS_PREPROCESS_TAG = "preprocess";
	public static final String XMLCONSTANTS_POSTPROCESS_TAG = "postprocess";
	public static final String XMLCONSTANTS_FILETYPEGROUP_TAG =
	  "fileTypeGroup";
	public static final String XMLCONSTANTS_FILE_EXTENSION_TAG =
	  "fileExtension";
	public static final String XMLCONSTANTS_TRANSCONVERTER_TAG =
	  "transconverter";
	/**
	 * Transconverter reads its entries from children with this name, and writes its own name into
	 * a child called "name", the same text as XMLCONSTANTS_NAME_ATTRIBUTE_TAG.
	 */
	public static final String XMLCONSTANTS_ENCREGEX_TAG = "encRegex";
	public static final String XMLCONSTANTS_ERX_REGEX_TAG = "regex";
	public static final String XMLCONSTANTS_ERX_LANG_TAG = "lang";
	public static final String XMLCONSTANTS_ERX_ENCODING_TAG = "enc";
	public static final String XMLCONSTANTS_CUSTOM_CONVERTER_TAG = "customConverter";

	public static final String XMLCONSTANTS_CP_FILTERREGEX = "filterRegex";
	public static final String XMLCONSTANTS_PREPROCESSOR_TAG = "preprocessorGroup";
	public static final String XMLCONSTANTS_POSTPROCESSOR_TAG = "postprocessorGroup";
	public static final String XMLCONSTANTS_METADATAPROCESSOR_TAG = "metadataprocessorGroup";
	public static final String XMLCONSTANTS_PROCESSOR_TAG = "processor";
	public static final String XMLCONSTANTS_PROCESSOR_NUM_TAG = "num";
	public static final String XMLCONSTANTS_PROCESSOR_TYPE_TAG = "type";
	public static final String XMLCONSTANTS_NAME_ATTRIBUTE_TAG = "name";
	public static final String XMLCONSTANTS_SHAREDTOKEN_SCRIPT_TAG =
			"sharedTokenizerScript";
}
