/*
 * Holds a content processor's settings (name, transconverter, file type group, filter regexes,
 * project names, and pre-process, post-process and shared tokenizer script strings) and maps them
 * to and from an XMLParseTree. Repeated "filterRegex" and "project" elements become StringVector
 * entries in document order, and toParseTree writes each entry back as its own element. On output
 * the transconverter is left out when it is empty, and the three script fields are left out when
 * they are blank after trimming. The copy constructor builds new vectors, so the copy's lists
 * change independently of the original's.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.StringVector;

import java.util.Enumeration;

public class ContentProcessor
{
    public ContentProcessor()
    {
        name = "";
        transconverter = "";
        fileTypeGroup = "";
        filterRegex = new StringVector();
        projects = new StringVector();
        preprocessor = "";
        postprocessor = "";
        sharedToken = "";
    }

    public ContentProcessor(ContentProcessor other)
    {
        name = other.name;
        transconverter = other.transconverter;
        fileTypeGroup = other.fileTypeGroup;
        filterRegex = new StringVector(other.filterRegex);
        projects = new StringVector(other.projects);
        preprocessor = other.preprocessor;
        postprocessor = other.postprocessor;
        sharedToken = other.sharedToken;
    }

    /**
     * The vectors must exist before fromParseTree, which appends to them without clearing, so
     * calling fromParseTree twice on one object doubles the entries.
     */
    public ContentProcessor(XMLParseTree parseTree)
    {
        filterRegex = new StringVector();
        projects = new StringVector();
        fromParseTree(parseTree);
    }

    public void fromParseTree(XMLParseTree parseTree)
    {
        // Missing values default to "" rather than null.
        name = parseTree.getStringValue("name", "");
        transconverter = parseTree.getStringValue("transconverter", "");
        fileTypeGroup = parseTree.getStringValue("fileTypeGroup", "");
        // The null check covers getValues returning null when no such element exists.
        for(Enumeration el = parseTree.getValues("filterRegex"); 
				el != null && el.hasMoreElements(); ) 
		{
			XMLParseTree regexTree = (XMLParseTree)el.nextElement();
			filterRegex.addString(regexTree.getBuffer());
		}

        for(Enumeration el = parseTree.getValues("project"); 
				el != null && el.hasMoreElements(); ) 
		{
			XMLParseTree prjTree = (XMLParseTree)el.nextElement();
			projects.addString(prjTree.getBuffer());
		}

        // The XML tag names differ from the field names: "preprocess", "postprocess" and
        // "sharedTokenizerScript".
        preprocessor = parseTree.getStringValue("preprocess", "");
        postprocessor = parseTree.getStringValue("postprocess", "");
        sharedToken = parseTree.getStringValue("sharedTokenizerScript", "");
    }

    public void toParseTree(XMLParseTree parseTree)
    {
        parseTree.setValue("name", name);
		// Only an exactly empty transconverter is omitted, while the script fields are trimmed
		// first; a value of "  " is written for transconverter but omitted for preprocessor.
		if(!transconverter.equals("")) 
		{
			parseTree.setValue("transconverter", transconverter);
		}
        parseTree.setValue("fileTypeGroup", fileTypeGroup);

        // addValue appends one element for each regex, in list order.
        for(int ri = 0; ri < filterRegex.size();++ri) {
            String regex = (String)filterRegex.elementAt(ri);
            parseTree.addValue("filterRegex", regex);
        }

        for(int pi = 0; pi < projects.size(); ++pi) {
            String prjName = (String)projects.elementAt(pi);
            parseTree.addValue("project", prjName);
        }

        if(!preprocessor.trim().equals(""))
		{
			parseTree.setValue("preprocess", preprocessor);
		}

        if(!postprocessor.trim().equals("")) 
		{
			parseTree.setValue("postprocess", postprocessor);
		}

        if(!sharedToken.trim().equals("")) {
            parseTree.setValue("sharedTokenizerScript", sharedToken);
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTransconverter()
    {
        return transconverter;
    }

    public void setTransconverter(String transconverter)
    {
        this.transconverter = transconverter;
    }

    public String getFileTypeGroup()
    {
        return fileTypeGroup;
    }

    public void setFileTypeGroup(String fileTypeGroup)
    {
        this.fileTypeGroup = fileTypeGroup;
    }

    public StringVector getFilterRegex()
    {
        // Returns the live vector, so changes made through it alter this object.
        return filterRegex;
    }

    public void addFilterRegex(String filterRegex)
    {
        this.filterRegex.addString(filterRegex);
    }

    public void delFilterRegex()
    {
        // Replaces the vector instead of clearing it, so a vector obtained earlier from
        // getFilterRegex keeps its old entries.
        filterRegex = new StringVector();
    }

    public StringVector getProjects()
    {
        return projects;
    }

    public void addProject(String project)
    {
        projects.addString(project);
    }

    public void delProject(String projName)
    {
        // The loop runs backward so that removing index i does not shift elements not yet visited;
        // every match is removed, so [a, b, a] minus a leaves [b].
        for(int i = projects.size() - 1; i >= 0; i--) {
            String name = (String)projects.elementAt(i);
            if(projName.equals(name)) 
				projects.removeElementAt(i);
        }
    }

    public void delProjects()
    {
        // Like delFilterRegex, this swaps in a new vector instead of emptying the old one.
        projects = new StringVector();
    }

    public String getPreprocessor()
    {
        return preprocessor;
    }

    public void setPreprocessor(String preprocessor)
    {
        this.preprocessor = preprocessor;
    }

    public String getPostprocessor()
    {
        return postprocessor;
    }

    public void setPostprocessor(String postprocessor)
    {
        this.postprocessor = postprocessor;
    }

    public String getSharedToken()
    {
        return sharedToken;
    }

    public void setSharedToken(String sharedToken)
    {
        this.sharedToken = sharedToken;
    }

    private String name;
    private String transconverter;
    private String fileTypeGroup;
    private StringVector filterRegex;
    private StringVector projects;
    private String preprocessor;
    private String postprocessor;
    private String sharedToken;
}
