package jaltenix.stubs.oraclecloud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Fusion setup search page (GET /fscmUI/faces/SetupSearch, parameter q): the
 * setup tasks of FUSION_UI_SETUP_TASKS whose name contains q (all without q), each with its link
 * (:cl4, to the task's page) and, for a task with a scope entity, its scope link (:cl6, showing the
 * task's scope or "Select..."). The scope link opens the scope popup (:p0::popup-container): a list
 * (:soc1::content, its title the chosen text) of the values chosen for the task before and "Select
 * and Add", and Apply (:cb1). Apply stores the chosen value as the task's scope
 * (FusionScopeService); on "Select and Add" it opens the search popup (:p1::popup-container): name
 * box (:q1:value00::content), Search (:q1::search) listing the entity's values, a clicked row
 * marked p_AFSelected, and Save and Close (:cb1), which stores the marked value as the scope.
 */
final class FusionSetupSearchPage extends FusionPage
{
    static final String PATH = "/fscmUI/faces/SetupSearch";

    FusionSetupSearchPage(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
    {
        super(pStandIn, pSessions);
    }

    @Override
    protected void serve(HttpExchange pExchange, String pUser, Map<String, String> pParameters) throws Exception
    {
        String query = pParameters.getOrDefault("q", "");
        StringBuilder rows = new StringBuilder();
        StringBuilder popups = new StringBuilder();
        try (Connection connection = mStandIn.getConnection();
             PreparedStatement tasks = connection.prepareStatement("SELECT TASK_CODE, TASK_NAME, SCOPE_ENTITY, PAGE FROM FUSION_UI_SETUP_TASKS"
                                                                   + " WHERE UPPER(TASK_NAME) LIKE '%' || UPPER(?) || '%' ORDER BY TASK_NAME"))
        {
            tasks.setString(1, query);
            try (ResultSet task = tasks.executeQuery())
            {
                for (int row = 0; task.next(); row++)
                {
                    String prefix = "pt1:r1:0:t1:" + row + ":";
                    rows.append("<tr><td><a id=\"").append(prefix).append("cl4\" href=\"/fscmUI/faces/").append(escape(task.getString("PAGE")))
                        .append("\">").append(escape(task.getString("TASK_NAME"))).append("</a></td><td>");
                    String entity = task.getString("SCOPE_ENTITY");
                    if (entity != null)
                    {
                        List<String> chosen = chosenScopes(connection, task.getString("TASK_CODE"));
                        rows.append("<span><a id=\"").append(prefix).append("cl6\" href=\"#\" onclick=\"openScope(").append(row)
                            .append(");return false;\">").append(escape(chosen.isEmpty() ? "Select..." : chosen.get(chosen.size() - 1)))
                            .append("</a></span>");
                        popups.append(popups(row, task.getString("TASK_CODE"), entity, chosen));
                    }
                    rows.append("</td></tr>");
                }
            }
        }
        html(pExchange, 200, "<html><head><title>Search</title></head><body>" + FusionTaskListPage.header(pUser)
                             + "<form method=\"get\" action=\"" + PATH + "\"><label for=\"pt1:r1:0:ts1:it1::content\">Search Tasks</label>"
                             + "<input id=\"pt1:r1:0:ts1:it1::content\" name=\"q\" value=\"" + escape(query) + "\">"
                             + "<button id=\"pt1:r1:0:ts1:cb2\" type=\"submit\">Search</button></form>"
                             + "<table><tr><th>Task</th><th>Scope</th></tr>" + rows + "</table>" + popups + SCRIPT + "</body></html>");
    }

    /**
     * The task's scopes in the order chosen, each once (the last one chosen last).
     */
    private static List<String> chosenScopes(Connection pConnection, String pTaskCode) throws Exception
    {
        List<String> chosen = new ArrayList<>();
        try (PreparedStatement scopes = pConnection.prepareStatement("SELECT SCOPE_VALUE FROM FUSION_UI_TASK_SCOPES WHERE TASK_CODE = ? ORDER BY SELECTION_ID"))
        {
            scopes.setString(1, pTaskCode);
            try (ResultSet scope = scopes.executeQuery())
            {
                while (scope.next())
                {
                    chosen.remove(scope.getString(1));
                    chosen.add(scope.getString(1));
                }
            }
        }
        return chosen;
    }

    private static String popups(int pRow, String pTaskCode, String pEntity, List<String> pChosen)
    {
        String prefix = "pt1:r1:0:t1:" + pRow + ":";
        StringBuilder options = new StringBuilder("<option value=\"\"></option><option>Select and Add</option>");
        for (String value : pChosen)
        {
            options.append("<option>").append(escape(value)).append("</option>");
        }
        String task = escape(pTaskCode);
        return "<template id=\"scope" + pRow + "\"><div id=\"" + prefix + "p0::popup-container\" data-task=\"" + task + "\">"
               + "<label for=\"" + prefix + "p0:soc1::content\">" + escape(pEntity) + "</label>"
               + "<select id=\"" + prefix + "p0:soc1::content\" title=\"\" onchange=\"this.title=this.options[this.selectedIndex].text\">" + options + "</select>"
               + "<button id=\"" + prefix + "p0:cb1\" type=\"button\" onclick=\"applyScope(" + pRow + ")\">Apply</button></div></template>"
               + "<template id=\"search" + pRow + "\"><div id=\"" + prefix + "p1::popup-container\" data-task=\"" + task + "\">"
               + "<label for=\"" + prefix + "p1:q1:value00::content\">" + escape(pEntity) + "</label>"
               + "<input id=\"" + prefix + "p1:q1:value00::content\">"
               + "<button id=\"" + prefix + "p1:q1::search\" type=\"button\" onclick=\"searchScope(" + pRow + ")\">Search</button>"
               + "<table><tbody id=\"" + prefix + "p1:t2::db\"></tbody></table>"
               + "<button id=\"" + prefix + "p1:cb1\" type=\"button\" onclick=\"saveSearchedScope(" + pRow + ")\">Save and Close</button></div></template>";
    }

    private static final String SCRIPT = "<script>"
        + "function el(id){return document.getElementById(id);}"
        + "function prefix(row){return 'pt1:r1:0:t1:'+row+':';}"
        + "function show(template){document.body.insertAdjacentHTML('beforeend',el(template).innerHTML);}"
        + "function openScope(row){if(!el(prefix(row)+'p0::popup-container'))show('scope'+row);}"
        + "function storeScope(row,popup,value){"
        + "fetch('" + FusionScopeService.PATH + "',{method:'POST',headers:{'Content-Type':'application/x-www-form-urlencoded'},"
        + "body:'task='+encodeURIComponent(el(popup).dataset.task)+'&value='+encodeURIComponent(value)})"
        + ".then(function(answer){if(answer.ok){el(prefix(row)+'cl6').textContent=value;el(popup).remove();}});}"
        + "function applyScope(row){var list=el(prefix(row)+'p0:soc1::content');var value=list.options[list.selectedIndex].text;"
        + "if(value==='Select and Add'){el(prefix(row)+'p0::popup-container').remove();show('search'+row);}"
        + "else if(value!==''){storeScope(row,prefix(row)+'p0::popup-container',value);}}"
        + "function searchScope(row){var popup=el(prefix(row)+'p1::popup-container');"
        + "fetch('" + FusionScopeService.PATH + "?task='+encodeURIComponent(popup.dataset.task)+'&q='+encodeURIComponent(el(prefix(row)+'p1:q1:value00::content').value))"
        + ".then(function(answer){return answer.text();}).then(function(rows){el(prefix(row)+'p1:t2::db').innerHTML=rows;});}"
        + "function pick(cell){var row=cell.parentNode;row.parentNode.querySelectorAll('tr').forEach(function(r){r.className='';});row.className='p_AFSelected';}"
        + "function saveSearchedScope(row){var popup=prefix(row)+'p1::popup-container';"
        + "var picked=el(popup).querySelector('tr.p_AFSelected span');if(picked)storeScope(row,popup,picked.textContent);}"
        + "</script>";
}
