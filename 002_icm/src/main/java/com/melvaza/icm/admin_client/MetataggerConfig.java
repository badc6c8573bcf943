/*
 * Keeps a configuration made of named content processors, file type groups, preprocessor and
 * postprocessor groups, projects and transconverters, each in its own Hashtable keyed by the
 * item's name, plus at most one metadata processor group. Callers fill it item by item through the
 * add and set methods, or from XML through loadXMLString, which parses the text into an
 * XMLParseTree and passes it to fromParseTree. toXMLString and saveXMLFile go the other way,
 * through toParseTree and prettyPrint. The type-string routines send each request to the
 * preprocessor table, the postprocessor table or the single metadata group, and the search
 * routines ask each group whether it holds a processor with a given type and filename.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Local copy of the Metatagger Config fields
 *
 */

public class MetataggerConfig {

    /**
     * Each table maps the name that the item's getName returned when it was added to the item
     * itself; adding another item with the same name replaces the earlier one, and a null name
     * makes Hashtable.put throw NullPointerException.
     */
    private Hashtable contentprocessors;
    private Hashtable fileTypeGroups;
    private Hashtable preprocessorGroups;
    private Hashtable postprocessorGroups;
    private Hashtable projects;
    private Hashtable transconverters;


    /**
     * holds the metadata processor group
     */
    private ProcessorGroup metadataProcessor;

    /**
     * constructor
     */

    public MetataggerConfig() {
	contentprocessors = new Hashtable();
	fileTypeGroups = new Hashtable();
	preprocessorGroups = new Hashtable();
	postprocessorGroups = new Hashtable();
	projects = new Hashtable();
	transconverters = new Hashtable();
	metadataProcessor = null;
    }

    /**
     * Builds new item objects through each element type's copy constructor instead of sharing
     * src's objects, so items added or removed in one config do not show up in the other. Entries
     * are keyed by each item's current getName, which can differ from the key it had in src.
     */
    public MetataggerConfig(MetataggerConfig src) {
	contentprocessors = new Hashtable();
	fileTypeGroups = new Hashtable();
	preprocessorGroups = new Hashtable();
	postprocessorGroups = new Hashtable();
	projects = new Hashtable();
	transconverters = new Hashtable();
	metadataProcessor = null;

	// copy content processors
	Enumeration en = src.contentprocessors.elements();
	while (en.hasMoreElements()) {
	    ContentProcessor cp = (ContentProcessor) en.nextElement();
	    contentprocessors.put(cp.getName(),
				  new ContentProcessor(cp));
	}

	// copy file type groups
	en = src.fileTypeGroups.elements();
	while (en.hasMoreElements()) {
	    FileTypeGroup fg = (FileTypeGroup) en.nextElement();
	    fileTypeGroups.put(fg.getName(),
			       new FileTypeGroup(fg));
	}

	// copy preprocessor groups
	en = src.preprocessorGroups.elements();
	while (en.hasMoreElements()) {
	    ProcessorGroup pg = (ProcessorGroup) en.nextElement();
	    preprocessorGroups.put(pg.getName(),
				   new ProcessorGroup(pg));
	}

	// copy postprocessor groups
	en = src.postprocessorGroups.elements();
	while (en.hasMoreElements()) {
	    ProcessorGroup pg = (ProcessorGroup) en.nextElement();
	    postprocessorGroups.put(pg.getName(),
				    new ProcessorGroup(pg));
	}

	// copy projects
	en = src.projects.elements();
	while (en.hasMoreElements()) {
	    Project proj = (Project) en.nextElement();
	    projects.put(proj.getName(),
			 new Project(proj));
	}

	// copy transconverters
	en = src.transconverters.elements();
	while (en.hasMoreElements()) {
	    Transconverter tr = (Transconverter) en.nextElement();
	    transconverters.put(tr.getName(),
				new Transconverter(tr));
	}

	// copy metadata processor
	if (src.metadataProcessor != null) {
	    metadataProcessor = new ProcessorGroup(src.metadataProcessor);
	}
    }

    ///////////////////////////////
    // ContentProcessor routines //
    ///////////////////////////////

