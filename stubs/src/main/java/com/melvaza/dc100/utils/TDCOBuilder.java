/*
 * Stand-in for the forms framework. It reads a plain form template:
 *
 *   <template>
 *     <ruleset name="R">                                   a ruleset; its children are items
 *       <item name="N" label=".." description=".." required="true|false">
 *         one widget:
 *         <text default=".." regex=".."/>  <textarea default=".." regex=".."/>
 *         <checkbox|radio|select delimiter=","> <option value="v" label=".." selected="true"/>* </..>
 *         <readonly/>  <hidden/>
 *       </item>
 *       <container name="N" label="..">items</container>            an and-container (type 10)
 *       <replicant name="N" label=".." min="0" max="5">items</replicant>  a replicant (type 12)
 *       <tabbedViewContainer name="N"> <tabbedView name="Tab">items</tabbedView>* </tabbedViewContainer>
 *     </ruleset>
 *   </template>
 *
 * Callouts and ACLs are not modelled: a TInlineCalloutContext and a TACLEvaluator leave the items as they are.
 */
package com.melvaza.dc100.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.melvaza.dc100.core.TItem;
import com.melvaza.dc100.core.TItemContainer;
import com.melvaza.dc100.core.TRequirements;
import com.melvaza.dc100.core.TRuleset;
import com.melvaza.dc100.core.TabbedView;
import com.melvaza.dc100.core.TabbedViewContainer;

public class TDCOBuilder {
    public static TRequirements BuildRequirements(Document doc) throws Exception {
        TRequirements req = new TRequirements();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals("ruleset")) {
                TRuleset rule = new TRuleset(((Element) n).getAttribute("name"));
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element)
                        rule.AddItem(item((Element) c, ""));
                req.AddRule(rule);
            }
        return req;
    }

    public static TRequirements BuildRequirements(Document doc, TInlineCalloutContext context) throws Exception {
        return BuildRequirements(doc);
    }

    private static TItem item(Element e, String path) throws Exception {
        String tag = e.getTagName();
        if (tag.equals("item"))
            return new TItem(e, path);
        TItemContainer container;
        if (tag.equals("container") || tag.equals("replicant"))
            container = new TItemContainer(e, path);
        else if (tag.equals("tabbedView"))
            container = new TabbedView(e, path);
        else if (tag.equals("tabbedViewContainer"))
            container = new TabbedViewContainer(e, path);
        else
            throw new Exception("Unknown template element <" + tag + ">");
        // tabs group items without adding to their names
        String inner = container instanceof TabbedView || container instanceof TabbedViewContainer ? path : container.GetUniqueName();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element)
                container.AddItem(item((Element) c, inner));
        return container;
    }

    /** The widget element of an item, or null. */
    public static Element widget(Element item) {
        for (Node c = item.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element)
                return (Element) c;
        return null;
    }

    public static String delimiter(Element widget) {
        return widget.hasAttribute("delimiter") ? widget.getAttribute("delimiter") : ",";
    }
}
