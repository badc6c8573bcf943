package com.melvaza.icm.datacapture;

import com.melvaza.dc100.core.TItem;
import com.melvaza.dc100.core.TItemContainer;
import com.melvaza.dc100.core.TRequirements;
import com.melvaza.dc100.core.TRuleset;
import com.melvaza.dc100.core.TabbedView;
import com.melvaza.dc100.core.TabbedViewContainer;
import com.melvaza.dc100.utils.TACLEvaluator;
import com.melvaza.dc100.utils.TDCOBuilder;
import com.melvaza.dc100.utils.TInitializer;
import com.melvaza.dc100.utils.TInlineCalloutContext;
import com.melvaza.ju100.util.TEndUser;
import com.melvaza.sharedutils100.TVPath;
import com.melvaza.templating.WidgetBeanFactory;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * This is a convenience class for DAM developers to Generate a set of
 * <code>WidgetBeans</code> from a set of rules that are defined in a
 * DataCapture template
 */

public class DataCaptureTemplate {

	/**
	 * Keeps keys in insertion order in names, with values looked up through the Hashtable.
	 * Hashtable rejects a null name or value with a NullPointerException.
	 */
	class OrderedHash {

		Vector names = new Vector();

		Hashtable nameValuePairs = new Hashtable();

		public OrderedHash() {
		}

		/**
		 * A name put twice is appended to names twice, so keys() yields it twice and both lookups
		 * return the later value.
		 */
		public void put(Object name, Object val) {
			names.add(name);
			nameValuePairs.put(name, val);
		}

		public Object get(Object name) {
			return nameValuePairs.get(name);
		}

		public Enumeration keys() {
			return names.elements();
		}
	}

	/**
	 * Never cleared, so building requirements again on the same instance appends the new rulesets
	 * after the old ones.
	 */
	OrderedHash datacapture_rules = new OrderedHash();

	/**
	 * Stays null until one of the build_requirements overloads runs, and is replaced on each call.
	 */
	TRequirements req;

	/**
	 * Builds the DataCapture Requirements for a given DataCapture XML Template
	 * String.
	 * 
	 * @param dctXML
	 *            the XML String containing the DataCapture Template definitiion
	 * @throws Exception
	 *             if an error occurs parsing the document or building
	 *             requirements.
	 */

	public void build_requirements(String dctXML) throws Exception {
		Document doc = buildDocument(dctXML);
		req = TDCOBuilder.BuildRequirements(doc);
		// Query the Requirements and put the rulesets into an ordered hash
		Enumeration rules = req.GetRules();
		while (rules.hasMoreElements()) {
			TRuleset rule = (TRuleset) rules.nextElement();
			datacapture_rules.put(rule.GetName(), rule);
		}
	}

	/**
	 * Builds the DataCapture Requirements for a given DataCapture XML Template
	 * String given the specified user, role and vpath. This is generally
	 * prefered over simply building using just the DataCapture Template String.
	 * Additionally, the Callouts and ACLs evaluated.
	 * 
	 * @param dctXML
	 *            the XML String containing the DataCapture Template definition
	 * @param username
	 *            the current end user who is associated with the DataCapture
	 *            Template
	 * @param role
	 *            the role of the end user
	 * @param work_area
	 *            the current view path of the user
	 * @param dctPath
	 *            the path to the actual DataCapture Template (e.g.,
	 *            /Documents/datacapture.dct)
	 * @throws Exception
	 *             if an error occurs parsing the document, building
	 *             requirements, evaluating Callouts and ACLs.
	 */

	public void build_requirements(String dctXML, String username, String role,
			String work_area, String dctPath) throws Exception {
		TEndUser user = new TEndUser(username, role);
		TVPath vpath = new TVPath(work_area);
		Document doc = buildDocument(dctXML);
		// The context carries the user, view path and template path for callouts, so it must exist
		// before the requirements are built.
		TInlineCalloutContext context = new TInlineCalloutContext(user, vpath,
				dctPath);

		req = TDCOBuilder.BuildRequirements(doc, context);
		TInitializer init = new TInitializer();
		TACLEvaluator acleval = new TACLEvaluator(user);
		// ACLs are evaluated for this user before initial values are assigned, and the rulesets
		// are collected only after both steps.
		acleval.Evaluate(req);
		init.Initialize(req); // assign the initial values

		// Query the Requirements and put the rulesets into an ordered hash
		Enumeration rules = req.GetRules();
		while (rules.hasMoreElements()) {
			TRuleset rule = (TRuleset) rules.nextElement();
			datacapture_rules.put(rule.GetName(), rule);
		}
	}

