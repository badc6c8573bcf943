/*
 * Checks that DataCaptureTemplate turns the template file named by the taggerui.form system
 * property, or an XML string, into a bean vector, a name vector and tab sections for a named
 * ruleset. A build with only the template leaves template defaults unset. A build that is also
 * given user, role and area, and for strings a template path, fills in those defaults.
 */
package com.melvaza.icm.datacapture;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import com.melvaza.templating.AndContainerWidgetBean;
import com.melvaza.templating.ChooserWidgetBean;
import com.melvaza.templating.ComplexWidgetBean;
import com.melvaza.templating.ReplicantInstance;
import com.melvaza.templating.TextWidgetBean;
import com.melvaza.templating.WidgetBean;

public class DataCaptureTemplateTest {
    /**
     * Read when the class loads; FilePropertiesTest reuses this same file. If the property is
     * unset, new File(null) throws NullPointerException.
     */
    static final File FORM = new File(System.getProperty("taggerui.form"));

    /**
     * Each element of the bean vector is a NameValuePair whose value is the widget bean.
     */
    private static WidgetBean bean(Vector beans, int i) {
        return (WidgetBean) ((NameValuePair) beans.elementAt(i)).getValue();
    }

    /**
     * Reports whether the first choice of a chooser bean is selected by default.
     */
    private static boolean draftSelected(WidgetBean status) {
        Enumeration choices = ((ChooserWidgetBean) status).getChoices();
        return ((ChooserWidgetBean.ChoiceBean) choices.nextElement()).getSelectedByDefault();
    }

    @Test
    public void beansNamesAndTabsFromATemplateFile() throws Exception {
        DataCaptureTemplate form = new DataCaptureTemplate();
        form.build_requirements(FORM);
        assertEquals("[tabs, Id]", form.GenerateNameVector("Metadata").toString());

        Vector beans = form.GenerateBeanVector("Metadata");
        // Six beans are expected; index 3 is a chooser and index 4 a complex bean with replicants.
        assertEquals(6, beans.size());
        assertEquals("Metadata", ((NameValuePair) beans.elementAt(0)).getName());
        TextWidgetBean title = (TextWidgetBean) bean(beans, 0);
        assertEquals("Title", title.getName());
        assertEquals("/Title", title.getID());
        assertTrue(title.isRequired());
        assertEquals("^[A-Z]", title.getValidationRegex());
        // Null here, while the user build in the next test gives defaults.
        assertNull(title.getDefaultValue());
        assertFalse(draftSelected(bean(beans, 3)));
        ComplexWidgetBean authors = (ComplexWidgetBean) bean(beans, 4);
        assertEquals(12, authors.getType());
        // Each replicant's item ID joins the container and item names, as in /Authors/Author.
        assertEquals(3, authors.getMaxNumberOfReplicants());
        ReplicantInstance first = (ReplicantInstance) authors.getReplicants().next();
        assertEquals("/Authors/Author", ((WidgetBean) first.getWidgetBeanIterator().next()).getID());

        Vector tabs = form.GenerateTabSections();
        assertEquals(2, tabs.size());
        assertEquals("General", ((TabSection) tabs.elementAt(0)).getName());
        assertEquals("Details", ((TabSection) tabs.elementAt(1)).getName());
        try {
            // Asking for a ruleset the template lacks throws an exception with this exact message.
            form.GenerateBeanVector("Nope");
            fail("unknown rule");
        } catch (Exception e) {
            assertEquals("Nope does not exist in the datacapture template", e.getMessage());
        }
    }

    @Test
    public void aUserBuildGetsTheTemplateDefaults() throws Exception {
        DataCaptureTemplate form = new DataCaptureTemplate();
        // User, role and area are passed, so defaults are applied: the first chooser choice is
        // selected and the replicant prototype's default is "anonymous".
        form.build_requirements(FORM, "alice", "author", "/default/main/WORKAREA/wa");
        Vector beans = form.GenerateBeanVector("Metadata");
        assertTrue(draftSelected(bean(beans, 3)));
        TextWidgetBean author = (TextWidgetBean) ((ComplexWidgetBean) bean(beans, 4)).getPrototype().next();
        assertEquals("anonymous", author.getDefaultValue());
    }

    @Test
    public void templatesFromAString() throws Exception {
        // A ruleset R holding a container Address with a text item that has a default and a
        // checkbox with its own delimiter.
        String xml = "<template><ruleset name=\"R\"><container name=\"Address\"><item name=\"Street\"><text default=\"Main St\"/></item>"
                + "<item name=\"Kind\"><checkbox delimiter=\";\"><option value=\"home\" selected=\"true\"/></checkbox></item></container></ruleset></template>";
        DataCaptureTemplate plain = new DataCaptureTemplate();
        // The plain string build ignores the "Main St" default.
        plain.build_requirements(xml);
        AndContainerWidgetBean address = (AndContainerWidgetBean) bean(plain.GenerateBeanVector("R"), 0);
        assertEquals(10, address.getType());
        assertNull(((TextWidgetBean) address.getItems().next()).getDefaultValue());

        DataCaptureTemplate user = new DataCaptureTemplate();
        // The fifth argument is a template path; with user details the text default is applied and
        // the checkbox keeps ";" as its value delimiter.
        user.build_requirements(xml, "alice", "author", "/default/main/WORKAREA/wa", "/templates/address.dct");
        address = (AndContainerWidgetBean) bean(user.GenerateBeanVector("R"), 0);
        java.util.ListIterator items = address.getItems();
        assertEquals("Main St", ((TextWidgetBean) items.next()).getDefaultValue());
        ChooserWidgetBean kind = (ChooserWidgetBean) items.next();
        assertEquals(";", kind.getValueDelimiter());
        assertEquals("/Address/Kind", kind.getID());
    }
}
