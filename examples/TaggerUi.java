// Example of the Tagger UI library, doing the content server's part: it makes a store with the
// sample document, builds the form's widget beans from the sample template, opens the document's
// properties, sets a value, asks a MetaTagger server (or the stand-in in stubs/) for suggestions,
// saves, and prints the document's extended attributes:
//   java -cp "001_icm/target/classes:001_icm/target/lib/*" examples/TaggerUi.java host port
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.icm.datacapture.DataCaptureTemplate;
import com.melvaza.icm.datacapture.FileProperties;
import com.melvaza.icm.datacapture.Property;
import com.melvaza.icm.datacapture.TabSection;
import com.melvaza.icm.metatagger.Metatagger;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

public class TaggerUi {
    /**
     * Prints each tab's name in brackets, then every property tree in it.
     */
    static void print(Vector tabs) {
        for (Object t : tabs) {
            TabSection tab = (TabSection) t;
            System.out.println("[" + tab.getName() + "]");
            for (Object p : tab.getProps()) print((Property) p, "  ");
        }
    }

    /**
     * Prints name and value, plus the descriptor count whenever the property has a data container
     * with a facet; children are indented two more spaces per level.
     */
    static void print(Property p, String indent) {
        System.out.println(indent + p.getPropName() + " = " + p.getValue()
                + (p.getDataContainer() != null && p.getDataContainer().getFacet() != null ? " " + p.getDataContainer().getFacet().getDescriptors().size() + " descriptors" : ""));
        for (Object c : p.getChildren()) print((Property) c, indent + "  ");
    }

    public static void main(String[] args) throws Exception {
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        File store = Files.createTempDirectory("taggerui").toFile();
        // The workarea below the store matches the "/default/main/WORKAREA/wa" vpath used below.
        File wa = new File(store, "default/main/WORKAREA/wa");
        wa.mkdirs();
        Files.copy(new File("examples/taggerui/report.txt").toPath(), new File(wa, "report.txt").toPath());
        FileWriter cfg = new FileWriter(new File(store, "cssdk.cfg"));
        cfg.write("cssdk.store=" + store.getPath() + "\n");
        cfg.close();
        // cssdk.cfg names the store, and this property points to that file; both are set before
        // the form and FileProperties are built below.
        System.setProperty("cssdk.cfg.path", new File(store, "cssdk.cfg").getPath());
        System.setProperty("iwlogs", new File(store, "logs").getPath());

        DataCaptureTemplate form = new DataCaptureTemplate();
        // Reads the template for user "alice" with role "author" in the same workarea.
        form.build_requirements(new File("examples/taggerui/form.xml"), "alice", "author", "/default/main/WORKAREA/wa");
        Metatagger tagger = new Metatagger();
        tagger.setServerHost(host, port);

        String vpath = "/default/main/WORKAREA/wa/report.txt";
        // FileProperties gets the Metadata widget beans, the server's full configuration, its host
        // and port, and the "alice:author" login.
        FileProperties file = new FileProperties(vpath, "", "", form.GenerateBeanVector("Metadata"),
                tagger.getFullConfig(), host, port, "alice:author", true);
        // Loads what is already stored for the file before the properties are grouped into tabs.
        file.getStoredValues(vpath);
        Vector tabs = file.getCategorizedProps(form.GenerateTabSections(), "Other");
        System.out.println("== form of " + vpath);
        print(tabs);

        // The same tabs are printed again, so the set value and the suggestions show up in the
        // property objects printed before.
        file.setValueForProperty("TeamSite/Metadata/Status", "final");
        file.resuggestAllMD();
        System.out.println("== after setting Status and asking for suggestions");
        print(tabs);

        // Saves, then reads the file back through the adaptor's CSSDK client to print what was
        // written.
        file.writeToBackStore();
        System.out.println("== saved extended attributes");
        CSSimpleFile saved = (CSSimpleFile) file.getAdaptor().getCSClient().getFile(new CSVPath(vpath));
        for (CSExtendedAttribute ea : saved.getExtendedAttributes(null))
            System.out.println(ea.getName() + " = " + ea.getValue());
    }
}