	/**
	 * Builds the DataCapture Requirements for a given DataCapture XML Template
	 * file.
	 * 
	 * @param file
	 *            the java file containing the DataCapture Template definition
	 * @throws Exception
	 *             if an error occurs parsing the document or building
	 *             requirements.
	 */

	public void build_requirements(File file) throws Exception {

		Document doc = buildDocument(file);

		req = TDCOBuilder.BuildRequirements(doc);
		// Query the Requirements and put the rulesets into an ordered hash
		Enumeration rules = req.GetRules();
		while (rules.hasMoreElements()) {
			TRuleset rule = (TRuleset) rules.nextElement();
			datacapture_rules.put(rule.GetName(), rule);
		}
	}

	/**
	 * Builds the DataCapture Requirements for a given DataCapture XML Template
	 * file given the specified user, role and vpath. This is generally prefered
	 * over simply building using a java File. Additionally, the Callouts and
	 * ACLs evaluated.
	 * 
	 * @param file
	 *            the file containing the DataCapture XML definition
	 * @param username
	 *            the current end user who is associated with the DataCapture
	 *            Template
	 * @param role
	 *            the role of the end user
	 * @param work_area
	 *            the current view path of the user
	 * @throws Exception
	 *             if an error occurs parsing the document, building
	 *             requirements, evaluating Callouts and ACLs.
	 */

	public void build_requirements(File file, String username, String role,
			String work_area) throws Exception {

		TEndUser user = new TEndUser(username, role);
		TVPath vpath = new TVPath(work_area);

		Document doc = buildDocument(file);
		TInlineCalloutContext context = new TInlineCalloutContext(user, vpath,
				file.getAbsolutePath());
		req = TDCOBuilder.BuildRequirements(doc, context);

		TInitializer init = new TInitializer();
		TACLEvaluator acleval = new TACLEvaluator(user);
		acleval.Evaluate(req);
		init.Initialize(req);
		// Query the Requirements and put the rulesets into an ordered hash
		Enumeration rules = req.GetRules();
		while (rules.hasMoreElements()) {
			TRuleset rule = (TRuleset) rules.nextElement();
			datacapture_rules.put(rule.GetName(), rule);
		}
	}

	private Document buildDocument(File file) throws Exception {
		// try-with-resources closes the stream even when Parse throws.
		try (FileInputStream datacapture = new FileInputStream(file)) {
			TXMLParser parser = new TXMLParser();

			return parser.Parse(datacapture);
		}
	}

	private Document buildDocument(String datacaptureXML) throws Exception {
		TXMLParser parser = new TXMLParser();

		return parser.Parse(datacaptureXML);

	}

	/**
	 * Generates a set of <code>WidgetBeans</code> for a given rule within the
	 * DataCapture template
	 * 
	 * @param rule_name
	 *            the rule within the DataCapture Template that contains widgets
	 *            to be converted to <code>WidgetBeans</code>
	 * @return a set of <code>WidgetBeans</code> converted using the Requirements
	 *         object
	 * @throws Exception
	 *             when a specified rule does not exist
	 */
	public Vector GenerateBeanVector(String rule_name) throws Exception {
		Vector bean_vector = new Vector();
		// An unknown name yields null and the exception below, while a null name makes Hashtable
		// throw NullPointerException.
		TRuleset rule = (TRuleset) datacapture_rules.get(rule_name);
		// if no rule then throw an Exception
		if (rule == null) {
			throw new Exception(rule_name
					+ " does not exist in the datacapture template");
		}
		// Set before any createBean call below, so the factory builds beans against this
		// template's requirements.
		WidgetBeanFactory.setRequirements(req);
		Enumeration items = rule.GetItems();
		// For every GUI item in the ruleset, find the set of corresponding
		// EABeans
		while (items.hasMoreElements()) {
			TItem item = (TItem) items.nextElement();
			mineGUIItems(item, bean_vector, rule_name);
		}
		return bean_vector;
	}

	/**
	 * Flattens tabbedViewContainer and tabbedView items depth first. Only the other items become
	 * beans, each paired with the rule name. The tab items themselves add nothing.
	 */
	public void mineGUIItems(TItem item, Vector resultSet, String rule_name) {

		if (item instanceof TabbedViewContainer || item instanceof TabbedView) {
			Enumeration items = ((TItemContainer) item).GetItems();
			// For every GUI item in the ruleset, find the set of
			// corresponding EABeans
			while (items.hasMoreElements()) {
				TItem tmpItem = (TItem) items.nextElement();
				mineGUIItems(tmpItem, resultSet, rule_name);
			}

		} else {
			// convert this item using the factory
			resultSet.add(new NameValuePair(rule_name,
					WidgetBeanFactory.createBean(item)));
		}
	}

