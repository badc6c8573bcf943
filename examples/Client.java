// Example of the client library: suggests metadata for a document, searches a vocabulary and
// prints a term with its children. Run against a MetaTagger server (or the stand-in in stubs/):
//   java -cp "002_icm/target/classes:002_icm/target/lib/*" examples/Client.java host port file [vocabulary query]
import com.melvaza.icm.metatagger.Metatagger;
import com.melvaza.icm.mtclient.MetaTaggerClient;
import com.melvaza.icm.mtclient.QualifiedTerm;
import com.melvaza.icm.mtclient.SVTerm;
import java.util.Vector;

public class Client {
    public static void main(String[] args) throws Exception {
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        // Defaults: the Places vocabulary and the query "york".
        String vocabulary = args.length > 3 ? args[3] : "Places";
        String query = args.length > 4 ? args[4] : "york";

        Metatagger tagger = new Metatagger();
        tagger.setServerHost(host, port);
        tagger.loadDocument(args[2]);
        tagger.suggest();
        System.out.println("== metadata suggested for " + args[2]);
        System.out.println(tagger.getMetadataRecord().toXMLString());

        System.out.println("== search " + vocabulary + " for '" + query + "'");
        // The lookup category is the vocabulary name plus "_lookup", e.g. Places_lookup; this asks
        // for a union search with at most 10 results.
        System.out.println(tagger.searchXML(vocabulary + "_lookup", query, MetaTaggerClient.SEARCH_UNION, true, 10));

        MetaTaggerClient client = new MetaTaggerClient(host, port);
        Vector roots = client.getSVTermRoots(vocabulary, 10);
        // Assumes the vocabulary has at least one root.
        SVTerm root = (SVTerm) roots.elementAt(0);
        QualifiedTerm term = client.getQualifiedTerm(vocabulary, root.getUID());
        System.out.println("== term " + term.getTerm().getLabel() + " (" + root.getUID() + ")");
        Vector children = term.getChildren();
        // getChildren can be null, so the loop checks for null before reading the size.
        for (int i = 0; children != null && i < children.size(); i++) {
            SVTerm child = (SVTerm) children.elementAt(i);
            System.out.println("   child " + child.getLabel() + " (" + child.getUID() + ")");
        }
    }
}
