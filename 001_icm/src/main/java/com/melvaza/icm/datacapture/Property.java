/*
 * Keeps a tree of Property nodes that mirrors a tree of widget beans. The constructors walk
 * and-containers (type 10) and replicant widgets (types 12 and 13) and give each child a
 * slash-separated path name, with a replicant's index inserted as its own segment. set routes each
 * incoming DataContainer down the tree by name, grows replicant groups as needed, and stores the
 * value on the leaf whose full name matches. isSubmissiable checks required values and regular
 * expressions recursively. save and saveAll then write each node's container into a Hashtable
 * keyed by name, adding per-choice entries for choosers and label and code entries for facets;
 * replicant groups can be added or removed by path name or identity hash, and removed nodes go
 * into the same table with their delete flag set.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.icm.mtparser.Descriptor;
import com.melvaza.icm.mtparser.Facet;
import com.melvaza.templating.AndContainerWidgetBean;
import com.melvaza.templating.ChooserWidgetBean;
import com.melvaza.templating.ComplexWidgetBean;
import com.melvaza.templating.HiddenWidgetBean;
import com.melvaza.templating.ReadOnlyWidgetBean;
import com.melvaza.templating.ReplicantInstance;
import com.melvaza.templating.SelectionWidgetBean;
import com.melvaza.templating.SimpleWidgetBean;
import com.melvaza.templating.TextWidgetBean;
import com.melvaza.templating.WidgetBean;

import org.apache.oro.text.perl.Perl5Util;

/**
 * This is connected to every UI widget bean and assets value. It manages the state of the
 * UI widget and also the value that it has. Each property holds a data container for its
 * value. Each widget can contain other widgets or none at all. The property objects
 * have one for each widget. The chain of child nodes does not have to follow the same
 * chain of child nodes in the UI tree.
 */
public class Property {
    //widget_unit is used to determine what is the unit for replicants.
    //If the replicant contains line_edit and text_edit, then the unit is 2.
    //One unit of child properties is added or removed per replicant instance.
    private WidgetBean ui_bean = null;
    /**
     * The value this node carries. It stays null until setDefaults finds a default, set routes a
     * matching container here, or setValue or removeFromBackStore creates one, and several checks
     * treat null as no value.
     */
    private DataContainer internal_value;
    /**
     * Child nodes in construction order. Under a replicant widget they form consecutive groups of
     * widget_unit nodes, group i holding the nodes named with the segment /i/, so size divided by
     * widget_unit is the current replicant count.
     */
    private java.util.Vector child_props = new java.util.Vector();
    /**
     * Full slash-separated path of this node, built from the ancestors' names; set, findPropbyName
     * and the name-based replicant methods match against it.
     */
    private java.lang.String property_name;
    private int widget_unit = 0;
    private java.lang.String ruleSetName = "";
    /**
     * Separator between multiple selected values in one stored string; it stays a comma unless
     * setDelimiter finds a non-empty chooser delimiter.
     */
    private String itemDelimiter = ",";
    /**
     * Passed unchanged to every child and replicant node; this class only reports it through
     * isWriteable.
     */
    private boolean writeable = true;

