package jaltenix.stubs.oraclecloud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Fusion page of the setup task Manage Locations (/fscmUI/faces/ManageLocations).
 * GET: a new location's form under the task's scope (its last one in FUSION_UI_TASK_SCOPES): code,
 * name, the address (each box in the cell after its label's cell; Country a list of values from
 * FusionCountryLovService: icon ::lovIconId, its Search... link, the search popup
 * &lt;id&gt;lovPopupId::popup-container, OK) and the descriptive flexfield PER_LOCATIONS_DF (ids
 * pt1:r1:0:locDff:&lt;segment code&gt;::content) as fnd_df_segments_b/_tl define it in US: the global
 * segments, the context list (FLEX_Context) and, once a context is chosen, its segments. POST (Save
 * and Close, pt1:r1:0:cb9) stores the location in FUSION_UI_LOCATIONS (country as its code, each
 * segment in its column) and returns to Setup and Maintenance; a location without code or scope,
 * an unknown country or a code already stored answers 400 with the reason.
 */
final class FusionLocationsPage extends FusionPage
{
    static final String PATH = "/fscmUI/faces/ManageLocations";
    private static final String FLEXFIELD = "PER_LOCATIONS_DF";
    private static final String GLOBAL_CONTEXT = "Global Data Elements";
    private static final String LOV = "pt1:r1:0:country";

