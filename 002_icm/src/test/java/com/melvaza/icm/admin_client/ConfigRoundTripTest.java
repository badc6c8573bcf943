/*
 * Checks that the admin configuration objects survive serialisation. A MetataggerConfig with a
 * file type group, content processor, preprocessor group and transconverter is written to XML,
 * read back, copied and saved to a file, and every route must give the same XML. The second test
 * does the same for a Project through XML and for a DBManifest through a file.
 */
package com.melvaza.icm.admin_client;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvaza.icm.StandIn;

public class ConfigRoundTripTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void metataggerConfigAndItsParts() throws Exception {
        MetataggerConfig config = new MetataggerConfig();
        FileTypeGroup docs = new FileTypeGroup("docs");
        docs.addExtension("txt");
        docs.addExtension("doc");
        config.addFileTypeGroup(docs);
        ContentProcessor cp = new ContentProcessor();
        cp.setName("default");
        cp.setFileTypeGroup("docs");
        cp.addFilterRegex(".*\\.txt");
        cp.addProject("Places");
        config.addContentProcessor(cp);
        ProcessorGroup pre = new ProcessorGroup("clean", ProcessorGroup.PROCESSOR_GROUP_TYPE_PREPROCESSOR);
        pre.addProcessor(new Processor(Processor.PROCESSOR_TYPE_CLT, 1, "strip", "strip.cfg"));
        config.addPreprocessorGroup(pre);
        Transconverter tc = new Transconverter("latin");
        tc.addEncRegex(".*", "en", "ISO-8859-1");
        config.addTransconverter(tc);

        MetataggerConfig back = new MetataggerConfig();
        // The XML is loaded into a fresh config and written again, and the text must match
        // exactly. Any element the loader drops therefore shows up as a difference.
        back.loadXMLString(config.toXMLString());
        assertEquals(config.toXMLString(), back.toXMLString());
        // Spaces are removed so the check holds whatever separator follows the comma in
        // renderExtensions.
        assertEquals("txt,doc", back.getFileTypeGroup("docs").renderExtensions().replace(" ", ""));
        assertEquals("Places", back.getContentProcessor("default").getProjects().stringAt(0));
        assertEquals("strip", ((Processor) back.getPreprocessorGroup("clean").getProcessors().nextElement()).getCommand());
        assertTrue(config.isProcessor(Processor.PROCESSOR_TYPE_CLT, "strip.cfg"));
        // the file name is not written, so a loaded processor has none
        assertFalse(back.isProcessor(Processor.PROCESSOR_TYPE_CLT, "strip.cfg"));
        assertEquals("latin", back.getTransconverter("latin").getName());
        // The copy constructor must carry over every part that toXMLString writes.
        assertEquals(config.toXMLString(), new MetataggerConfig(config).toXMLString());

        File saved = new File(tmp.getRoot(), "metatagger.cfg");
        // Counting this process's open handles before and after the save checks that saveXMLFile
        // leaves no file open.
        int open = StandIn.openFiles();
        config.saveXMLFile(saved.getPath());
        assertEquals(open, StandIn.openFiles());
        back.loadXMLString(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(config.toXMLString(), back.toXMLString());
    }

    @Test
    public void projectsAndManifestsThroughXml() throws Exception {
        Project p = new Project();
        p.loadXMLString(new Project("Places").toXMLString());
        assertEquals("Places", p.getName());

        DBManifest m = new DBManifest();
        m.setName("Places");
        m.addVocabulary("Places.db");
        m.setType(DBManifest.type_controlled_vocab);
        File f = new File(tmp.getRoot(), "Places.smf");
        m.saveToFile(f.getPath());
        DBManifest back = new DBManifest();
        back.readFromFile(f.getPath());
        assertEquals("Places", back.getName());
        assertEquals("[Places.db]", back.getVocabularies().toString());
        // The type set as type_controlled_vocab must read back with the description Taxonomy
        // based.
        assertEquals("Taxonomy based", back.getTypeDesc());
    }
}
