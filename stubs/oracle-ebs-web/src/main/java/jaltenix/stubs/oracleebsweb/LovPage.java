package jaltenix.stubs.oracleebsweb;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: the list of values window of a table-validated
 * flexfield segment (parameters lov, field, vs: the list's name, the segment's element, the value
 * set). The window holds the frame Content, the search region: a search-by list (categoryChoice),
 * the search text (searchText, % a wildcard, matched at the start ignoring case) and Go. Its
 * results are rows N1:N8:n (a choice) and N1:FlexDisplay:n (the value), counted from 0; a row's
 * quick select, or Select on the chosen row, puts the value into the segment's field of the page
 * that opened the window and closes it.
 */
final class LovPage extends EbsPage
{
    static final String PATH = "/OA_HTML/lov.jsp";

    LovPage(OracleEbsWebStandIn pStandIn)
    {
        super(pStandIn);
    }

    @Override
    protected void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception
    {
        if (signedInUser(pExchange) == null)
        {
            return;
        }
        if (!String.valueOf(pParams.get("field")).matches("\\w+"))
        {
            throw new IllegalArgumentException("Not a field: " + pParams.get("field"));
        }
        String query = "lov=" + encode(pParams.get("lov")) + "&amp;field=" + encode(pParams.get("field")) + "&amp;vs=" + encode(pParams.get("vs"));
        if (!pParams.containsKey("content"))
        {
            respond(pExchange, 200, "<html><head><title>Search and Select</title></head><body style=\"margin:0\">"
                + "<iframe name=\"Content\" src=\"" + PATH + "?content=Y&amp;" + query + "\" style=\"width:100%;height:440px;border:0\"></iframe>"
                + "</body></html>");
            return;
        }
        StringBuilder body = new StringBuilder("<html><head><title>Search and Select</title></head><body><form method=\"get\" action=\"")
            .append(PATH).append("\"><input type=\"hidden\" name=\"content\" value=\"Y\">")
            .append("<input type=\"hidden\" name=\"lov\" value=\"").append(escape(pParams.get("lov"))).append("\">")
            .append("<input type=\"hidden\" name=\"field\" value=\"").append(escape(pParams.get("field"))).append("\">")
            .append("<input type=\"hidden\" name=\"vs\" value=\"").append(escape(pParams.get("vs"))).append("\">")
            .append("Search By <select id=\"categoryChoice\" name=\"categoryChoice\"><option value=\"VALUE\">Value</option></select> ")
            .append("<input type=\"text\" name=\"searchText\" value=\"").append(escape(pParams.get("searchText"))).append("\"> ")
            .append("<button type=\"submit\">Go</button></form>");
        if (pParams.containsKey("searchText"))
        {
            List<String[]> rows;
            try (Connection connection = mStandIn.getConnection())
            {
                rows = DescriptiveFlexfield.valueTable(connection, Long.parseLong(pParams.get("vs")));
            }
            Pattern search = Pattern.compile(Arrays.stream(pParams.get("searchText").toUpperCase(Locale.ENGLISH).split("%", -1))
                .map(Pattern::quote).collect(Collectors.joining(".*")) + ".*");
            body.append("<table><tr><th>Select</th><th>Value</th><th>Quick Select</th></tr>");
            int number = 0;
            for (String[] row : rows)
            {
                if (search.matcher(row[1].toUpperCase(Locale.ENGLISH)).matches())
                {
                    body.append("<tr><td><input type=\"radio\" name=\"N1:N8:").append(number).append("\" value=\"").append(escape(row[1]))
                        .append("\"></td><td><span id=\"N1:FlexDisplay:").append(number).append("\">").append(escape(row[1]))
                        .append("</span></td><td><a href=\"#\" onclick=\"return _LovInputQSF('N1','").append(number)
                        .append("')\">Quick Select</a></td></tr>");
                    number++;
                }
            }
            body.append("</table><button type=\"button\" onclick=\"selectChosen()\">Select</button>");
        }
        respond(pExchange, 200, body.append("<script>function choose(value) { var field = window.top.opener.document.getElementById('")
            .append(pParams.get("field")).append("'); field.value = value; field.dispatchEvent(new Event('change', {bubbles: true}));")
            .append(" setTimeout(function () { window.top.close(); }, 100); return false; }")
            .append(" function _LovInputQSF(region, row) { return choose(document.getElementById(region + ':FlexDisplay:' + row).textContent); }")
            .append(" function selectChosen() { var chosen = document.querySelector('input[type=radio]:checked'); if (chosen) { choose(chosen.value); } }")
            .append("</script></body></html>").toString());
    }

    private static String encode(String pValue)
    {
        return URLEncoder.encode(pValue == null ? "" : pValue, StandardCharsets.UTF_8);
    }
}