    /**
     * Initializes the root of the property tree.
     *
     * @param writeable flag to tell whether the metadata attributes are writable
     */
    public Property(WidgetBean bean, DataContainer default_value, String ruleset, boolean writeable) {
        // Root constructor: the property name is the bean name with no parent prefix, while every
        // child gets this name plus a slash, so a root bean named doc with an item title yields
        // the child doc/title.
        ruleSetName = ruleset;
        ui_bean = bean;
        internal_value = default_value;
        property_name = ui_bean.getName();
        this.writeable = writeable;
        // use attribute name as property name
        // type 10: and-container
        if (ui_bean.getType() == 10) {
            AndContainerWidgetBean tmp = (AndContainerWidgetBean) ui_bean;
            for (java.util.ListIterator items = tmp.getItems(); items.hasNext();) {
                WidgetBean tmp_bean = (WidgetBean) items.next();
                child_props.add(new Property(tmp_bean, null, property_name + "/", ruleSetName, writeable));
            }
        }

        // types 12 and 13: replicant widgets
        if ((ui_bean.getType() == 12) || (ui_bean.getType() == 13)) {
            // Counts the prototype widgets, which is the size of one replicant group; later code
            // uses it to turn child counts into replicant counts and to remove exactly one group.
            for (java.util.ListIterator protoType = ((ComplexWidgetBean) ui_bean).getPrototype(); protoType.hasNext();) {
                protoType.next();
                widget_unit += 1;
            }

            // Each existing replicant instance becomes a group of children named with its
            // position, so the second instance of authors with a field first gives
            // authors/1/first.
            int index = 0;
            for (java.util.ListIterator instanceIter = ((ComplexWidgetBean) ui_bean).getReplicants(); instanceIter.hasNext();) {
                ReplicantInstance instance = (ReplicantInstance) instanceIter.next();

                for (java.util.ListIterator elementIter = instance.getWidgetBeanIterator();elementIter.hasNext();) {
                    WidgetBean widgetItem = (WidgetBean) elementIter.next();
                    // child names are prefixed with the replicant index

                    child_props.add(new Property(widgetItem, null, property_name + "/" + Integer.toString(index) + "/", ruleSetName, writeable));
                }

                index++;
            }
        }

        // The delimiter must be settled before setDefaults joins default choices with it.
        setDelimiter();
        setDefaults();
    }

    /**
     * Child constructor: it builds the same subtree as the root one, except that the name is the
     * parent's path plus the bean name, which is how the full path grows one level at a time.
     */
    public Property(WidgetBean bean, DataContainer default_value, String parents_name, String ruleset,
                    boolean writeable) {
        ruleSetName = ruleset;
        ui_bean = bean;
        internal_value = default_value;
        property_name = parents_name + bean.getName();
        this.writeable = writeable;

        // use attribute name as property name
        // type 10: and-container
        if (ui_bean.getType() == 10) {
            AndContainerWidgetBean tmp = (AndContainerWidgetBean) ui_bean;
            for (java.util.ListIterator items = tmp.getItems(); items.hasNext();) {
                WidgetBean tmpbean = (WidgetBean) items.next();
                child_props.add(new Property(tmpbean, null, property_name + "/", ruleSetName, writeable));
            }
        }

        // types 12 and 13: replicant widgets
        if ((ui_bean.getType() == 12) || (ui_bean.getType() == 13)) {
            for (java.util.ListIterator protoType = ((ComplexWidgetBean) ui_bean).getPrototype(); protoType.hasNext();) {
                protoType.next();
                widget_unit += 1;
            }

            child_props = new java.util.Vector();

            int index = 0;
            for (java.util.ListIterator instanceIter = ((ComplexWidgetBean) ui_bean).getReplicants(); instanceIter.hasNext();) {
                ReplicantInstance instance = (ReplicantInstance) instanceIter.next();

                for (java.util.ListIterator elementIter = instance.getWidgetBeanIterator();elementIter.hasNext();) {
                    WidgetBean widgetItem = (WidgetBean) elementIter.next();
                    // child names are prefixed with the replicant index

                    child_props.add(new Property(widgetItem, null, property_name + "/" + Integer.toString(index) + "/", ruleSetName, writeable));
                }

                index++;
            }
        }

        setDelimiter();
        setDefaults();
    }

    /**
     * Copy constructor: builds a new DataContainer from the source's and new Property objects for
     * the whole child subtree, but keeps the same ui_bean reference as the source. Because the
     * child nodes are new objects, adding or removing replicants on the copy leaves the source's
     * child list unchanged.
     */
    public Property(Property prop) {
        //copy the property and its child tree
        ruleSetName = prop.ruleSetName;
        ui_bean = prop.ui_bean;

        if (prop.getDataContainer() != null) {
            internal_value = new DataContainer(prop.getDataContainer());
        }

        if (prop.child_props != null) {
            for (int index = 0; index < prop.child_props.size(); index++) {
                Property tmp = (Property) prop.child_props.elementAt(index);
                child_props.add(new Property(tmp));
            }
        }

        property_name = prop.property_name;
        widget_unit = prop.widget_unit;
        itemDelimiter = prop.itemDelimiter;
        writeable = prop.writeable;
    }

    public boolean isWriteable() {
        return writeable;
    }

