package com.melvaza.icm.mtparser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class defines an interface for defining document metadata descriptors.
 * 
 */

public class Descriptor
{
    private String vocab;
    private String code;
    private String label;
    private String uidString;
    private Vector alts;
    private Hashtable userDefined;
    private double score;

	/**
	 * Constructor.
	 */
    public Descriptor()
    {
        vocab = "";
        code = "";
        label = "";
        // Null means the UID has not been built yet; getUidString builds it and caches it.
        uidString = null;
        score = 0;
        alts = new Vector();
        userDefined = new Hashtable();
    }

    /**
     * Constructor.
     * @param  src  The source descriptor for assignment.
     */
    public Descriptor(Descriptor src)
    {
      vocab = src.vocab;
      code = src.code;
      label = src.label;
      uidString = src.uidString;
      score = src.score;
      // Both clones are shallow. The alternates are strings, but the per-label user-defined
      // vectors are shared with src, so addUserDefined on either descriptor for an existing label
      // adds to both.
      alts = (Vector)src.alts.clone();
      userDefined = (Hashtable)src.userDefined.clone();
    }

    /**
     * Constructor.
     * @param  vocab  The vocabulary.
     * @param  code   The descriptor code.
     * @param  label  The descriptor label.
     */
    public Descriptor(String vocab, String code, String label)
    {
        this.vocab = vocab;
        this.code = code;
        this.label = label;
        alts = new Vector();
        // Score and uidString keep their field defaults, 0 and null.
        userDefined = new Hashtable();
    }

    /**
     * This method is used to set the vocabulary and code from a UID string.
     * @param  uidString  The UID string.
     */
    public void setUidString(String uidString) throws Exception
    {
       // StringTokenizer skips empty tokens, so "::" counts as one separator: "abc::123" gives
       // vocab "abc" and code "123". Any tokens after the second are ignored.
       StringTokenizer tok = new StringTokenizer(uidString, ":");
       int count = tok.countTokens();
       if( count < 2 )
         throw new Exception("Incorrectly formed uid '"+uidString+"'");
       vocab = tok.nextToken();
       code = tok.nextToken();
       // Clearing the cache makes getUidString rebuild it as vocab::code, even when the input used
       // a single colon.
       this.uidString = null;
    }

    /**
     * Assignment operator.
     * @param  src  The source descriptor to assign.
     */
    public void assign(Descriptor src)
    {
       vocab = src.vocab;
       code = src.code;
       label = src.label;
       uidString = src.uidString;
       score = src.score;
       // Same shallow copy as the copy constructor; user-defined lists stay shared with src.
       alts = (Vector)src.alts.clone();
       userDefined = (Hashtable)src.userDefined.clone();
    }

	/**
	 * Equality operator.
	 * @param  d  The descriptor with which to compare.
	 */
    public boolean equals(Descriptor d)
    {
        // Identity is vocab plus code; label, score, alternates and user-defined values are
        // ignored. Facet.removeDescriptor matches on the same two fields.
        return vocab.equals(d.getVocab()) && code.equals(d.getCode());
    }

    /**
     * This method is used to set the descriptor vocabulary.
     * @param  vocab  The vocabulary.
     */
    public void setVocab(String vocab)
    {
        this.vocab = vocab;
        // Clears the cached UID so it is rebuilt from the new vocabulary.
        this.uidString = null;
    }

    /**
     * This method is used to set the descriptor code.
     * @param  code  The code.
     */
    public void setCode(String code)
    {
        this.code = code;
        this.uidString = null;
    }

    /**
     * This method is used to set the descriptor label.
     * @param  label  The label.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

	/**
	 * This method is used to get the descriptor vocabulary.
	 * @return  The vocabulary.
	 */
    public String getVocab()
    {
        return vocab;
    }

	/**
	 * This method is used to get the descriptor code.
	 * @return  The code.
	 */
    public String getCode()
    {
        return code;
    }

	/**
	 * This method is used to get the descriptor label.
	 * @return  The label.
	 */
    public String getLabel()
    {
        return label;
    }

    /**
     * This method is used to add an alternate code for this descriptor.
     * @param  altString  The alternate code, in the form "vocab::code".
     */
    public void addAlt(String altString)
    {
         alts.add(altString);
    }

	/**
	 * This method is used to enumerate the alternate codes.
	 * @return  An enumeration of String objects, each in the "vocab::code" form.
	 */
    public Enumeration getAlts()
    {
        return alts.elements();
    }

