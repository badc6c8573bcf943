<%@ page contentType="text/html; charset=UTF-8" import="com.melvaza.icm.admin_client.Deploy,com.melvaza.icm.admin_client.MTAdminClient,com.melvaza.icm.utils.UnicodeHtmlEscape" %>
<%
    Deploy deploy = (Deploy) session.getAttribute("deploy");
    String adminError = (String) session.getAttribute("adminError");
    if (deploy == null) {
        MTAdminClient admin = new MTAdminClient();
        try {
            admin.openConnection();
        } catch (Exception e) {
            adminError = e.getMessage();
            admin = null;
        }
        deploy = new Deploy(admin);
        session.setAttribute("deploy", deploy);
        session.setAttribute("adminError", adminError);
    }
    String action = request.getParameter("action");
    if (action != null) {
        deploy.setValue("value", request.getParameter("value"));
        deploy.submit(action);
    } else {
        deploy.initialize();
    }
%>
<html>
<head><title>Deploy MetaSources</title>
<script>
function send(action, value) {
    document.forms.deploy.action.value = action;
    document.forms.deploy.value.value = value;
    document.forms.deploy.submit();
}
function goLive(i) { send("deploy", i); }
function doDelete(id) { if (confirm("Delete this MetaSource?")) send("delete", id); }
function showCorrupted(i) { document.getElementById("corrupted_" + i).style.display = "block"; }
var runningServers = [<%= deploy.runningServersJS() %>];
</script>
</head>
<body>
<h2>Deploy MetaSources</h2>
<% if (adminError != null) { %><p style="color:red">Admin server: <%= UnicodeHtmlEscape.unicodeToHtmlEscape(adminError) %></p><% } %>
<% if (deploy.getErrors() != null) { %><p style="color:red">Error: <%= UnicodeHtmlEscape.unicodeToHtmlEscape(deploy.getErrors()) %></p><% } %>
<form name="deploy" method="post">
  <input type="hidden" name="action"><input type="hidden" name="value">
</form>
<table border="1">
  <tr><th>MetaSource</th><th>Status</th><th>Actions</th></tr>
<%= deploy.display() %>
</table>
<% for (int i = 0; i < deploy.getManifests().size(); i++) {
       String missing = deploy.getFeature("corrupted_" + i);
       if (missing != null) { %>
<div id="corrupted_<%= i %>" style="display:none"><%= missing %></div>
<% } } %>
<h3>Running MetaTagger servers</h3>
<p id="running"></p>
<script>
document.getElementById("running").textContent = runningServers.length ? runningServers.join(", ") : "none";
</script>
<p><a href="index.jsp">Diagnostics</a></p>
</body>
</html>