    /**
     * Fills in a value only when none exists yet, so a container passed to the constructor or set
     * earlier always wins. A text bean's default is stored as is. For a chooser, every choice
     * selected by default is appended with a delimiter after it and the last delimiter is cut off,
     * so choices a and c with a comma give a,c. With no default-selected choice the value stays
     * null.
     */
    public void setDefaults() {
        // if there already is one, ignore the default
        if (internal_value == null) {
            // if we have default value
            if (ui_bean instanceof TextWidgetBean) {
                if (((TextWidgetBean) ui_bean).getDefaultValue() != null) {
                    internal_value = new DataContainer(property_name, "", DataContainer.ea_type);
                    internal_value.setValue(((TextWidgetBean) ui_bean).getDefaultValue());
                }
            } else if (ui_bean instanceof ChooserWidgetBean) {
                StringBuffer choiceString = new StringBuffer();

                for (java.util.Enumeration choices = ((ChooserWidgetBean) ui_bean).getChoices();
                choices.hasMoreElements(); ) {
                    ChooserWidgetBean.ChoiceBean cb = (ChooserWidgetBean.ChoiceBean) choices.nextElement();

                    if (cb.getSelectedByDefault() == true) {
                        choiceString.append(cb.getValue());
                        choiceString.append(itemDelimiter);
                    }
                }

                if (choiceString.length() > 0) {
                    String defaultVal = choiceString.substring(0, choiceString.length() - itemDelimiter.length());
                    internal_value = new DataContainer(property_name, "", DataContainer.ea_type);
                    internal_value.setValue(defaultVal);
                }
            }
        }
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    /**
     * returns all mtprops into a vector
     *
     * @param dump vector to dump all metatagger properties into
     */
    public void collectMTProps(java.util.Vector dump) {
        // Pre-order walk: this node is added before its descendants, and only when its bean is a
        // MetataggerBean whose wrapped bean is neither read-only nor hidden.
        if (ui_bean instanceof MetataggerBean) {
            WidgetBean real_bean = ((MetataggerBean) ui_bean).getRealBean();

            if ((!(real_bean instanceof ReadOnlyWidgetBean)) && (!(real_bean instanceof HiddenWidgetBean))) {
                dump.add(this);
            }
        }

        if (child_props != null) {
            for (int index = 0; index < child_props.size(); index++) {
                Property tmp = (Property) child_props.elementAt(index);
                tmp.collectMTProps(dump);
            }
        }
    }

    /**
     * Routes a container down the tree by its name and returns true once some node has taken it;
     * false means no node in this subtree matched.
     */
    public boolean set(DataContainer value)
    throws Exception {
        String name = value.getName();

        if (ui_bean instanceof EmptyWidgetBean) {
            return false;
        }

        // A replicant node needs its path followed by a slash and an index segment. For authors
        // and the name authors/2/first, the index starts after the seven characters of authors,
        // the slash check passes, the next slash is found at 9, and nth_rep is 2.
        if (ui_bean.getType() == 12 || ui_bean.getType() == 13) {
            int index = name.indexOf(property_name);

            if (index < 0) {
                return false;
            }

            index += property_name.length();

            if (name.charAt(index) != '/') {
                return false;
            } else {
                int right_index = name.indexOf('/', index + 1);

                if (right_index < 0) {
                    return false;
                } else {
                    int nth_rep = Integer.parseInt(name.substring(index + 1, right_index));
                    // Adds groups until the index exists. With one group present, the loop runs
                    // for counts 1 and 2 and gives groups 0 to 2. addReplicantInstance adds
                    // nothing once the maximum is reached, and the container is then offered only
                    // to the existing children.
                    int current_num = child_props.size() / widget_unit;

                    for (int count = current_num; count <= nth_rep; count++) {
                        addReplicantInstance();
                    }

                    for (java.util.Enumeration list = child_props.elements();
                    list.hasMoreElements(); ) {
                        Property tmp_prop = (Property) list.nextElement();

                        if (tmp_prop.set(value)) {
                            return true;
                        }
                    }
                }
            }
        } else if (ui_bean.getType() == 10) {
            // An and-container only checks that its path occurs somewhere in the name, then offers
            // the container to each child in order.
            if (name.indexOf(property_name) < 0) {
                //not in the child list
                //ignore
            } else {
                for (java.util.Enumeration list = child_props.elements();
                list.hasMoreElements(); ) {
                    Property tmp_prop = (Property) list.nextElement();

                    if (tmp_prop.set(value)) {
                        return true;
                    }
                }
            }
        } else {
            // A leaf takes the container only on an exact name match.
            if (property_name.equals(name)) {
                //property found set its value
                if ((internal_value != null) && (internal_value.getValue() != null) &&
                        (value.getValue() == null)) {
                    // A container arriving without a value keeps the old value, or gets an empty
                    // string when there is no old value, so the stored value set here is never
                    // null.
                    value.setValue(internal_value.getValue());
                } else if (value.getValue() == null) {
                    value.setValue("");
                }
                // The passed object itself becomes this node's value, so the caller's container
                // and this property share it from here on.
                internal_value = value;

                //             assign to correct property depending on its
                //             type
                switch (internal_value.getType()) {
                // An attribute or facet container changes how the bean is treated: it is wrapped
                // so that isAssetMetadata and save handle the node as attribute or facet metadata.
                case DataContainer.attr_ea_type:
                    ui_bean = new AttrWidgetBean(ui_bean);
                    break;

                case DataContainer.facet_ea_type:
                    ui_bean = new FacetWidgetBean(ui_bean);
                    break;
                }

                return true;
            } else {
                //property not found
                //do nothing
            }
        }

        return false;
    }

    public boolean isSubmissiable() {
        // A required node with a facet container passes if the facet has at least one descriptor
        // and returns at once, without checking children or the expression. Any other required
        // node fails on a missing container, an empty name, or a null or empty value. Optional
        // nodes skip these checks; every child must then pass recursively before this node's own
        // regular expression is checked.
        if (isRequired()) {
            if ((internal_value != null) && (internal_value.getType() == DataContainer.facet_ea_type)) {
                Facet facet = internal_value.getFacet();
                if (facet == null) {
                    return false;
                }
                java.util.Vector descriptors = facet.getDescriptors();

                if (descriptors.size() > 0) {
                    return true;
                }

                return false;
            } else if ((internal_value == null) || (internal_value.getName().equals("")) ||
                    (internal_value.getValue() == null) || (internal_value.getValue().equals(""))) {
                return false;
            }
        }

        if (child_props != null) {
            for (int index = 0; index < child_props.size(); index++) {
                Property tmp = (Property) child_props.elementAt(index);

                if (!tmp.isSubmissiable()) {
                    return false;
                }
            }
        }

        if (!regExCheck()) {
            return false;
        }

        return true;
    }

    /**
     * This method will add this property to the hashtable whose
     * keys are the asset name and values are the datacontainers.
     *
     * @param attrList the place where we save the assets
     * @return true if successful
     */
    public boolean save(java.util.Hashtable attrList) {
        // Empty beans write nothing but count as success, so saveAll keeps going past them.
        if (ui_bean instanceof EmptyWidgetBean) {
            return true;
        }

        // Nothing is written unless the whole subtree passes, because isSubmissiable recurses into
        // the children.
        if (isSubmissiable()) {
            if (internal_value != null) {
                attrList.put(internal_value.getName(), internal_value);
            }

            if ((ui_bean instanceof ChooserWidgetBean) ||
                    (ui_bean instanceof SelectionWidgetBean)) {
                if (internal_value != null) {
                    // Every choice is first written under name/choice with an empty value and the
                    // extra true flag, then each selected token overwrites its own entry with y.
                    // For choices a, b and c and the value a,c, this leaves x/a and x/c as y and
                    // x/b as the flagged empty entry.
                    for (java.util.Enumeration choices = ((ChooserWidgetBean) ui_bean).getChoices();
                    choices.hasMoreElements(); ) {
                        ChooserWidgetBean.ChoiceBean choice = (ChooserWidgetBean.ChoiceBean) choices.nextElement();
                        String name = internal_value.getName() + "/" + choice.getValue();
                         attrList.put(name,
                        new DataContainer(name, "", DataContainer.ea_type, true));
                    }

                    for (StringTokenizerMT tokens = new StringTokenizerMT(internal_value.getValue(), itemDelimiter);
                    tokens.hasMoreTokens(); ) {
                        String token = tokens.nextToken();
                        String name = internal_value.getName() + "/" + token;
                         attrList.put(name, new DataContainer(name, "y", DataContainer.ea_type));
                    }
                }
            }

            // save code and label of facet
            if (ui_bean instanceof FacetWidgetBean) {
                // Descriptor labels and vocab::code pairs are each joined with the delimiter, and
                // the trailing delimiter is cut off. The results are stored under property_name_ea
                // and property_name_codes, with empty strings when there are no descriptors; the
                // label container keeps the plain property name as its own name.
                Facet facet = internal_value.getFacet();
                java.util.Vector descriptors = facet.getDescriptors();
                StringBuffer facet_attr = new StringBuffer();
                StringBuffer facet_attr_codes = new StringBuffer();

                for (java.util.Enumeration list = descriptors.elements();
                list.hasMoreElements(); ) {
                    Descriptor tmp = (Descriptor) list.nextElement();
                    facet_attr.append(tmp.getLabel() + itemDelimiter);
                    facet_attr_codes.append(tmp.getVocab() + "::" +
                                                          tmp.getCode() + itemDelimiter);
                }

                if (facet_attr.length() > 0) {
                DataContainer tmp = new DataContainer(property_name,
                facet_attr.substring(0, facet_attr.length() - itemDelimiter.length()), DataContainer.ea_type);
                attrList.put(property_name + "_ea", tmp);
                } else {
                    attrList.put(property_name + "_ea", new DataContainer(property_name, "", DataContainer.ea_type));
                }

                if (facet_attr_codes.length() > 0) {
                DataContainer tmp = new DataContainer(property_name + "_codes",
                facet_attr_codes.substring(0, facet_attr_codes.length() - itemDelimiter.length()), DataContainer.ea_type);
                attrList.put(property_name + "_codes", tmp);
                } else {
                attrList.put(property_name + "_codes",
                new DataContainer(property_name + "_codes", "", DataContainer.ea_type));
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves this node, then the children in order, stopping at the first failure. Entries already
     * written stay in attrList, so a false result can leave a partial table.
     */
    public boolean saveAll(java.util.Hashtable attrList) {
        if (!save(attrList)) {
            return false;
        }

        if (child_props != null) {
            for (int index = 0; index < child_props.size(); index++) {
                Property tmp = (Property) child_props.elementAt(index);

                if (!tmp.saveAll(attrList)) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean addReplicantInstance() {
        if (child_props == null) {
            //no need to add replicant if we have 0 child properties
            return true;
        }

        // Integer division turns the child count into whole groups: with widget_unit 2 and four
        // children, units is 2, so the new group is named with /2/. A group is appended only when
        // min <= units < max; otherwise nothing changes and the method still returns true.
        int current_num = child_props.size();
        int units = current_num / widget_unit;
        int max;
        int min;
        min = ((ComplexWidgetBean) ui_bean).getMinNumberOfReplicants();
        max = ((ComplexWidgetBean) ui_bean).getMaxNumberOfReplicants();

        if (min <= units) {
            if (max > units) {
                //add property here
                for (java.util.ListIterator elementIter = ((ComplexWidgetBean) ui_bean).getPrototype();elementIter.hasNext();) {
                    WidgetBean widgetItem = (WidgetBean) elementIter.next();
                    // child names are prefixed with the replicant index
                    child_props.add(new Property(widgetItem, null, property_name + "/" +
                                                 Integer.toString(units) + "/", ruleSetName, writeable));
                }
            }
        } else {
            //system is in inconsistent state
            //that is a min > current or max < current
        }

        return true;
    }

    public boolean removeReplicantInstance(java.util.Hashtable attrList) {
        if (child_props == null) {
            //no need to remove replicant if we have 0 child properties
            return true;
        }

        // Removes only when min < units <= max, taking the last widget_unit children one by one
        // from the end. Each is written into attrList with its delete flag set before it is
        // dropped, so the table records the removal. The result is true whether or not a group was
        // removed.
        int current_num = child_props.size();
        int units = current_num / widget_unit;
        int max;
        int min;
        min = ((ComplexWidgetBean) ui_bean).getMinNumberOfReplicants();
        max = ((ComplexWidgetBean) ui_bean).getMaxNumberOfReplicants();

        if (units > min) {
            if (units <= max) {
                for (int index = 0; index < widget_unit; index++) {
                    Property tmp = (Property) child_props.elementAt(child_props.size() - 1);
                    tmp.removeFromBackStore(attrList);
                    child_props.removeElementAt(child_props.size() - 1);
                }
            }
        } else {
            //system is inconsistent state
        }

        return true;
    }

    /**
     * Depth-first search by exact path. addReplicantInstance always returns true, so the search
     * ends at the first node with this name.
     */
    public boolean addReplicantFor(String replicant_name) {
        if (property_name.equals(replicant_name)) {
            return addReplicantInstance();
        }

        if (child_props != null) {
            for (java.util.Enumeration list = child_props.elements();
            list.hasMoreElements(); ) {
                Property tmp = (Property) list.nextElement();

                if (tmp.addReplicantFor(replicant_name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Property does not override hashCode here, so hash is Object's identity hash; it picks out
     * one node instance, as handed out by getHashCodeForProperty.
     */
    public boolean removeReplicantFor(int hash, java.util.Hashtable attrList) {
        if (hash == hashCode()) {
            return removeReplicantInstance(attrList);
        }

        if (child_props != null) {
            for (java.util.Enumeration list = child_props.elements();
            list.hasMoreElements(); ) {
                Property tmp = (Property) list.nextElement();

                if (tmp.removeReplicantFor(hash, attrList)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same identity-hash search as removeReplicantFor, but it adds a group at the node that
     * matches.
     */
    public boolean addReplicantFor(int hash) {
        if (hash == hashCode()) {
            return addReplicantInstance();
        }

        if (child_props != null) {
            for (java.util.Enumeration list = child_props.elements();
            list.hasMoreElements(); ) {
                Property tmp = (Property) list.nextElement();

                if (tmp.addReplicantFor(hash)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Name-based form of the removal search; the first node whose path matches removes one group
     * and ends the search.
     */
    public boolean removeReplicantFor(java.lang.String replicant_name,
                                      java.util.Hashtable attrList) {
        if (property_name.equals(replicant_name)) {
            return removeReplicantInstance(attrList);
        }

        if (child_props != null) {
            for (java.util.Enumeration list = child_props.elements();
            list.hasMoreElements(); ) {
                Property tmp = (Property) list.nextElement();

                if (tmp.removeReplicantFor(replicant_name, attrList)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Marks this node and its whole subtree deleted in the given table. A node without a value
     * first gets an empty container under its own name, so the deletion can still be recorded. For
     * a chooser, each selected token also gets a name/token entry with an empty value and the
     * extra true flag.
     */
    public void removeFromBackStore(java.util.Hashtable list) {
        if (internal_value == null) {
            internal_value = new DataContainer(property_name, "", DataContainer.ea_type);
        }
        internal_value.setDeleteFlag(true);
        list.put(internal_value.getName(), internal_value);
        if (ui_bean instanceof ChooserWidgetBean) {
            if (internal_value != null) {
                for (StringTokenizerMT tokens = new StringTokenizerMT(internal_value.getValue(), itemDelimiter); tokens.hasMoreTokens();) {
                    String token = tokens.nextToken();
                    String name = internal_value.getName() + "/" + token;
                     list.put(name, new DataContainer(name, "",
                    DataContainer.ea_type, true));
                }
            }
        }

        if (child_props != null) {
            for (int index = 0; index < child_props.size(); index++) {
                Property tmp = (Property) child_props.elementAt(index);
                tmp.removeFromBackStore(list);
            }
        }
    }

    public String getPropName() {
        return property_name;
    }

    /**
     * Returns the identity hash that the hash-based search methods compare against.
     */
    public int getHashCodeForProperty() {
        return hashCode();
    }

    public String getValue() {
        if (internal_value == null) {
            return null;
        } else {
            return internal_value.getValue();
        }
    }

    public DataContainer getDataContainer() {
        return internal_value;
    }

    /**
     * Changes an existing container only when the text differs; otherwise it creates a plain
     * container named after this node.
     */
    public void setValue(String val) {
        if (internal_value != null) {
            if (!internal_value.getValue().equals(val)) {
                internal_value.setValue(val);
            }
        } else {
            internal_value = new DataContainer(property_name, val,
                    DataContainer.ea_type);
        }
    }

    /**
     * Pre-order search that returns the first match; the matching child's subtree is searched a
     * second time to return the node it found.
     */
    public Property findPropbyHash(int hash) {
        if (hash == hashCode()) {
            return this;
        }

        if (child_props != null) {
            for (java.util.Enumeration list = child_props.elements();
            list.hasMoreElements(); ) {
                Property tmp = (Property) list.nextElement();

                if (tmp.findPropbyHash(hash) != null) {
                    return tmp.findPropbyHash(hash);
                }
            }
        }

        return null;
    }

    /**
     * Same pre-order search, matching the exact path name.
     */
    public Property findPropbyName(java.lang.String name) {
        if (name.equals(property_name)) {
            return this;
        }

        if (child_props != null) {
            for (java.util.Enumeration list = child_props.elements();
            list.hasMoreElements(); ) {
                Property tmp = (Property) list.nextElement();

                if (tmp.findPropbyName(name) != null) {
                    return tmp.findPropbyName(name);
                }
            }
        }

        return null;
    }

    public WidgetBean getBean() {
        return ui_bean;
    }

    public boolean isName(java.lang.String name) {
        if(name == null){
            return false;
        }
        if (property_name.equals(name)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHashCode(int hashcode) {
        if (hashCode() == hashcode) {
            return true;
        } else {
            return false;
        }
    }

    public java.util.Vector getChildren() {
        return child_props;
    }

    /**
     * Only a node whose bean set wrapped as a FacetWidgetBean counts as not asset metadata; every
     * other node does.
     */
    public boolean isAssetMetadata() {
        if (ui_bean instanceof FacetWidgetBean) {
            return false;
        }

        return true;
    }

    /**
     * A MetataggerBean is unwrapped so the real bean's required flag counts. Beans that are
     * neither simple nor a wrapped simple bean are never required.
     */
    public boolean isRequired() {
        if (ui_bean instanceof EmptyWidgetBean) {
            return false;
        }

        if (ui_bean instanceof SimpleWidgetBean) {
            return ((SimpleWidgetBean) ui_bean).isRequired();
        } else if (ui_bean instanceof MetataggerBean) {
            WidgetBean real_bean = ((MetataggerBean) ui_bean).getRealBean();

            if (real_bean instanceof SimpleWidgetBean) {
                return ((SimpleWidgetBean) real_bean).isRequired();
            }
        }

        return false;
    }

    /**
     * Only text beans with a non-empty validation pattern are checked. A missing or empty value
     * passes, because isSubmissiable handles required values.
     */
    public boolean regExCheck() {
        if (ui_bean instanceof TextWidgetBean) {
            String usrExp = ((TextWidgetBean) ui_bean).getValidationRegex();

            if ((usrExp != null) && !(usrExp.equals(""))) {
                // Perl5Util takes patterns in slash-delimited Perl form and finds a match anywhere
                // in the input. So \d+ becomes /\d+/ and accepts abc12, unless the pattern anchors
                // itself with ^ and $.
                String regex = "/" + usrExp + "/";

                if (!regex.equals("")) {
                    //If the user input is invalid, return false
                    if ((internal_value == null) ||
                            (internal_value.getValue().equals(""))) {
                        //if user value is null, do nothing.
                        //the user would be notified if its required
                    } else {
                        Perl5Util perlregex = new Perl5Util();

                        if (perlregex.match(regex, internal_value.getValue())) {
                            //Valid.
                            return true;
                        } else {
                            //Not valid.
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * A MetataggerBean is unwrapped first so a wrapped chooser's delimiter is found; an empty
     * delimiter leaves the comma in place.
     */
    private void setDelimiter() {
        WidgetBean wb = ui_bean;

        if (wb instanceof MetataggerBean) {
            wb = ((MetataggerBean) wb).getRealBean();
        }

        if (wb instanceof ChooserWidgetBean) {
            String delim = ((ChooserWidgetBean) wb).getValueDelimiter();

            if (delim.length() > 0) {
                itemDelimiter = delim;
            }
        }
    }

    public String getDelimiter() {
        return itemDelimiter;
    }
}
