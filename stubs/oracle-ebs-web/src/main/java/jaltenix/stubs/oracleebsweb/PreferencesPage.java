package jaltenix.stubs.oracleebsweb;

import java.sql.CallableStatement;
import java.sql.Connection;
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
                try (CallableStatement save = connection.prepareCall(
                    "BEGIN CSSHT_FND_PROFILE_API.FND_PROFILE_SAVE(P_NAME => ?, P_VALUE => ?, P_LEVEL_NAME => ?, P_LEVEL_VALUE => ?); END;"))
                {
                    save.setString(1, "ICX_DATE_FORMAT_MASK");
                    save.setString(2, pParams.get("DateFormat"));
                    save.setString(3, "USER");
                    save.setLong(4, userId);
                    save.execute();
                }
                redirect(pExchange, PATH + "?saved=Y");
                return;
            }
            String current = profileValue(connection, "ICX_DATE_FORMAT_MASK", userId);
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
}
