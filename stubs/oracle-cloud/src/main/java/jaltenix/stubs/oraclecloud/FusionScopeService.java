package jaltenix.stubs.oraclecloud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the scope calls of the Fusion setup search page (/fscmUI/faces/SetupScope): GET
 * (task, q) answers the rows of the values of the task's scope entity (FUSION_UI_SCOPE_VALUES)
 * whose name contains q, a row for each; POST (task, value) stores a value of the task's scope
 * entity as the task's scope (FUSION_UI_TASK_SCOPES), 400 for any other value.
 */
final class FusionScopeService extends FusionPage
{
    static final String PATH = "/fscmUI/faces/SetupScope";
    private static final String VALUES = "SELECT v.SCOPE_VALUE FROM FUSION_UI_SCOPE_VALUES v, FUSION_UI_SETUP_TASKS t"
                                         + " WHERE t.TASK_CODE = ? AND v.SCOPE_ENTITY = t.SCOPE_ENTITY";

    FusionScopeService(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
    {
        super(pStandIn, pSessions);
    }

    @Override
    protected boolean isPage()
    {
        return false;
    }

    @Override
    protected void serve(HttpExchange pExchange, String pUser, Map<String, String> pParameters) throws Exception
    {
        String task = pParameters.get("task");
        try (Connection connection = mStandIn.getConnection())
        {
            if ("POST".equals(pExchange.getRequestMethod()))
            {
                try (PreparedStatement known = connection.prepareStatement(VALUES + " AND v.SCOPE_VALUE = ?");
                     PreparedStatement insert = connection.prepareStatement("INSERT INTO FUSION_UI_TASK_SCOPES (TASK_CODE, SCOPE_VALUE) VALUES (?, ?)"))
                {
                    known.setString(1, task);
                    known.setString(2, pParameters.get("value"));
                    try (ResultSet rows = known.executeQuery())
                    {
                        if (!rows.next())
                        {
                            html(pExchange, 400, "Not a scope value of the task: " + escape(pParameters.get("value")));
                            return;
                        }
                    }
                    insert.setString(1, task);
                    insert.setString(2, pParameters.get("value"));
                    insert.executeUpdate();
                }
                html(pExchange, 200, "");
                return;
            }
            StringBuilder rows = new StringBuilder();
            try (PreparedStatement values = connection.prepareStatement(VALUES + " AND UPPER(v.SCOPE_VALUE) LIKE '%' || UPPER(?) || '%' ORDER BY v.SCOPE_VALUE"))
            {
                values.setString(1, task);
                values.setString(2, pParameters.getOrDefault("q", ""));
                try (ResultSet value = values.executeQuery())
                {
                    while (value.next())
                    {
                        rows.append("<tr><td onclick=\"pick(this)\"><span>").append(escape(value.getString(1))).append("</span></td></tr>");
                    }
                }
            }
            html(pExchange, 200, rows.toString());
        }
    }
}
