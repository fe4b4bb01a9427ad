/*
 * The constructor loads the flexfield, its enabled contexts and its enabled segments once, and
 * `render` and `toStored` then work only from that loaded definition. `render` numbers the global
 * segments from 0 and the context element next. It then fills the visible context span and one
 * template per enabled context, all starting at the same following number, so a swapped-in context
 * reuses the element ids of the one it replaces. `shown` and `toStored` convert in opposite
 * directions, and each table-validated segment queries its whole value table again on every call.
 */
package jaltenix.stubs.oracleebsweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the EBS web tier: a descriptive flexfield on a page, as its definition
 * in the fnd_descr_flex tables lays it out. Its segments are numbered elements FlexSegment0,
 * FlexSegment1, ...: the enabled global segments in sequence, then the context (a list of the
 * enabled contexts' names, when the user may override it), then the segments of the chosen
 * context, which the page swaps when the context changes. A non-displayed segment keeps its number
 * as a hidden field. A segment validated by a table has a list of values link that opens {@link
 * LovPage}. Entered values become stored values as EBS stores them: the id of a table-validated
 * value, a date as YYYY/MM/DD HH24:MI:SS; the columns of contexts not chosen are cleared.
 */
final class DescriptiveFlexfield
{
    private static final String ELEMENT_PREFIX = "FlexSegment";
    private static final String GLOBAL_CONTEXT = "Global Data Elements";
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");
    private static final DateTimeFormatter SHOWN_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yyyy")
        .toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter STORED_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    private record Segment(String context, String column, String prompt, boolean displayed, long valueSetId, String validationType,
                           String formatType, int maximumSize, boolean zeroFill)
    {
    }

    private final String mContextColumn;
    private final boolean mContextVisible;
    private final String mContextPrompt;
    private final Map<String, String> mContextNames = new LinkedHashMap<>();
    private final List<Segment> mSegments = new ArrayList<>();

    /**
     * The definition of the flexfield pName from the database.
     */
    DescriptiveFlexfield(Connection pConnection, String pName) throws Exception
    {
        long applicationId;
        try (PreparedStatement flexfield = pConnection.prepareStatement(
            "SELECT application_id, context_column_name, context_user_override_flag, form_context_prompt FROM fnd_descriptive_flexs"
                + " WHERE descriptive_flexfield_name = ?"))
        {
            flexfield.setString(1, pName);
            try (ResultSet rs = flexfield.executeQuery())
            {
                if (!rs.next())
                {
                    throw new IllegalArgumentException("No descriptive flexfield " + pName);
                }
                applicationId = rs.getLong(1);
                mContextColumn = identifier(rs.getString(2));
                mContextVisible = "Y".equals(rs.getString(3));
                mContextPrompt = rs.getString(4);
            }
        }
        try (PreparedStatement contexts = pConnection.prepareStatement(
            "SELECT descriptive_flex_context_code, descriptive_flex_context_name FROM fnd_descr_flex_contexts WHERE application_id = ?"
                + " AND descriptive_flexfield_name = ? AND enabled_flag = 'Y' AND descriptive_flex_context_code <> ?"
                + " ORDER BY descriptive_flex_context_code"))
        {
            contexts.setLong(1, applicationId);
            contexts.setString(2, pName);
            contexts.setString(3, GLOBAL_CONTEXT);
            try (ResultSet rs = contexts.executeQuery())
            {
                while (rs.next())
                {
                    mContextNames.put(rs.getString(1), rs.getString(2));
                }
            }
        }
        try (PreparedStatement segments = pConnection.prepareStatement(
            "SELECT u.descriptive_flex_context_code, u.application_column_name, u.form_left_prompt, u.display_flag, s.flex_value_set_id,"
                + " s.validation_type, s.format_type, s.maximum_size, s.numeric_mode_enabled_flag FROM fnd_descr_flex_column_usages u"
                + " LEFT JOIN fnd_flex_value_sets s ON s.flex_value_set_id = u.flex_value_set_id WHERE u.application_id = ?"
                + " AND u.descriptive_flexfield_name = ? AND u.enabled_flag = 'Y' ORDER BY u.descriptive_flex_context_code, u.column_seq_num"))
        {
            segments.setLong(1, applicationId);
            segments.setString(2, pName);
            try (ResultSet rs = segments.executeQuery())
            {
                while (rs.next())
                {
                    mSegments.add(new Segment(rs.getString(1), identifier(rs.getString(2)), rs.getString(3), "Y".equals(rs.getString(4)),
                                              rs.getLong(5), rs.getString(6), rs.getString(7), rs.getInt(8), "Y".equals(rs.getString(9))));
                }
            }
        }
    }

    /**
     * The table columns the flexfield stores into: the context column and every segment's column.
     */
    List<String> getColumns()
    {
        List<String> columns = new ArrayList<>(List.of(mContextColumn));
        mSegments.stream().map(Segment::column).distinct().forEach(columns::add);
        return columns;
    }

    /**
     * The flexfield's region of a page form, showing the stored values (by column, upper case).
     */
    String render(Connection pConnection, Map<String, String> pStored) throws Exception
    {
        StringBuilder html = new StringBuilder("<div class=\"flexfield\">");
        int number = 0;
        for (Segment segment : segments(GLOBAL_CONTEXT))
        {
            html.append(renderSegment(pConnection, segment, number++, pStored.get(segment.column())));
        }
        String context = pStored.get(mContextColumn);
        if (mContextVisible)
        {
            html.append("<label for=\"").append(ELEMENT_PREFIX).append(number).append("\">").append(EbsPage.escape(mContextPrompt))
                .append("</label> <select id=\"").append(ELEMENT_PREFIX).append(number).append("\" name=\"").append(mContextColumn)
                .append("\" onchange=\"showContext(this.value)\"><option value=\"\"></option>");
            mContextNames.forEach((code, name) -> html.append("<option value=\"").append(EbsPage.escape(code))
                .append(code.equals(context) ? "\" selected>" : "\">").append(EbsPage.escape(name)).append("</option>"));
            html.append("</select><br>");
        }
        else
        {
            html.append("<input type=\"hidden\" id=\"").append(ELEMENT_PREFIX).append(number).append("\" name=\"").append(mContextColumn)
                .append("\" value=\"").append(EbsPage.escape(context)).append("\">");
        }
        int firstContextNumber = number + 1;
        html.append("<span id=\"FlexContextSegments\">").append(renderContext(pConnection, context, firstContextNumber, pStored)).append("</span>");
        for (String code : mContextNames.keySet())
        {
            html.append("<template id=\"FlexContext_").append(EbsPage.escape(code)).append("\">")
                .append(renderContext(pConnection, code, firstContextNumber, Map.of())).append("</template>");
        }
        return html.append("</div><script>function showContext(code) { var segments = document.getElementById('FlexContextSegments');")
            .append(" var template = document.getElementById('FlexContext_' + code); segments.replaceChildren();")
            .append(" if (template) { segments.appendChild(template.content.cloneNode(true)); } }")
            .append(" function openLov(lov, field, valueSet) { window.open('").append(LovPage.PATH)
            .append("?lov=' + lov + '&field=' + field + '&vs=' + valueSet, 'lovWindow', 'width=640,height=480'); return false; }</script>")
            .toString();
    }

    private String renderContext(Connection pConnection, String pContext, int pFirstNumber, Map<String, String> pStored) throws Exception
    {
        StringBuilder html = new StringBuilder();
        int number = pFirstNumber;
        for (Segment segment : pContext == null ? List.<Segment>of() : segments(pContext))
        {
            html.append(renderSegment(pConnection, segment, number++, pStored.get(segment.column())));
        }
        return html.toString();
    }

    private static String renderSegment(Connection pConnection, Segment pSegment, int pNumber, String pStored) throws Exception
    {
        String id = ELEMENT_PREFIX + pNumber;
        String shown = EbsPage.escape(shown(pConnection, pSegment, pStored));
        if (!pSegment.displayed())
        {
            return "<input type=\"hidden\" id=\"" + id + "\" name=\"" + pSegment.column() + "\" value=\"" + shown + "\">";
        }
        String lov = "F".equals(pSegment.validationType()) ? " <a href=\"#\" title=\"Search: " + EbsPage.escape(pSegment.prompt())
            + "\" onclick=\"return openLov('showOAFlexLOV_" + id + "', '" + id + "', " + pSegment.valueSetId() + ")\">Search</a>" : "";
        return "<label for=\"" + id + "\">" + EbsPage.escape(pSegment.prompt()) + "</label> <input type=\"text\" id=\"" + id + "\" name=\""
            + pSegment.column() + "\" value=\"" + shown + "\">" + lov + "<br>";
    }

    /**
     * The stored values of the flexfield's columns for the entered values (by column): the
     * global segments and those of the chosen context; the other contexts' columns null.
     */
    Map<String, String> toStored(Connection pConnection, Map<String, String> pEntered) throws Exception
    {
        Map<String, String> stored = new LinkedHashMap<>();
        getColumns().forEach(column -> stored.put(column, null));
        String context = blankToNull(pEntered.get(mContextColumn));
        if (context != null && !mContextNames.containsKey(context))
        {
            throw new IllegalArgumentException("Context " + context + " is not valid");
        }
        stored.put(mContextColumn, context);
        List<Segment> entered = new ArrayList<>(segments(GLOBAL_CONTEXT));
        if (context != null)
        {
            entered.addAll(segments(context));
        }
        for (Segment segment : entered)
        {
            stored.put(segment.column(), toStored(pConnection, segment, blankToNull(pEntered.get(segment.column()))));
        }
        return stored;
    }

    private static String toStored(Connection pConnection, Segment pSegment, String pShown) throws Exception
    {
        if (pShown == null)
        {
            return null;
        }
        if ("F".equals(pSegment.validationType()))
        {
            return valueTable(pConnection, pSegment.valueSetId()).stream().filter(row -> row[1].equals(pShown)).map(row -> row[0]).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Value " + pShown + " is not valid for " + pSegment.prompt()));
        }
        if ("X".equals(pSegment.formatType()))
        {
            return LocalDate.parse(pShown, SHOWN_DATE).atStartOfDay().format(STORED_DATE);
        }
        return pShown;
    }

    private static String shown(Connection pConnection, Segment pSegment, String pStored) throws Exception
    {
        if (pStored == null)
        {
            return null;
        }
        if ("F".equals(pSegment.validationType()))
        {
            return valueTable(pConnection, pSegment.valueSetId()).stream().filter(row -> row[0].equals(pStored)).map(row -> row[1]).findFirst()
                .orElse(pStored);
        }
        if ("X".equals(pSegment.formatType()))
        {
            return LocalDate.parse(pStored, STORED_DATE).format(SHOWN_DATE).toUpperCase(Locale.ENGLISH);
        }
        return pSegment.zeroFill() && pStored.matches("\\d+") ? "0".repeat(Math.max(0, pSegment.maximumSize() - pStored.length())) + pStored
            : pStored;
    }

    /**
     * The rows of a table-validated value set as {stored value (the id column, else the value
     * column), shown value}, in the value set's order.
     */
    static List<String[]> valueTable(Connection pConnection, long pValueSetId) throws Exception
    {
        String sql;
        try (PreparedStatement table = pConnection.prepareStatement(
            "SELECT application_table_name, value_column_name, id_column_name, additional_where_clause FROM fnd_flex_validation_tables"
                + " WHERE flex_value_set_id = ?"))
        {
            table.setLong(1, pValueSetId);
            try (ResultSet rs = table.executeQuery())
            {
                if (!rs.next())
                {
                    throw new IllegalArgumentException("Value set " + pValueSetId + " is not validated by a table");
                }
                String value = identifier(rs.getString(2));
                sql = "SELECT " + (rs.getString(3) == null ? value : identifier(rs.getString(3))) + ", " + value + " FROM "
                    + identifier(rs.getString(1)) + " " + (rs.getString(4) == null ? "" : rs.getString(4));
            }
        }
        List<String[]> rows = new ArrayList<>();
        try (Statement statement = pConnection.createStatement(); ResultSet rs = statement.executeQuery(sql))
        {
            while (rs.next())
            {
                rows.add(new String[]{rs.getString(1), rs.getString(2)});
            }
        }
        return rows;
    }

    private List<Segment> segments(String pContext)
    {
        return mSegments.stream().filter(segment -> segment.context().equals(pContext)).toList();
    }

    /**
     * A table or column name of the flexfield's definition, refused unless it is a plain name.
     */
    private static String identifier(String pName)
    {
        if (pName == null || !IDENTIFIER.matcher(pName).matches())
        {
            throw new IllegalArgumentException("Not a plain name: " + pName);
        }
        return pName.toUpperCase(Locale.ENGLISH);
    }

    private static String blankToNull(String pValue)
    {
        return pValue == null || pValue.isBlank() ? null : pValue.trim();
    }
}
