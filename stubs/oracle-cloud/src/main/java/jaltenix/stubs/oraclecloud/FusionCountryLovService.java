package jaltenix.stubs.oraclecloud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the search of the Fusion list of values Country (GET /fscmUI/faces/CountryLov,
 * parameter q): the rows of the countries of FUSION_UI_COUNTRIES whose name contains q.
 */
final class FusionCountryLovService extends FusionPage
{
    static final String PATH = "/fscmUI/faces/CountryLov";

    FusionCountryLovService(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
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
        StringBuilder rows = new StringBuilder();
        try (Connection connection = mStandIn.getConnection();
             PreparedStatement countries = connection.prepareStatement(
                 "SELECT COUNTRY_NAME FROM FUSION_UI_COUNTRIES WHERE UPPER(COUNTRY_NAME) LIKE '%' || UPPER(?) || '%' ORDER BY COUNTRY_NAME"))
        {
            countries.setString(1, pParameters.getOrDefault("q", ""));
            try (ResultSet country = countries.executeQuery())
            {
                while (country.next())
                {
                    rows.append("<tr><td onclick=\"pick(this)\"><span>").append(escape(country.getString(1))).append("</span></td></tr>");
                }
            }
        }
        html(pExchange, 200, rows.toString());
    }
}