	/**
	 * Generates a vector of TabSection objects that correspond to widgets
	 * within tab Sectionin dcts. ( two cases 1. Only one <tabbedView> within
	 * <tabbedViewContainer> 2. Several <tabbedView> within
	 * <tabbedViewContainer>
	 * 
	 * @return a <code>Vector</code> of <code>TabSection</code> objects
	 */

	public Vector GenerateTabSections() {
		TRuleset rule;
		Enumeration items;
		Enumeration rules;
		Vector tabSections = new Vector();
		// Rulesets are visited in the order they were built, so section order follows template
		// order.
		rules = datacapture_rules.keys();
		// iterate through the rulesets
		while (rules.hasMoreElements()) {
			rule = (TRuleset) datacapture_rules.get(rules.nextElement());
			// iterate through the items in a ruleset( look for first tabbedView
			// within tabbedViewContainer)
			items = rule.GetItems();
			while (items.hasMoreElements()) {
				TItem item = (TItem) items.nextElement();
				// -1 means the item is not inside any tabbedView; top-level items outside tabs
				// contribute no names.
				GenerateTabSections(item, tabSections, -1, rule.GetName());
			}
		}

		return tabSections;
	}

	/*
	 * The algorithm: -if we encounter a tabbedViewContainer then recurse
	 * for each tabbedView within it. -if we encounter a tabbedView then
	 * recurse for each of its recursive children with the index of tabbedView
	 * as its current_tab. Store in variable current tab - if we encounter a
	 * (non-tabbedviewcontainer,non-tabbedview) then add the its uniquename to
	 * the nameVector within the current_tab
	 */

	public void GenerateTabSections(TItem item, Vector tabSections,
			int current_tab, String ruleName) {
		TabSection singleTab;
		if (item instanceof TabbedViewContainer) {
			// iterate for each child

			Enumeration items = ((TItemContainer) item).GetItems();
			while (items.hasMoreElements()) {

				TItem tmpItem = (TItem) items.nextElement();
				GenerateTabSections(tmpItem, tabSections, current_tab, ruleName);
			}
		} else if (item instanceof TabbedView) {
			// A nested tabbedView that matches no existing section keeps the enclosing index, so
			// its children join the outer section.
			int tab_index = current_tab;
			// see if you can find one whose name is equal to
			String name = item.GetName();
			int index;
			// A section is identified by tab name together with ruleset name. The same tab name in
			// two rulesets gives two sections.
			for (index = 0; index < tabSections.size(); index++) {
				TabSection section = (TabSection) tabSections.elementAt(index);
				if (name.equals(section.getName())
						&& ruleName.equals(section.getRulesetName())) {
					tab_index = index; // just found it!
					break;
				}
			}
			if (tab_index == -1) {
				// create a new Single tab and add it to the vector
				singleTab = new TabSection(item.GetName(), ruleName);
				tabSections.add(singleTab);
				// The new section is the last element, so its index is size minus one, for example
				// 0 for the first tab.
				tab_index = tabSections.size() - 1;
			}

			// recurse setting the tab index
			Enumeration items = ((TItemContainer) item).GetItems();
			while (items.hasMoreElements()) {
				TItem tmpItem = (TItem) items.nextElement();
				GenerateTabSections(tmpItem, tabSections, tab_index, ruleName);
			}
		} else { // some other type

			// Items reached without passing through a tabbedView are dropped here.
			if (current_tab == -1) {
				// item is not inside a tab
				return;
			} else {
				singleTab = (TabSection) tabSections.elementAt(current_tab);
				// Records the unique name, whereas GenerateNameVector records the plain name.
				singleTab.addName(item.GetUniqueName());
			}
		}
	}

	/**
	 * Generates a set of Strings (e.g., "/Name/Title" ) within a rule in the
	 * DataCapture Template. Usually the names are the uniquenames of widgets
	 * within the template.
	 * 
	 * @param rule_name
	 *            the rule within the DataCapture Template that contains the
	 *            names
	 * @return a <code>Vector</code> of Strings
	 * @throws Exception
	 *             when a specified rule does not exist
	 */

	public Vector GenerateNameVector(String rule_name) throws Exception {
		Vector name_vector = new Vector();
		TRuleset rule;

		rule = (TRuleset) datacapture_rules.get(rule_name);
		// if no rule then throw an Exception
		if (rule == null) {
			throw new Exception(rule_name
					+ " does not exist in the datacapture template");
		}

		Enumeration items = rule.GetItems();

		// Only top-level items are listed, so tab containers are not descended and contribute
		// their own name.
		while (items.hasMoreElements()) {
			TItem item = (TItem) items.nextElement();
			name_vector.add(item.GetName());
		}
		return name_vector;

	}

	public static void main(String[] args) {
	}

}
