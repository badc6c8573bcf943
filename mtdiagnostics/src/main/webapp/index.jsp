<%@ page contentType="text/html; charset=UTF-8" import="com.melvaza.icm.metadatamgr.Descriptor,com.melvaza.icm.metadatamgr.ResultSet,com.melvaza.icm.mtparser.XMLParseTree,com.melvaza.icm.utils.UnicodeHtmlEscape,java.util.Enumeration" %>
<jsp:useBean id="diag" class="com.melvaza.icm.mtdiagnostics.MTDiagnostic" scope="session"/>
<%
    if (session.getAttribute("diagInitialized") == null) {
        diag.initialize();
        session.setAttribute("diagInitialized", Boolean.TRUE);
    }
    String action = request.getParameter("action");
    if ("update".equals(action))
        diag.update(request.getParameter("port"), request.getParameter("host"));
    else if ("suggest".equals(action))
        diag.suggest(request.getParameter("category"), request.getParameter("document"), request.getParameter("text"));
    else if ("search".equals(action))
        diag.search(request.getParameter("vocab"), request.getParameter("terms"));
    else if ("roots".equals(action))
        diag.getRoots(request.getParameter("vocab"));
    else if ("node".equals(action))
        diag.setCurrentNode(request.getParameter("vocab"), request.getParameter("uid"));
    String error = diag.getErrorString();
    String vocab = diag.getCurrentVocab() == null ? "" : diag.getCurrentVocab();
%>
<html>
<head><title>MetaTagger diagnostics</title></head>
<body>
<h2>MetaTagger diagnostics</h2>
<% if (error != null && error.length() > 0) { %>
<p style="color:red">Error: <%= UnicodeHtmlEscape.unicodeToHtmlEscape(error) %></p>
<% } %>

<form method="post">
  <input type="hidden" name="action" value="update">
  Server host <input name="host" value="<%= UnicodeHtmlEscape.unicodeToHtmlEscape(diag.getHostName()) %>">
  port <input name="port" size="6" value="<%= diag.getPort() %>">
  <input type="submit" value="Update">
</form>

<h3>Suggest</h3>
<form method="post">
  <input type="hidden" name="action" value="suggest">
  Document <select name="document">
    <% diag.generateSampleFiles(out); %>
    <option value="__hand_enter">(the text below)</option>
  </select>
  Category <select name="category">
    <option value="_all">All categories</option>
    <% diag.generateCategories(out, "tag", ""); %>
  </select>
  <input type="submit" value="Suggest"><br>
  <textarea name="text" rows="3" cols="60"></textarea>
</form>
<pre><%= diag.getMetadataXML() %></pre>

<h3>Vocabularies</h3>
<form method="post">
  <select name="vocab"><% diag.generateCategories(out, "dbName", vocab); %></select>
  <input name="terms"> <button type="submit" name="action" value="search">Search</button>
  <button type="submit" name="action" value="roots">Roots</button>
</form>
<ul>
<% ResultSet results = diag.getResultSet();
   for (int i = 0; i < results.size(); i++) {
       Descriptor d = results.elementAt(i); %>
  <li><a href="?action=node&amp;vocab=<%= java.net.URLEncoder.encode(vocab, "UTF-8") %>&amp;uid=<%= java.net.URLEncoder.encode(d.getUID(), "UTF-8") %>"><%= UnicodeHtmlEscape.unicodeToHtmlEscape(d.getLabel()) %></a></li>
<% } %>
</ul>

<% XMLParseTree term = diag.getCurrentTerm(); %>
<h3>Current term: <%= UnicodeHtmlEscape.unicodeToHtmlEscape(term.getStringValue("label", "(none)")) %></h3>
<ul>
<% for (Enumeration e = term.getValues("child"); e != null && e.hasMoreElements();) {
       XMLParseTree child = (XMLParseTree) e.nextElement(); %>
  <li><a href="?action=node&amp;vocab=<%= java.net.URLEncoder.encode(vocab, "UTF-8") %>&amp;uid=<%= java.net.URLEncoder.encode(child.getStringValue("uid", ""), "UTF-8") %>"><%= UnicodeHtmlEscape.unicodeToHtmlEscape(child.getStringValue("label", "")) %></a></li>
<% } %>
</ul>

<h3>Configuration</h3>
<pre><%= UnicodeHtmlEscape.unicodeToHtmlEscape(diag.getConfigXML()) %></pre>
<p><a href="deploy.jsp">Deploy MetaSources</a></p>
</body>
</html>
