/*
 * Stand-in for the MetaTagger server (the categorisation engine) and its admin server, which are
 * outside programs. One process serves both roles on loopback:
 *   java -cp stubs/target/classes stubs.MetaTaggerServer DATA_DIR [PORT [ADMIN_PORT]]
 * (PORT defaults to 9095, ADMIN_PORT to 9096; 0 picks a free port.)
 *
 * Every answer is computed from the data folder and the documents sent to it: each PROJECT.xml
 * there is a project (<project type="..."> with <ext>, <flavor> and, for a controlled vocabulary,
 * <SVTerm> elements holding UID, label, definition, alt* and parent/UREF*; the children are
 * derived from the parents); every other file there is a log served by get_log_lines.
 *
 * Wire protocol: a MetaTaggerClient first sends an XML handshake ended by one 0xFF byte and gets
 * one XML document back; then, as for the admin clients, "content-length:N\n" + N bytes of
 * <dataGram>, each attachment following as "content-length:M\n" + M bytes of base64.
 */
package stubs;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class MetaTaggerServer {
    private final File dataDir;
    private final Map<String, Element> projects = new TreeMap<String, Element>();
    private ServerSocket tagger;
    private ServerSocket admin;
    private final List<Thread> acceptors = new ArrayList<Thread>();
    private int logLevel = 0;

    public MetaTaggerServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        File[] files = dataDir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(".xml")) {
                Element root = parse(new InputSource(new FileInputStream(f)));
                if (root.getTagName().equals("project"))
                    projects.put(f.getName().substring(0, f.getName().length() - 4), root);
            }
        }
    }

    /** Starts both roles on loopback; a port of 0 picks a free one. */
    public MetaTaggerServer start(int port, int adminPort) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        tagger = listen(new ServerSocket(port, 50, lo));
        admin = listen(new ServerSocket(adminPort, 50, lo));
        return this;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("USAGE: MetaTaggerServer dataDir [port [adminPort]]");
            System.exit(1);
        }
        MetaTaggerServer s = new MetaTaggerServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 9095,
                args.length > 2 ? Integer.parseInt(args[2]) : 9096);
        System.out.println("MetaTagger server on port " + s.getPort() + ", admin server on port " + s.getAdminPort());
        while (!s.admin.isClosed())
            Thread.sleep(200);
    }

    public int getPort() { return tagger.getLocalPort(); }

    public int getAdminPort() { return admin.getLocalPort(); }

    public boolean isTaggerRunning() { return !tagger.isClosed(); }

    /** Stops both roles; returns once neither listens any more. */
    public void stop() {
        close(tagger);
        close(admin);
        for (Thread t : acceptors)
            try { t.join(); } catch (InterruptedException e) { }
    }

    private static void close(Closeable c) {
        try { c.close(); } catch (IOException e) { }
    }

    private ServerSocket listen(final ServerSocket ss) {
        Thread t = new Thread() {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        new Thread() { public void run() { serve(s, ss == admin); } }.start();
                    } catch (IOException e) { }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        acceptors.add(t);
        return ss;
    }

    // ---- wire protocol ------------------------------------------------------------------

    private void serve(Socket s, boolean isAdmin) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            in.mark(16);
            byte[] head = new byte[15];
            int n = 0;
            for (int r; n < 15 && (r = in.read(head, n, 15 - n)) > 0; n += r) ;
            in.reset();
            if (!new String(head, 0, n, "UTF-8").equals("content-length:")) {
                for (int c; (c = in.read()) != -1 && c != 0xFF; ) ;
                out.write("<dataGram><cmd>new_protocol</cmd><data/></dataGram>".getBytes("UTF-8"));
                out.flush();
            }
            String header;
            while ((header = readLine(in)) != null) {
                Element gram = parse(new InputSource(new ByteArrayInputStream(readBody(in, header))));
                List<byte[]> attachments = new ArrayList<byte[]>();
                for (Element a : children(gram, "attachment"))
                    attachments.add(Base64.getMimeDecoder().decode(readBody(in, readLine(in))));
                String cmd = text(gram, "cmd");
                Element data = child(gram, "data");
                String reply;
                try {
                    reply = "<data>" + (isAdmin ? admin(cmd, data) : tagger(cmd, data, attachments)) + "</data>";
                } catch (Exception e) {
                    reply = el("error", String.valueOf(e.getMessage()));
                }
                if (cmd.equals("shutdown")) {
                    if (isAdmin) stop(); else close(tagger);
                    break;
                }
                byte[] body = ("<dataGram>" + reply + "</dataGram>").getBytes("UTF-8");
                out.write(("content-length:" + body.length + "\n").getBytes("UTF-8"));
                out.write(body);
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            close(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; sb.append((char) c))
            if (c == -1) return null;
        return sb.toString();
    }

    private static byte[] readBody(InputStream in, String header) throws IOException {
        byte[] body = new byte[Integer.parseInt(header.substring("content-length:".length()).trim())];
        new DataInputStream(in).readFully(body);
        return body;
    }

    // ---- MetaTagger role ----------------------------------------------------------------

    /** Answers one request of the MetaTagger role (an older server answers fewer). */
    protected String tagger(String cmd, Element data, List<byte[]> attachments) throws Exception {
        if (cmd.equals("ping") || cmd.equals("shutdown")) return "";
        if (cmd.equals("get_project_list")) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Element> p : projects.entrySet())
                sb.append("<project>").append(el("name", p.getKey())).append(el("type", p.getValue().getAttribute("type"))).append("</project>");
            return "<projectList>" + sb + "</projectList>";
        }
        if (cmd.equals("get_extensions")) {
            Set<String> exts = new TreeSet<String>();
            for (Element p : projects.values())
                for (Element e : children(p, "ext")) exts.add(e.getTextContent().trim());
            StringBuilder sb = new StringBuilder();
            for (String e : exts) sb.append(el("ext", e));
            return "<extensions>" + sb + "</extensions>";
        }
        if (cmd.equals("set_log_level")) {
            logLevel = Integer.parseInt(text(data, "level"));
            return el("logLevel", Integer.toString(logLevel));
        }
        if (cmd.equals("process_content") || cmd.equals("process_metadata")) {
            byte[] doc = cmd.equals("process_content") ? attachments.get(0)
                    : Files.readAllBytes(new File(text(data, "clientFilePath")).toPath());
            return suggest(new String(doc, "UTF-8"), data);
        }
        if (!PROJECT_COMMANDS.contains(cmd)) throw new Exception("Unknown request '" + cmd + "'");
        Element project = project(text(data, "project"));
        if (cmd.equals("get_project_flavor")) {
            Element flavor = child(project, "flavor");
            return el("flavor", flavor == null ? "" : flavor.getTextContent().trim());
        }
        Map<String, Element> terms = terms(project);
        if (cmd.equals("get_svterm_roots")) {
            int max = Integer.parseInt(text(data, "max_results"));
            StringBuilder sb = new StringBuilder();
            for (Element t : terms.values())
                if (children(t, "parent").isEmpty() && max-- > 0) sb.append(svTerm(terms, t));
            return "<svTermRoots>" + sb + "</svTermRoots>";
        }
        if (cmd.equals("get_svterm_by_uid"))
            return svTerm(terms, term(terms, text(data, "uid")));
        if (cmd.equals("get_svterms_by_uid")) {
            StringBuilder sb = new StringBuilder();
            for (String uid : childUIDs(terms, text(data, "uid"))) sb.append(svTerm(terms, terms.get(uid)));
            return "<svchild>" + sb + "</svchild>";
        }
        if (cmd.equals("get_svterms_by_uid_list")) {
            StringBuilder found = new StringBuilder(), invalid = new StringBuilder();
            for (Element u : children(data, "uid_list")) {
                String uid = u.getTextContent().trim();
                if (terms.containsKey(uid)) found.append(svTerm(terms, terms.get(uid)));
                else invalid.append(el("invalid_uid_list", uid));
            }
            return "<svTermList>" + found + "</svTermList>" + invalid;
        }
        if (cmd.equals("get_qualified_term")) {
            Element t = term(terms, text(data, "uid"));
            StringBuilder kids = new StringBuilder(), parents = new StringBuilder();
            for (String uid : childUIDs(terms, text(t, "UID"))) kids.append(svTerm(terms, terms.get(uid)));
            Set<String> seen = new LinkedHashSet<String>();
            ancestors(terms, t, seen);
            for (String uid : seen) parents.append(svTerm(terms, terms.get(uid)));
            return "<qualifiedTerm><term>" + svTerm(terms, t) + "</term><children>" + kids
                    + "</children><parents>" + parents + "</parents></qualifiedTerm>";
        }
        return search(terms, text(data, "term"), Integer.parseInt(text(data, "constraint")),
                "1".equals(text(data, "index")), Integer.parseInt(text(data, "maxResults")));
    }

    private static final List<String> PROJECT_COMMANDS = Arrays.asList("get_project_flavor", "get_svterm_roots",
            "get_svterm_by_uid", "get_svterms_by_uid", "get_svterms_by_uid_list", "get_qualified_term", "search_project");

    private Element project(String name) throws Exception {
        Element p = projects.get(String.valueOf(name));
        if (p == null) throw new Exception("No such project '" + name + "'");
        return p;
    }

    private static Map<String, Element> terms(Element project) {
        Map<String, Element> terms = new LinkedHashMap<String, Element>();
        for (Element t : children(project, "SVTerm")) terms.put(text(t, "UID"), t);
        return terms;
    }

    private static Element term(Map<String, Element> terms, String uid) throws Exception {
        Element t = terms.get(uid);
        if (t == null) throw new Exception("No such term '" + uid + "'");
        return t;
    }

    private static List<String> parentUIDs(Element t) {
        List<String> uids = new ArrayList<String>();
        for (Element p : children(t, "parent")) uids.add(text(p, "UREF"));
        return uids;
    }

    private static List<String> childUIDs(Map<String, Element> terms, String uid) {
        List<String> uids = new ArrayList<String>();
        for (Element t : terms.values())
            if (parentUIDs(t).contains(uid)) uids.add(text(t, "UID"));
        return uids;
    }

    private static void ancestors(Map<String, Element> terms, Element t, Set<String> seen) {
        for (String uid : parentUIDs(t))
            if (terms.containsKey(uid) && seen.add(uid)) ancestors(terms, terms.get(uid), seen);
    }

    private static String svTerm(Map<String, Element> terms, Element t) {
        StringBuilder sb = new StringBuilder("<SVTerm>");
        sb.append(el("UID", text(t, "UID"))).append(el("label", text(t, "label")));
        if (text(t, "definition") != null) sb.append(el("definition", text(t, "definition")));
        for (Element a : children(t, "alt")) sb.append(el("alt", a.getTextContent().trim()));
        for (String uid : parentUIDs(t)) sb.append("<parent>").append(el("UREF", uid)).append("</parent>");
        for (String uid : childUIDs(terms, text(t, "UID"))) sb.append("<child>").append(el("UREF", uid)).append("</child>");
        return sb.append("</SVTerm>").toString();
    }

    private static List<String> words(String s) {
        List<String> words = new ArrayList<String>();
        for (String w : s.toLowerCase().split("[^\\p{L}\\p{N}]+"))
            if (w.length() > 0) words.add(w);
        return words;
    }

    // constraint 0: any query word, 1: all query words, 2: the exact label; partial: word prefixes
    private static String search(Map<String, Element> terms, String query, int constraint, boolean partial, int max) {
        List<String> q = words(query);
        StringBuilder sb = new StringBuilder();
        for (Element t : terms.values()) {
            String label = text(t, "label");
            List<String> labelWords = words(label);
            int hits = 0;
            for (String w : q)
                for (String lw : labelWords)
                    if (partial ? lw.startsWith(w) : lw.equals(w)) { hits++; break; }
            boolean match = constraint == 2 ? label.equalsIgnoreCase(query.trim())
                    : constraint == 1 ? hits == q.size() && hits > 0 : hits > 0;
            if (match && max-- > 0)
                sb.append("<result>").append(el("score", Integer.toString(constraint == 2 ? 100 : 100 * hits / q.size())))
                        .append(el("label", label)).append(el("uid", text(t, "UID"))).append("</result>");
        }
        return "<searchResult>" + sb + "</searchResult>";
    }

    // a controlled vocabulary yields a facet of the terms named in the text, any other project
    // an attribute holding the document's first non-blank line; merged over the client's metadata
    private String suggest(String doc, Element data) throws Exception {
        Element md = child(data, "metadata");
        if (md != null && child(md, null) == null && md.getTextContent().trim().length() > 0)
            md = parse(new InputSource(new StringReader(md.getTextContent())));
        List<String> wanted = new ArrayList<String>();
        for (Element p : children(data, "project")) wanted.add(p.getTextContent().trim());
        Map<String, String> produced = new LinkedHashMap<String, String>();
        String text = " " + String.join(" ", words(doc)) + " ";
        for (Map.Entry<String, Element> p : projects.entrySet()) {
            String name = p.getKey();
            if (!wanted.isEmpty() && !wanted.contains(name)) continue;
            if (p.getValue().getAttribute("type").equals("CONTROLLED_VOCABULARY")) {
                StringBuilder sb = new StringBuilder("<facet>" + el("facetName", name));
                for (Element t : terms(p.getValue()).values()) {
                    List<String> names = new ArrayList<String>();
                    names.add(text(t, "label"));
                    for (Element a : children(t, "alt")) names.add(a.getTextContent().trim());
                    int count = 0;
                    for (String n : names)
                        for (Matcher m = Pattern.compile(Pattern.quote(" " + String.join(" ", words(n)) + " ")).matcher(text); m.find(); count++) ;
                    if (count == 0) continue;
                    String uid = text(t, "UID");
                    sb.append("<descriptor>").append(el("vocab", name)).append(el("code", uid.substring(uid.lastIndexOf(':') + 1)))
                            .append(el("label", text(t, "label"))).append(el("score", Double.toString(count)))
                            .append(el("UREF", uid)).append("</descriptor>");
                }
                produced.put("facet:" + name, sb.append("</facet>").toString());
            } else {
                String first = "";
                for (String line : doc.split("\r?\n"))
                    if (line.trim().length() > 0) { first = line.trim(); break; }
                produced.put("attribute:" + name, "<attribute>" + el("name", name) + el("type", "string") + el("value", first) + "</attribute>");
            }
        }
        StringBuilder sb = new StringBuilder("<metadata>");
        if (md != null)
            for (Node n = md.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                String key = e.getTagName() + ":" + text(e, e.getTagName().equals("facet") ? "facetName" : "name");
                if (!produced.containsKey(key)) sb.append(toXML(e));
            }
        for (String s : produced.values()) sb.append(s);
        return sb.append("</metadata>").toString();
    }

    // ---- admin role ---------------------------------------------------------------------

    private String admin(String cmd, Element data) throws Exception {
        if (cmd.equals("shutdown") || cmd.equals("dispose_log")) return "";
        if (cmd.equals("get_port")) {
            boolean running = text(data, "server-type").equals("mtserver") && isTaggerRunning();
            return profile(running ? getPort() : -1);
        }
        if (cmd.equals("get_running_hosts"))
            return text(data, "server-type").equals("mtserver") && isTaggerRunning() ? profile(getPort()) : "";
        if (cmd.equals("get_log_lines")) {
            File log = new File(dataDir, new File(text(data, "log-name")).getName());
            if (!log.isFile()) throw new Exception("No such log '" + text(data, "log-name") + "'");
            String[] lines = new String(Files.readAllBytes(log.toPath()), "UTF-8").split("\r?\n");
            int start = Integer.parseInt(text(data, "start")), stop = Integer.parseInt(text(data, "stop"));
            StringBuilder sb = new StringBuilder();
            for (int i = Math.max(start, 0); i <= stop && i < lines.length; i++) sb.append(el("line", lines[i]));
            return sb.toString();
        }
        throw new Exception("Unknown request '" + cmd + "'");
    }

    private static String profile(int port) {
        return "<serverProfile>" + el("server-type", "mtserver") + el("port", Integer.toString(port))
                + el("host-name", "localhost") + "</serverProfile>";
    }

    // ---- XML helpers --------------------------------------------------------------------

    private static Element parse(InputSource in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        Document d = f.newDocumentBuilder().parse(in);
        return d.getDocumentElement();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        if (parent != null)
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) list.add((Element) n);
        return list;
    }

    private static Element child(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? null : e.getTextContent().trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    private static String toXML(Element e) {
        StringBuilder sb = new StringBuilder("<" + e.getTagName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            sb.append(' ').append(a.getNodeName()).append("=\"").append(esc(a.getNodeValue())).append('"');
        }
        sb.append('>');
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) sb.append(toXML((Element) n));
            else if (n.getNodeType() == Node.TEXT_NODE) sb.append(esc(n.getNodeValue()));
        return sb.append("</" + e.getTagName() + ">").toString();
    }
}
