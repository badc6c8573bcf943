package com.melvaza.icm.mtclient;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  The set of methods provided in this class aim to assist in retrieving and
 *  walking the taxonomy structure of an SVTerm.
 *
 */
public class QualifiedTerm {
    private XMLParseTree qualifiedTerm;
    private Hashtable parents;
    private Hashtable children;

    /**
     *  Constructor for QualifiedTerm, initialises private members.
     *
     * @see    SVTerm
     * @see    Hashtable
     */
    public QualifiedTerm() {
        qualifiedTerm = new XMLParseTree();
        parents = new Hashtable();
        children = new Hashtable();
    }

    /**
     * Entries without a UID are dropped. For a repeated UID, the first tree received is kept.
     */
    private void addChild(XMLParseTree pt) {
        String uid = pt.getStringValue("UID");
        if (uid != null) {
            XMLParseTree exists = (XMLParseTree) children.get(uid);
            if(exists == null)
                children.put(uid, pt);
        }
    }

    /**
     * Entries without a UID are dropped. For a repeated UID, the first tree received is kept.
     */
    private void addParent(XMLParseTree pt) {
        String uid = pt.getStringValue("UID");
        if (uid != null) {
            XMLParseTree exists = (XMLParseTree) parents.get(uid);
            if(exists == null)
                parents.put(uid, pt);
        }
    }

    /**
     * The children and parents tables are not cleared first, so calling this twice merges both
     * trees' entries.
     */
    void fromParseTree(XMLParseTree pt) {
        qualifiedTerm.assign(pt.getParseTreeValue("term"));

        XMLParseTree childTree = pt.getValue("children");
        if (childTree != null) {
            Enumeration childEnum = childTree.getValues("SVTerm");
            if (childEnum != null) {
                while (childEnum.hasMoreElements()) {
                    XMLParseTree svterm = (XMLParseTree) childEnum.nextElement();
                    addChild(svterm);
                }
            }
        }

        XMLParseTree parentTree = pt.getValue("parents");
        if (parentTree != null) {
            Enumeration parentEnum = parentTree.getValues("SVTerm");
            if (parentEnum != null) {
                while (parentEnum.hasMoreElements()) {
                    XMLParseTree svterm = (XMLParseTree) parentEnum.nextElement();
                    addParent(svterm);
                }
            }
        }
    }

    /**
     * Hashtable.elements() never returns null, so the children and parents sections are always
     * written, even when empty. Their order follows the hash table, not the order received.
     */
    void toParseTree(XMLParseTree pt) {
        pt.setKeyword("qualifiedTerm");

        pt.setParseTreeValue("term", qualifiedTerm);

        Enumeration childEnum = children.elements();
        if (childEnum != null) {
            XMLParseTree childSub = pt.newParseTree("children");
            while (childEnum.hasMoreElements()) {
                XMLParseTree child = (XMLParseTree) childEnum.nextElement();
                childSub.addSubElement(child);
            }
        }

        Enumeration parentEnum = parents.elements();
        if (parentEnum != null) {
            XMLParseTree parentSub = pt.newParseTree("parents");
            while (parentEnum.hasMoreElements()) {
                XMLParseTree parent = (XMLParseTree) parentEnum.nextElement();
                parentSub.addSubElement(parent);
            }
        }
    }

    /**
     *  Returns a list of the children associated with this term. If none are
     *  found, will return null.
     *
     * @return    The children value
     * @see       Vector
     */
    public Vector getChildren() {
        // Children are found by matching each child's UREF against the children table. References
        // to UIDs that are not in the table are skipped.
        Enumeration childEnum = qualifiedTerm.getValues("child");
        if (childEnum != null) {
            Vector childList = new Vector();
            while (childEnum.hasMoreElements()) {
                XMLParseTree pt = (XMLParseTree) childEnum.nextElement();
                String uid = pt.getStringValue("UREF");
                if (uid != null) {
                    XMLParseTree tmp = (XMLParseTree) children.get(uid);
                    if (tmp != null) {
                        childList.addElement(new SVTerm(tmp));
                    }
                }
            }
            // Null is returned only when the term has no child entries. If every reference is
            // unresolved, an empty Vector comes back instead.
            return childList;
        } else
            return null;
    }

    /**
     *  Get the SVTerm.
     *
     * @return    The term value
     * @see       SVTerm
     */
    public SVTerm getTerm() {
        SVTerm sv = new SVTerm(qualifiedTerm);
        return sv;
    }

    /**
     *  Returns an ordered Vector of SVTerm objects, the path to the root node
     *  of this project.
     *
     * @return    The pathFromRoot value
     * @see       Vector
     * @see       SVTerm
     */
    public Vector getPathFromRoot() {
        Vector output = new Vector();
        walkToRoot(qualifiedTerm, output);
        return output;
    }

    /**
     *  This method recurses all the parents within this term, returning a
     *  Vector of Vectors of SVTerms. The overall list returned contains all the
     *  possible paths from this term.
     *
     * @return    The allPathsFromRoot value
     * @see       Vector
     * @see       SVTerm
     */
    public Vector getAllPathsFromRoot() {
        Vector tmp = new Vector();
        Vector masterList = new Vector();
        getAllPathsFromRoot(qualifiedTerm, tmp, masterList);
        return masterList;
    }

    /**
     * Terms are prepended, so each path reads root first. Every parent branch gets its own copy of
     * the path, so branches never share one list.
     */
    private void getAllPathsFromRoot(XMLParseTree pt, Vector path,
                                     Vector MasterList) {
        path.insertElementAt(new SVTerm(pt), 0);

        Enumeration parentEnum = pt.getValues("parent");
        if (parentEnum != null) {
            while (parentEnum.hasMoreElements()) {
                XMLParseTree parentRef = (XMLParseTree) parentEnum.nextElement();
                String uid = parentRef.getStringValue("UREF");
                if (parents != null) {
                    XMLParseTree aParent = (XMLParseTree) parents.get(uid);
                    if (aParent != null) {
                        Vector tmp = new Vector();
                        tmp.addAll(path);
                        // For example, a term T with root parents A and B yields the two paths [A,
                        // T] and [B, T].
                        getAllPathsFromRoot(aParent, tmp, MasterList);
                    }
                }
            }
        } else
            MasterList.addElement(path);
    }

    /**
     * Recursion happens before the append, so the output runs from the root down to this term.
     * Only the parent returned by getValue is followed.
     */
    private void walkToRoot(XMLParseTree pt, Vector output) {
        XMLParseTree parent = pt.getValue("parent");
        if (parent != null) {
            String uid = parent.getStringValue("UREF");
            if (uid != null) {
                XMLParseTree tmp = (XMLParseTree) parents.get(uid);
                walkToRoot(tmp, output);
            }
        }
        output.addElement(new SVTerm(pt));
    }

    /**
     *  Get the XML text of this object. Most required information can be
     *  extracted via the appropriate methods of this class, however the XML
     *  is provided in case there is a need to directly work with the XML
     *  information associated with this object.
     *
     * @return    The XML representation
     * @see       XMLParseTree
     */
    public String toString() {
        XMLParseTree pt = new XMLParseTree();
        toParseTree(pt);
        return pt.toString();
    }
}