    public boolean isContentProcessor(String name) {
	// A plain existence test by name; a null name makes Hashtable.get throw NullPointerException.
	ContentProcessor cp = (ContentProcessor)contentprocessors.get(name);
	if (cp == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    /**
     * Files the processor under its name at this moment; renaming the object later does not move
     * its entry in the table.
     */
    public void addContentProcessor(ContentProcessor cp) {
	String name = cp.getName();
	contentprocessors.put(name, cp);
	return;
    }

    public ContentProcessor getContentProcessor(String name) {
	return (ContentProcessor)contentprocessors.get(name);
    }


    /**
     * This getter, like the other table getters, enumerates in Hashtable order, not in the order
     * items were added.
     */
    public Enumeration getContentProcessors() {
	return contentprocessors.elements();
    }

    public void delContentProcessor(String name) {
	contentprocessors.remove(name);
	return;
    }

    ////////////////////////////
    // FileTypeGroup routines //
    ////////////////////////////

    public boolean isFileTypeGroup(String name) {
	FileTypeGroup fg = (FileTypeGroup)fileTypeGroups.get(name);
	if (fg == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    public void addFileTypeGroup(FileTypeGroup fg) {
	String name = fg.getName();
	fileTypeGroups.put(name, fg);
	return;
    }

    public FileTypeGroup getFileTypeGroup(String name) {
	FileTypeGroup f = null;
	f = (FileTypeGroup)fileTypeGroups.get(name);
	return f;
    }


    public Enumeration getFileTypeGroups() {
	return fileTypeGroups.elements();
    }

    /**
     * Joins the group names as single-quoted items separated by commas. For example, groups named
     * a and b give 'a','b', in Hashtable order, and no groups give an empty string. The hasOne
     * flag puts a comma before every name except the first; names are copied as they are.
     */
    public String fileTypeGroupJsList() {
	 Enumeration el = fileTypeGroups.elements();
	 boolean hasOne = false;
	 StringBuffer sb = new StringBuffer();
	 while (el.hasMoreElements()) {
	     if (hasOne)
		 sb.append(",");
	     hasOne = true;
	     FileTypeGroup fileTypeGroup = (FileTypeGroup)el.nextElement();
	     sb.append("'");
	     sb.append(fileTypeGroup.getName());
	     sb.append("'");
	 }
	return sb.toString();
     }


    public void delFileTypeGroup(String name) {
	fileTypeGroups.remove(name);
	return;
    }

    ///////////////////////////////////
    // Preprocessor group management //
    ///////////////////////////////////

    public boolean isPreprocessorGroup(String name) {
	ProcessorGroup pg = (ProcessorGroup)preprocessorGroups.get(name);
	if (pg == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    public void addPreprocessorGroup(ProcessorGroup pg) {
	String name = pg.getName();
	preprocessorGroups.put(name, pg);
	return;
    }

    public ProcessorGroup getPreprocessorGroup(String name) {
	return (ProcessorGroup)preprocessorGroups.get(name);
    }


    public Enumeration getPreprocessorGroups() {
	return preprocessorGroups.elements();
    }

    public void delPreprocessorGroup(String name) {
	preprocessorGroups.remove(name);
	return;
    }

    ///////////////////////////////////
    // Postprocessor group management //
    ///////////////////////////////////

    public boolean isPostprocessorGroup(String name) {
	ProcessorGroup pg = (ProcessorGroup)postprocessorGroups.get(name);
	if (pg == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    public void addPostprocessorGroup(ProcessorGroup pg) {
	String name = pg.getName();
	postprocessorGroups.put(name, pg);
	return;
    }

    public ProcessorGroup getPostprocessorGroup(String name) {
	return (ProcessorGroup)postprocessorGroups.get(name);
    }

    public Enumeration getPostprocessorGroups() {
	return postprocessorGroups.elements();
    }

    public void delPostprocessorGroup(String name) {
	postprocessorGroups.remove(name);
	return;
    }

    ////////////////////////////////////////
    // Metadata processor group management //
    ////////////////////////////////////////

    public boolean isMetadataProcessorGroup() {
	// Takes no name because the config holds at most one metadata group.
	if (metadataProcessor == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    /**
     * Replaces any earlier metadata group; passing null has the same effect as
     * delMetadataProcessor.
     */
    public void setMetadataProcessor(ProcessorGroup md) {
	metadataProcessor = md;
	return;
    }

    public ProcessorGroup getMetadataProcessor() {
	return metadataProcessor;
    }

    public void delMetadataProcessor() {
	metadataProcessor = null;
	return;
    }

    ///////////////////////////////////////////////////////////////
    // Mixed processor group management routines                 //
    // Use these routines if you need to handle all 3 management //
    // at the same time.                                         //
    ///////////////////////////////////////////////////////////////

    public boolean isProcessorGroup(String name, String type) {
	// The type is matched case-insensitively against the preprocessor and postprocessor constants.
	// Any other string, including finalprocessor, falls through to the single metadata group, and
	// name is then ignored. A null type throws NullPointerException.
	if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR)) {
	    return isPreprocessorGroup(name);
	}
	else if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_POSTPROCESSOR)) {
	    return isPostprocessorGroup(name);
	}
	else {
	    return isMetadataProcessorGroup();
	}
    }

    /**
     * Routes by the group's own type, so a group whose type is neither preprocessor nor
     * postprocessor replaces the metadata group.
     */
    public void addProcessorGroup(ProcessorGroup pg) {
	String type = pg.getType();
	if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR)) {
	    addPreprocessorGroup(pg);
	}
	else if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_POSTPROCESSOR)) {
	    addPostprocessorGroup(pg);
	}
	else {
	    setMetadataProcessor(pg);
	}
    }

    /**
     * For any type other than preprocessor or postprocessor, the metadata group is cleared
     * whatever name is passed.
     */
    public void removeProcessorGroup(String name, String type) {
	if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR)) {
	    delPreprocessorGroup(name);
	}
	else if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_POSTPROCESSOR)) {
	    delPostprocessorGroup(name);
	}
	else {
	    delMetadataProcessor();
	}
    }

    public ProcessorGroup getProcessorGroup(String name, String type) {
	if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR)) {
	    return getPreprocessorGroup(name);
	}
	else if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_POSTPROCESSOR)) {
	    return getPostprocessorGroup(name);
	}
	else {
	    return getMetadataProcessor();
	}
    }

    /**
     * Counts all groups: for example, 2 preprocessor groups, 1 postprocessor group and a set
     * metadata group give 2 + 1 + 1 = 4.
     */
    public int getProcessorGroupSize() {
	return preprocessorGroups.size() + postprocessorGroups.size() +
		(metadataProcessor == null ? 0 : 1);
    }

    public int getProcessorGroupSize(String type) {
	if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR)) {
	    return preprocessorGroups.size();
	}
	else if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_POSTPROCESSOR)) {
	    return postprocessorGroups.size();
	}
	else {
	    return metadataProcessor == null ? 0 : 1;
	}
    }

    /**
     * In the metadata case it builds a Vector with zero or one element, so callers can loop over
     * all three kinds in the same way.
     */
    public Enumeration getProcessorGroups(String type) {
	if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR)) {
	    return getPreprocessorGroups();
	}
	else if (type.equalsIgnoreCase(ProcessorGroup.PROCESSOR_GROUP_TYPE_POSTPROCESSOR)) {
	    return getPostprocessorGroups();
	}
	else {
	    Vector temp = new Vector();
	    if (metadataProcessor != null)
		temp.addElement(metadataProcessor);
	    return temp.elements();
	}
    }

    ///////////////////////////////
    // Processor search routines //
    ///////////////////////////////

    public boolean isPreprocessorProcessor(String type, String filename) {
	// Returns true at the first preprocessor group holding a processor with this type and
	// filename; ProcessorGroup.isProcessor decides what counts as a match.
	Enumeration pgs = getPreprocessorGroups();
	while (pgs.hasMoreElements() && pgs != null) {
	    ProcessorGroup pg = (ProcessorGroup) pgs.nextElement();
	    if (pg.isProcessor(type, filename)) {
		return true;
	    }
	}
	return false;
    }

    public boolean isPostprocessorProcessor(String type, String filename) {
	Enumeration pgs = getPostprocessorGroups();
	while (pgs.hasMoreElements() && pgs != null) {
	    ProcessorGroup pg = (ProcessorGroup) pgs.nextElement();
	    if (pg.isProcessor(type, filename)) {
		return true;
	    }
	}
	return false;
    }

    public boolean isMetadataProcessor(String type, String filename) {
    	ProcessorGroup pg = getMetadataProcessor();
    	if(pg != null && pg.isProcessor(type, filename)) {
    	    return true;
    	}
    	return false;
    }

    /**
     * Checks the preprocessor groups, then the postprocessor groups, then the metadata group, and
     * stops at the first hit.
     */
    public boolean isProcessor(String type, String filename) {
	if (isPreprocessorProcessor(type, filename)) {
	    return true;
	}
	if (isPostprocessorProcessor(type, filename)) {
	    return true;
	}
	if (isMetadataProcessor(type, filename)) {
	    return true;
	}

	return false;
    }

    ////////////////////////
    // Project management //
    ////////////////////////

    public void addProject(Project p) {
	String name = p.getName();
	projects.put(name, p);
	return;
    }

    public Project getProject(String name) {
	return (Project)projects.get(name);
    }

    /**
     * Returns project names, the table keys, while the other table getters return the items; fetch
     * each Project with getProject.
     */
    public Enumeration getProjects() {
	return projects.keys();
    }

    public boolean isProject(String name) {
	Project proj = getProject(name);
	if (proj == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    //////////////////////////////
    // Transconverter managemet //
    //////////////////////////////

    public boolean isTransconverter(String name) {
	Transconverter tr = (Transconverter)transconverters.get(name);
	if (tr == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    public void addTransconverter(Transconverter tr) {
	String name = tr.getName();
	transconverters.put(name, tr);
	return;
    }

    public Transconverter getTransconverter(String name) {
	return (Transconverter)transconverters.get(name);
    }

    public Enumeration getTransconverters() {
	return transconverters.elements();
    }

    public void delTransconverter(String name) {
	transconverters.remove(name);
	return;
    }

    ///////////////////////////
    // XMLParseTree fucntins //
    ///////////////////////////

    public void fromParseTree(XMLParseTree pt) {
	// Merges the children of pt into this config without clearing it first, so existing items stay
	// and any with the same name are replaced. Each section reads every child with its keyword,
	// and a null from getValues skips the section. The projects table takes no part in this XML
	// form, here or in toParseTree.
	Enumeration te;
	te = pt.getValues("transconverter");
	if (te != null) {
	    while (te.hasMoreElements()) {
		XMLParseTree tmp = (XMLParseTree) te.nextElement();
		Transconverter t = new Transconverter();
		t.fromParseTree(tmp);
		addTransconverter(t);
	    }
	}

	Enumeration po = pt.getValues("postprocessorGroup");
	if (po != null) {
	    while (po.hasMoreElements()) {
		XMLParseTree tmp = (XMLParseTree) po.nextElement();
		ProcessorGroup pog = new ProcessorGroup();
		pog.fromParseTree(tmp);
		// The type is set after fromParseTree, so the group's type matches the table it is added
		// to, whatever type fromParseTree derived from the element keyword.
		pog.setType("postprocessor");
		addPostprocessorGroup(pog);
	    }
	}

	Enumeration pr = pt.getValues("preprocessorGroup");
	if (pr != null) {
	    while (pr.hasMoreElements()) {
		XMLParseTree tmp = (XMLParseTree) pr.nextElement();
		ProcessorGroup prg = new ProcessorGroup();
		prg.fromParseTree(tmp);
		prg.setType("preprocessor");
		addPreprocessorGroup(prg);
	    }
	}

	Enumeration fg = pt.getValues("fileTypeGroup");
	if (fg != null) {
	    while (fg.hasMoreElements()) {
		XMLParseTree tmp = (XMLParseTree) fg.nextElement();
		FileTypeGroup ftg = new FileTypeGroup();
		ftg.fromParseTree(tmp);
		addFileTypeGroup(ftg);
	    }
	}

	Enumeration cpe = pt.getValues("contentProcessor");
	if (cpe != null) {
	    while (cpe.hasMoreElements()) {
		XMLParseTree tmp = (XMLParseTree) cpe.nextElement();
		ContentProcessor cp =
		    new ContentProcessor();
		cp.fromParseTree(tmp);
		addContentProcessor(cp);
	    }
	}

	// Reads a single metadataprocessorGroup element through getValue, since the config holds only
	// one metadata group.
	XMLParseTree mdpt = pt.getValue("metadataprocessorGroup");
	if(mdpt != null) {
            ProcessorGroup mdprg =  new ProcessorGroup();
            mdprg.fromParseTree(mdpt);
	    mdprg.setType(ProcessorGroup.PROCESSOR_GROUP_TYPE_FINALPROCESSOR);
            setMetadataProcessor(mdprg);
        }
	return;
    }

    /**
     * Names the root element config and adds one child per item, in this order: transconverters,
     * postprocessor groups, preprocessor groups, file type groups, content processors, then the
     * metadata group if one is set. These are the keywords fromParseTree looks for.
     */
    public void toParseTree(XMLParseTree pt) {
	pt.setKeyword("config");
	Enumeration te = getTransconverters();
	while (te.hasMoreElements()) {
	    Transconverter t = (Transconverter) te.nextElement();
	    XMLParseTree tpt = pt.newParseTree("transconverter");
	    t.toParseTree(tpt);
	}

	Enumeration po = getPostprocessorGroups();
	while (po.hasMoreElements()) {
	    ProcessorGroup pog = (ProcessorGroup) po.nextElement();
	    // ProcessorGroup.toParseTree sets the element keyword again from the group's own type, so
	    // that type decides the element name that is written.
	    XMLParseTree popt = pt.newParseTree("postprocessorGroup");
	    pog.toParseTree(popt);
	}

	Enumeration pr = getPreprocessorGroups();
	while (pr.hasMoreElements()) {
	    ProcessorGroup prg = (ProcessorGroup) pr.nextElement();
	    XMLParseTree prpt = pt.newParseTree("preprocessorGroup");
	    prg.toParseTree(prpt);
	}

	Enumeration fg = getFileTypeGroups();
	while (fg.hasMoreElements()) {
	    FileTypeGroup tmp = (FileTypeGroup) fg.nextElement();
	    XMLParseTree ftpt = pt.newParseTree("fileTypeGroup");
	    tmp.toParseTree(ftpt);
	}

	Enumeration cpe = getContentProcessors();
	while (cpe.hasMoreElements()) {
	    ContentProcessor tmp = (ContentProcessor) cpe.nextElement();
	    XMLParseTree cppt = pt.newParseTree("contentProcessor");
	    tmp.toParseTree(cppt);
	}

	ProcessorGroup mdprg = getMetadataProcessor();
        if(mdprg != null) {
	    XMLParseTree mdpt = pt.newParseTree("metadataprocessorGroup");
	    mdprg.toParseTree(mdpt);
	}
    }


    ////////////////////////////////////////////////
    /////// XMLParseTree functions /////////////////
    ////////////////////////////////////////////////

    public void loadXMLString(String xmlString) throws Exception {
	// A parse failure throws before anything is merged; on success the content is merged into the
	// existing tables through fromParseTree.
	XMLParseTree pt = new XMLParseTree();
	pt.loadXMLString(xmlString);
	fromParseTree(pt);
    }

    public String toXMLString() {
	XMLParseTree pt = new XMLParseTree();
	toParseTree(pt);
	StringWriter sw = new StringWriter();
	// Flushing makes sure all printed text has reached the StringWriter before it is read.
	PrintWriter pw = new PrintWriter(sw);
	pt.prettyPrint(pw);
	pw.flush();
	return sw.toString();
    }


    /**
     * Creates or overwrites the file fn and writes the pretty-printed tree in UTF-8; closing the
     * PrintWriter also closes the underlying writer and file stream.
     */
    public void saveXMLFile(String fn) throws Exception {
	XMLParseTree pt = new XMLParseTree();
	toParseTree(pt);
	FileOutputStream fout = new FileOutputStream(fn);
	OutputStreamWriter ow = new OutputStreamWriter(fout, "utf-8");
	PrintWriter pw = new PrintWriter(ow);
	pt.prettyPrint(pw);
	pw.close();
    }
}