    FusionLocationsPage(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
    {
        super(pStandIn, pSessions);
    }

    @Override
    protected void serve(HttpExchange pExchange, String pUser, Map<String, String> pParameters) throws Exception
    {
        try (Connection connection = mStandIn.getConnection())
        {
            String scope = scope(connection);
            Map<String, List<String[]>> segments = segments(connection);
            if ("POST".equals(pExchange.getRequestMethod()))
            {
                String error = save(connection, scope, segments, pParameters);
                if (error == null)
                {
                    redirect(pExchange, FusionTaskListPage.PATH);
                }
                else
                {
                    html(pExchange, 400, "<html><body>" + FusionTaskListPage.header(pUser) + "<p id=\"error\">" + escape(error) + "</p></body></html>");
                }
                return;
            }
            html(pExchange, 200, form(pUser, scope, segments, contextPrompt(connection)));
        }
    }

    private static String form(String pUser, String pScope, Map<String, List<String[]>> pSegments, String pContextPrompt)
    {
        StringBuilder contexts = new StringBuilder("<option value=\"\"></option>");
        StringBuilder templates = new StringBuilder();
        for (Map.Entry<String, List<String[]>> context : pSegments.entrySet())
        {
            if (!GLOBAL_CONTEXT.equals(context.getKey()))
            {
                contexts.append("<option>").append(escape(context.getKey())).append("</option>");
                templates.append("<template data-context=\"").append(escape(context.getKey())).append("\">")
                    .append(segmentRows(context.getValue())).append("</template>");
            }
        }
        // The form posts plain fields named after the table's columns and carries no
        // javax.faces.ViewState token, which a JSF page such as ADF Faces renders; only the
        // element ids follow ADF's naming.
        return "<html><head><title>Manage Locations</title></head><body>" + FusionTaskListPage.header(pUser)
               + "<h1>Create Location</h1><p>Scope: <span id=\"pt1:r1:0:ot1\">" + escape(pScope) + "</span></p>"
               + "<form method=\"post\" action=\"" + PATH + "\"><table>"
               + row("it1", "Location Code", "LOCATION_CODE") + row("it2", "Name", "LOCATION_NAME")
               + row("it3", "Address Line 1", "ADDRESS_LINE_1") + row("it4", "City", "CITY")
               + "<tr><td><label for=\"" + LOV + "::content\">Country</label></td><td><input id=\"" + LOV + "::content\" name=\"COUNTRY\">"
               + "<a id=\"" + LOV + "::lovIconId\" href=\"#\" onclick=\"openLov();return false;\">Search: Country</a></td></tr>"
               + "</table><table>" + segmentRows(pSegments.getOrDefault(GLOBAL_CONTEXT, List.of()))
               + "<tr><td><label for=\"pt1:r1:0:locDff:FLEX_Context::content\">" + escape(pContextPrompt) + "</label></td>"
               + "<td><select id=\"pt1:r1:0:locDff:FLEX_Context::content\" name=\"ATTRIBUTE_CATEGORY\" onchange=\"showContext(this.value)\">"
               + contexts + "</select></td></tr></table><table id=\"pt1:r1:0:locDff:contextSegments\"></table>" + templates
               + "<button id=\"pt1:r1:0:cb9\" type=\"submit\">Save and Close</button></form>"
               + "<template id=\"lovPopup\"><div id=\"" + LOV + "lovPopupId::popup-container\">"
               + "<label for=\"" + LOV + "::_afrLovInternalQueryId:value00::content\">Country</label>"
               + "<input id=\"" + LOV + "::_afrLovInternalQueryId:value00::content\">"
               + "<button id=\"" + LOV + "::_afrLovInternalQueryId::search\" type=\"button\" onclick=\"searchLov()\">Search</button>"
               + "<table><tbody id=\"" + LOV + "::lovResults\"></tbody></table>"
               + "<button id=\"" + LOV + "::lovDialogId::ok\" type=\"button\" onclick=\"pickLov()\">OK</button></div></template>"
               + "<script>"
               + "function el(id){return document.getElementById(id);}"
               + "function showContext(context){var rows='';document.querySelectorAll('template[data-context]').forEach(function(t){"
               + "if(t.dataset.context===context)rows=t.innerHTML;});el('pt1:r1:0:locDff:contextSegments').innerHTML=rows;}"
               + "function openLov(){if(!el('" + LOV + "::dropdownPopup'))document.body.insertAdjacentHTML('beforeend',"
               + "'<div id=\"" + LOV + "::dropdownPopup\"><a id=\"" + LOV + "::dropdownPopup::popupsearch\" href=\"#\" onclick=\"searchLovPopup();return false;\">Search...</a></div>');}"
               + "function searchLovPopup(){el('" + LOV + "::dropdownPopup').remove();document.body.insertAdjacentHTML('beforeend',el('lovPopup').innerHTML);}"
               + "function searchLov(){fetch('" + FusionCountryLovService.PATH + "?q='+encodeURIComponent(el('" + LOV + "::_afrLovInternalQueryId:value00::content').value))"
               + ".then(function(answer){return answer.text();}).then(function(rows){el('" + LOV + "::lovResults').innerHTML=rows;});}"
               + "function pick(cell){var row=cell.parentNode;row.parentNode.querySelectorAll('tr').forEach(function(r){r.className='';});row.className='p_AFSelected';}"
               + "function pickLov(){var picked=document.querySelector('tr.p_AFSelected span');"
               + "if(picked){el('" + LOV + "::content').value=picked.textContent;el('" + LOV + "lovPopupId::popup-container').remove();}}"
               + "</script></body></html>";
    }

    private static String row(String pId, String pLabel, String pName)
    {
        String id = "pt1:r1:0:" + pId + "::content";
        return "<tr><td><label for=\"" + id + "\">" + pLabel + "</label></td><td><input id=\"" + id + "\" name=\"" + pName + "\"></td></tr>";
    }

    private static String segmentRows(List<String[]> pSegments)
    {
        StringBuilder rows = new StringBuilder();
        for (String[] segment : pSegments)
        {
            String id = "pt1:r1:0:locDff:" + escape(segment[0]) + "::content";
            rows.append("<tr><td><label for=\"").append(id).append("\">").append(escape(segment[2])).append("</label></td><td><input id=\"")
                .append(id).append("\" name=\"DFF_").append(escape(segment[0])).append("\"></td></tr>");
        }
        return rows.toString();
    }

    /**
     * The task's scope: the value last chosen for it, null before any.
     */
    private static String scope(Connection pConnection) throws Exception
    {
        try (PreparedStatement select = pConnection.prepareStatement("SELECT s.SCOPE_VALUE FROM FUSION_UI_TASK_SCOPES s, FUSION_UI_SETUP_TASKS t"
                                                                     + " WHERE t.PAGE = 'ManageLocations' AND s.TASK_CODE = t.TASK_CODE ORDER BY s.SELECTION_ID DESC"))
        {
            try (ResultSet rows = select.executeQuery())
            {
                return rows.next() ? rows.getString(1) : null;
            }
        }
    }

    /**
     * The flexfield's enabled segments by context in sequence order: {segment code, column, prompt}.
     */
    private static Map<String, List<String[]>> segments(Connection pConnection) throws Exception
    {
        Map<String, List<String[]>> segments = new LinkedHashMap<>();
        try (PreparedStatement select = pConnection.prepareStatement(
            "SELECT s.CONTEXT_CODE, s.SEGMENT_CODE, s.COLUMN_NAME, t.PROMPT FROM fnd_df_segments_b s, fnd_df_segments_tl t"
            + " WHERE s.DESCRIPTIVE_FLEXFIELD_CODE = ? AND s.ENABLED_FLAG = 'Y' AND t.APPLICATION_ID = s.APPLICATION_ID"
            + " AND t.DESCRIPTIVE_FLEXFIELD_CODE = s.DESCRIPTIVE_FLEXFIELD_CODE AND t.CONTEXT_CODE = s.CONTEXT_CODE"
            + " AND t.SEGMENT_CODE = s.SEGMENT_CODE AND t.LANGUAGE = 'US' ORDER BY s.SEQUENCE_NUMBER"))
        {
            select.setString(1, FLEXFIELD);
            try (ResultSet rows = select.executeQuery())
            {
                while (rows.next())
                {
                    segments.computeIfAbsent(rows.getString(1), c -> new ArrayList<>())
                        .add(new String[]{rows.getString(2), rows.getString(3), rows.getString(4)});
                }
            }
        }
        return segments;
    }

    private static String contextPrompt(Connection pConnection) throws Exception
    {
        try (PreparedStatement select = pConnection.prepareStatement(
            "SELECT CONTEXT_PROMPT FROM fnd_df_flexfields_tl WHERE DESCRIPTIVE_FLEXFIELD_CODE = ? AND LANGUAGE = 'US'"))
        {
            select.setString(1, FLEXFIELD);
            try (ResultSet rows = select.executeQuery())
            {
                return rows.next() ? rows.getString(1) : "Context Segment";
            }
        }
    }

    /**
     * Stores the posted location; the reason when it cannot, else null.
     */
    private static String save(Connection pConnection, String pScope, Map<String, List<String[]>> pSegments, Map<String, String> pParameters)
        throws Exception
    {
        String code = pParameters.get("LOCATION_CODE");
        if (code == null || code.isBlank())
        {
            return "Enter a location code.";
        }
        if (pScope == null)
        {
            return "Select a scope for the task Manage Locations.";
        }
        String countryCode;
        try (PreparedStatement country = pConnection.prepareStatement("SELECT COUNTRY_CODE FROM FUSION_UI_COUNTRIES WHERE COUNTRY_NAME = ?"))
        {
            country.setString(1, pParameters.get("COUNTRY"));
            try (ResultSet rows = country.executeQuery())
            {
                if (!rows.next())
                {
                    return "Unknown country " + pParameters.get("COUNTRY") + ".";
                }
                countryCode = rows.getString(1);
            }
        }
        try (PreparedStatement exists = pConnection.prepareStatement("SELECT 1 FROM FUSION_UI_LOCATIONS WHERE LOCATION_CODE = ?"))
        {
            exists.setString(1, code);
            try (ResultSet rows = exists.executeQuery())
            {
                if (rows.next())
                {
                    return "The location " + code + " already exists.";
                }
            }
        }
        String context = pParameters.getOrDefault("ATTRIBUTE_CATEGORY", "");
        List<String> columns = new ArrayList<>(List.of("LOCATION_CODE", "LOCATION_NAME", "SET_NAME", "ADDRESS_LINE_1", "CITY", "COUNTRY_CODE", "ATTRIBUTE_CATEGORY"));
        List<String> values = new ArrayList<>(List.of(code, pParameters.getOrDefault("LOCATION_NAME", ""), pScope,
                                                      pParameters.getOrDefault("ADDRESS_LINE_1", ""), pParameters.getOrDefault("CITY", ""), countryCode, context));
        List<String[]> segments = new ArrayList<>(pSegments.getOrDefault(GLOBAL_CONTEXT, List.of()));
        segments.addAll(pSegments.getOrDefault(context, List.of()));
        for (String[] segment : segments)
        {
            // the column is named by the flexfield's definition: only its attribute columns
            if (segment[1].matches("ATTRIBUTE[0-9]+"))
            {
                columns.add(segment[1]);
                values.add(pParameters.getOrDefault("DFF_" + segment[0], ""));
            }
        }
        try (PreparedStatement insert = pConnection.prepareStatement("INSERT INTO FUSION_UI_LOCATIONS (" + String.join(", ", columns) + ") VALUES ("
                                                                     + "?, ".repeat(columns.size() - 1) + "?)"))
        {
            for (int i = 0; i < values.size(); i++)
            {
                insert.setString(i + 1, values.get(i).isEmpty() ? null : values.get(i));
            }
            insert.executeUpdate();
        }
        return null;
    }
}
