/*
 * Serves the jobs list and a job's flexfield page, opening one connection per signed-in request.
 * The list loads every job sorted by name and offers one range option for each ten jobs; a start
 * beyond the last job shows an empty table. Apply writes the converted values in one UPDATE that
 * also sets last_updated_by to the signed-in user and adds one to object_version_number. It then
 * redirects to the job's range: rangeStart counts the jobs with a smaller name and rounds down to
 * a multiple of ten, so 23 such names give start 20.
 */
package jaltenix.stubs.oracleebsweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: the jobs pages of an HRMS function. The list shows
 * the jobs (per_jobs) by name, ten at a time, with a record range list (M__Id) to move between
 * ranges; a job's name leads to its page, which shows the job's descriptive flexfield PER_JOBS
 * ({@link DescriptiveFlexfield}). Apply stores the entered values into the job's row (and its
 * last_updated_by and object_version_number) and returns to the list at the job's range.
 */
final class JobsPage extends EbsPage
{
    static final String PATH = "/OA_HTML/jobs.jsp";
    private static final String FLEXFIELD = "PER_JOBS";
    private static final int RANGE_SIZE = 10;

    JobsPage(OracleEbsWebStandIn pStandIn)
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
            if (!pParams.containsKey("job_id"))
            {
                list(pExchange, connection, Integer.parseInt(pParams.getOrDefault("start", "0")));
                return;
            }
            long jobId = Long.parseLong(pParams.get("job_id"));
            DescriptiveFlexfield flexfield = new DescriptiveFlexfield(connection, FLEXFIELD);
            if ("Apply".equals(pParams.get("event")))
            {
                apply(connection, jobId, userId, flexfield.toStored(connection, pParams));
                redirect(pExchange, PATH + "?start=" + rangeStart(connection, jobId));
                return;
            }
            Map<String, String> stored = new HashMap<>();
            String name;
            try (PreparedStatement select = connection.prepareStatement("SELECT * FROM per_jobs WHERE job_id = ?"))
            {
                select.setLong(1, jobId);
                try (ResultSet rs = select.executeQuery())
                {
                    if (!rs.next())
                    {
                        throw new IllegalArgumentException("No job " + jobId);
                    }
                    name = rs.getString("NAME");
                    for (String column : flexfield.getColumns())
                    {
                        stored.put(column, rs.getString(column));
                    }
                }
            }
            page(pExchange, "Update Job: " + name, "<form id=\"DefaultFormName\" method=\"post\" action=\"" + PATH + "\">"
                + "<input type=\"hidden\" name=\"event\"><input type=\"hidden\" name=\"job_id\" value=\"" + jobId + "\">"
                + "<p>Name: " + escape(name) + "</p>" + flexfield.render(connection, stored)
                + "<a href=\"#\" onclick=\"return submitForm('Apply')\">Apply</a> | <a href=\"" + PATH + "\">Cancel</a></form>"
                + "<script>function submitForm(event) { var form = document.getElementById('DefaultFormName');"
                + " form.elements['event'].value = event; form.submit(); return false; }</script>");
        }
    }

    private static void list(HttpExchange pExchange, Connection pConnection, int pStart) throws Exception
    {
        List<String[]> jobs = new ArrayList<>();
        try (PreparedStatement select = pConnection.prepareStatement("SELECT job_id, name FROM per_jobs ORDER BY name");
             ResultSet rs = select.executeQuery())
        {
            while (rs.next())
            {
                jobs.add(new String[]{rs.getString(1), rs.getString(2)});
            }
        }
        StringBuilder body = new StringBuilder("<select id=\"M__Id\" onchange=\"location.href = '").append(PATH)
            .append("?start=' + this.value\">");
        for (int start = 0; start < jobs.size(); start += RANGE_SIZE)
        {
            body.append("<option value=\"").append(start).append(start == pStart ? "\" selected>" : "\">").append(start + 1).append(" - ")
                .append(Math.min(start + RANGE_SIZE, jobs.size())).append("</option>");
        }
        body.append("</select><table><tr><th>Name</th></tr>");
        for (String[] job : jobs.subList(Math.min(pStart, jobs.size()), Math.min(pStart + RANGE_SIZE, jobs.size())))
        {
            body.append("<tr><td><a href=\"").append(PATH).append("?job_id=").append(job[0]).append("\">").append(escape(job[1]))
                .append("</a></td></tr>");
        }
        page(pExchange, "Jobs", body.append("</table>").toString());
    }

    private static void apply(Connection pConnection, long pJobId, long pUserId, Map<String, String> pStored) throws Exception
    {
        StringBuilder sql = new StringBuilder("UPDATE per_jobs SET last_updated_by = ?, object_version_number = object_version_number + 1");
        pStored.keySet().forEach(column -> sql.append(", ").append(column).append(" = ?"));
        try (PreparedStatement update = pConnection.prepareStatement(sql.append(" WHERE job_id = ?").toString()))
        {
            int index = 1;
            update.setLong(index++, pUserId);
            for (String value : pStored.values())
            {
                update.setString(index++, value);
            }
            update.setLong(index, pJobId);
            update.executeUpdate();
        }
    }

    /**
     * The start of the list range that shows the job.
     */
    private static int rangeStart(Connection pConnection, long pJobId) throws Exception
    {
        try (PreparedStatement select = pConnection.prepareStatement(
            "SELECT COUNT(*) FROM per_jobs WHERE name < (SELECT name FROM per_jobs WHERE job_id = ?)"))
        {
            select.setLong(1, pJobId);
            try (ResultSet rs = select.executeQuery())
            {
                rs.next();
                return rs.getInt(1) / RANGE_SIZE * RANGE_SIZE;
            }
        }
    }
}
