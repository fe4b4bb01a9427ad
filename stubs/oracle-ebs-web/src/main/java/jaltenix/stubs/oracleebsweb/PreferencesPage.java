package jaltenix.stubs.oracleebsweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: the preferences page. Its date format list shows the
 * user's ICX_DATE_FORMAT_MASK (the user's own value, else the site's); Apply stores the chosen mask
 * as the user's value of that profile option in fnd_profile_option_values.
 */
final class PreferencesPage extends EbsPage
{
    static final String PATH = "/OA_HTML/preferences.jsp";

    /**
     * The date masks offered, with the text each shows.
     */
    private static final Map<String, String> DATE_FORMATS = new LinkedHashMap<>();

    static
    {
        DATE_FORMATS.put("DD-MON-RRRR", "dd-MMM-yyyy");
        DATE_FORMATS.put("DD/MM/RRRR", "dd/MM/yyyy");
        DATE_FORMATS.put("MM/DD/RRRR", "MM/dd/yyyy");
        DATE_FORMATS.put("RRRR/MM/DD", "yyyy/MM/dd");
        DATE_FORMATS.put("DD.MM.RRRR", "dd.MM.yyyy");
    }

    PreferencesPage(OracleEbsWebStandIn pStandIn)
    {
        super(pStandIn);
    }

    @Override
    protected void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception
    {
        Long userId = signedInUser(pExchange);
        if (userId == null)
        {
            return;
        }
        try (Connection connection = mStandIn.getConnection())
        {
            if ("Apply".equals(pParams.get("event")))
            {
                if (!DATE_FORMATS.containsKey(pParams.get("DateFormat")))
                {
                    throw new IllegalArgumentException("Unknown date format " + pParams.get("DateFormat"));
                }
                try (PreparedStatement save = connection.prepareStatement(
                    "MERGE INTO fnd_profile_option_values (application_id, profile_option_id, level_id, level_value, profile_option_value)"
                        + " KEY (profile_option_id, level_id, level_value) SELECT application_id, profile_option_id, 10004, ?, ?"
                        + " FROM fnd_profile_options WHERE profile_option_name = 'ICX_DATE_FORMAT_MASK'"))
                {
                    save.setLong(1, userId);
                    save.setString(2, pParams.get("DateFormat"));
                    save.executeUpdate();
                }
                redirect(pExchange, PATH + "?saved=Y");
                return;
            }
            String current = dateFormat(connection, userId);
            StringBuilder body = new StringBuilder(pParams.containsKey("saved") ? "<p class=\"confirmation\">Your changes have been saved.</p>" : "")
                .append("<form id=\"DefaultFormName\" method=\"post\" action=\"").append(PATH).append("\"><input type=\"hidden\" name=\"event\">")
                .append("<label for=\"DateFormat\">Date Format</label> <select id=\"DateFormat\" name=\"DateFormat\">");
            DATE_FORMATS.forEach((mask, text) -> body.append("<option value=\"").append(mask).append(mask.equals(current) ? "\" selected>" : "\">")
                .append(text).append("</option>"));
            page(pExchange, "Preferences", body.append("</select><br><button type=\"button\" onclick=\"submitForm('Apply')\">Apply</button></form>")
                .append("<script>function submitForm(event) { var form = document.getElementById('DefaultFormName');")
                .append(" form.elements['event'].value = event; form.submit(); }</script>").toString());
        }
    }

    /**
     * The user's date mask: the user's own value, else the site's.
     */
    private static String dateFormat(Connection pConnection, long pUserId) throws Exception
    {
        try (PreparedStatement select = pConnection.prepareStatement(
            "SELECT v.profile_option_value FROM fnd_profile_option_values v, fnd_profile_options o"
                + " WHERE o.profile_option_name = 'ICX_DATE_FORMAT_MASK' AND v.profile_option_id = o.profile_option_id"
                + " AND ((v.level_id = 10004 AND v.level_value = ?) OR v.level_id = 10001) ORDER BY v.level_id DESC"))
        {
            select.setLong(1, pUserId);
            try (ResultSet rs = select.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