    /**
     * This method is used to set the score of the descriptor.
     * @param  score  The descriptor score.
     */
    public void setScore(double score)
    {
       this.score = score;
    }

    /**
     * This method is used to get the score of the descriptor.
     * @return  The descriptor score.
     */
    public double getScore()
    {
       return score;
    }

    /**
     * This method is used to add a user defined value for this descriptor.
     * @param  label  The user defined label.
     * @param  value  The user defined value.
     */
    public void addUserDefined(String label, String value)
    {
       // Each label holds a list, and repeated values are kept in the order added.
       Vector list = (Vector)userDefined.get(label);
       if( list == null ){
          list = new Vector();
          userDefined.put(label, list);
       }
       list.add(value);
    }

	/**
	 * This method is used to enumerate the user defined values.
	 * @param  label  The user defined label for which values are required.
	 * @return  An enumeration of String objects, or null if there are none.
	 */
    public Enumeration getUserDefinedValues(String label)
    {
      // Returns null, not an empty enumeration, for a label never added.
      Vector list = (Vector)userDefined.get(label);
      if( list != null )
        return list.elements();
      else return null;
    }

	/**
	 * This method is used to enumerate the user defined value labels.
	 * @return  An enumeration of String objects.
	 */
    public Enumeration getUserDefinedLabels()
    {
       return userDefined.keys();
    }

    /**
     * This method is used to generate the descriptor UID string.
     * @return  The descriptor UID string.
     */
    public String getUidString()
    {
       // The cached string is returned until setVocab, setCode or setUidString clears it. A UREF
       // read by fromParseTree is kept as read, even if it differs from vocab::code.
       if( uidString == null ){
         StringBuffer b = new StringBuffer();
         b.append(vocab);
         b.append("::");
         b.append(code);
         uidString = b.toString();
       }
       return uidString;
    }

    /**
     * This method is used to write the descriptors state into an XML parse tree.
     * @param  pt  The output parse tree.
     */
    public void toParseTree(XMLParseTree pt)
    {
        pt.setKeyword("descriptor");
        pt.setValue("vocab", vocab);
        pt.setValue("code", code);
        pt.setValue("label", label);
        // A zero score is omitted; a descriptor read back without one keeps score 0.
        if( score != 0 ){
           String aScore = Double.toString(score);
           pt.setValue("score", aScore);
        }
        pt.setValue("UREF", getUidString());
        Enumeration alts = this.getAlts();
        if( alts != null ){
          while( alts.hasMoreElements() ){
              String anALT = (String)alts.nextElement();
              pt.addValue("alt", anALT);
          }
        }
        // Each user-defined value becomes an element named by its label, one element per value.
        // fromParseTree passes unknown element names back to addUserDefined.
        Enumeration userDefinedKeys = this.getUserDefinedLabels();
        if( userDefinedKeys != null ){
          while( userDefinedKeys.hasMoreElements() ){
            String key = (String)userDefinedKeys.nextElement();
            Enumeration values = getUserDefinedValues(key);
            if( values != null ){
              while( values.hasMoreElements() ){
			      String aVal = (String)values.nextElement();
				  pt.addValue(key, aVal);
			  }
              
            }
          }
        }

    }

    /**
     * This method is used to set the state of the descriptor from an XML parse tree.
     * @param  pt  The input parse tree.
     */
    public void fromParseTree(XMLParseTree pt)
    {
        Enumeration subNodes =  pt.getSubNodes();
        if( subNodes != null ){
          while( subNodes.hasMoreElements() ){
             XMLParseTree aNode = (XMLParseTree)subNodes.nextElement();
             // Names match ignoring case, so a user-defined label such as "Label" is read back
             // into that field, not as a user-defined value. A malformed score throws
             // NumberFormatException. Alternates and user-defined values are appended to those
             // already held.
             if( aNode.getKeyword().equalsIgnoreCase("vocab") )
               vocab = aNode.getBuffer();
             else if( aNode.getKeyword().equalsIgnoreCase("code") )
               code = aNode.getBuffer();
             else if( aNode.getKeyword().equalsIgnoreCase("label") )
               label = aNode.getBuffer();
             else if( aNode.getKeyword().equalsIgnoreCase("score") )
               score = Double.parseDouble(aNode.getBuffer());
             else if( aNode.getKeyword().equalsIgnoreCase("UREF") )
               uidString = aNode.getBuffer();
             else if( aNode.getKeyword().equalsIgnoreCase("alt") )
               this.addAlt(aNode.getBuffer());
             else
               addUserDefined(aNode.getKeyword(), aNode.getBuffer());
          }
        }
    }
}
