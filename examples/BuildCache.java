// Example of the indexed DB: builds a DB_HOME that Metatagger's persistent cache and QueryDB read.
// It takes the configuration and each controlled vocabulary from a MetaTagger server (or the
// stand-in in stubs/) and stores every term in a database named after the vocabulary's tag:
//   java -Djava.library.path=stubs/target/native -cp "002_icm/target/classes:002_icm/target/lib/*" \
//        examples/BuildCache.java host port dbHome
import com.melvaza.icm.dbm.IndexedDB;
import com.melvaza.icm.metatagger.Metatagger;
import com.melvaza.icm.mtclient.MetaTaggerClient;
import com.melvaza.icm.mtclient.SVTerm;
import com.melvaza.icm.mtparser.XMLParseTree;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

public class BuildCache {
    public static void main(String[] args) throws Exception {
        Metatagger tagger = new Metatagger();
        tagger.setServerHost(args[0], Integer.parseInt(args[1]));
        MetaTaggerClient client = new MetaTaggerClient(args[0], Integer.parseInt(args[1]));
        File dbHome = new File(args[2]);
        dbHome.mkdirs();

        // The full configuration is also stored in DB_HOME as metatagger_cache.cfg.
        String config = tagger.getFullConfig();
        FileWriter cfg = new FileWriter(new File(dbHome, "metatagger_cache.cfg"));
        cfg.write(config);
        cfg.close();

        XMLParseTree configTree = new XMLParseTree();
        configTree.loadXMLString(config);
        for (Enumeration e = configTree.getValues("category"); e.hasMoreElements();) {
            XMLParseTree category = (XMLParseTree) e.nextElement();
            // Only DESCRIPTOR_LIST categories are stored; every other type is skipped.
            if (!category.getStringValue("categoryType").equals("DESCRIPTOR_LIST"))
                continue;
            String tag = category.getStringValue("tag");
            IndexedDB db = new IndexedDB(tag, false, dbHome.getPath());
            db.open(IndexedDB.CREATE_OR_EXIST);
            // Opening and removing drops a database left by an earlier run, so the MUST_NOT_EXIST
            // open that follows starts empty.
            db.remove();
            db.open(IndexedDB.MUST_NOT_EXIST);
            // Terms are keyed by UID; label and alt are indexed word by word.
            db.setKeyTag("UID");
            db.addIndexKey("label", IndexedDB.WORDS, 0);
            db.addIndexKey("alt", IndexedDB.WORDS, 0);

            // Walks the vocabulary breadth-first from up to 1000 roots, queueing each stored
            // term's children.
            Vector pending = client.getSVTermRoots(tag, 1000);
            while (!pending.isEmpty()) {
                SVTerm term = (SVTerm) pending.remove(0);
                db.add(term.toString());
                pending.addAll(client.getChildSVTermsByUID(tag, term.getUID()).values());
            }
            System.out.println(tag + ": " + (db.size() - 2) + " terms in " + new File(dbHome, tag + ".db"));
            db.dispose();
        }
    }
}
