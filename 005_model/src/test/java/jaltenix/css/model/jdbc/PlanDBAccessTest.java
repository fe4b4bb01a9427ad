/*
 * Checks that a paged plan query through PlanDBAccess returns only the plans the acting user may
 * read, and that loading steps into an unreadable plan is refused. As the admin, the test creates
 * three plans through PlanAPI. It then uses plain JDBC to give one plan to the reader and to put
 * the reader in a new group, and grants that group READ on a second plan. Only after all these
 * grants does actAs switch to the reader, so the queries and the step-load call run with the
 * reader's rights.
 */
package jaltenix.css.model.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.ModelTestSupport;
import jaltenix.css.model.api.PlanAPI;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PlanDBAccessTest
{
    @Test
    void pagesPlansAndShowsAUserOnlyThePlansTheUserMayRead() throws Exception
    {
        ModelTestSupport.setUp();
        Long admin = ModelTestSupport.createUser("admin");
        Long reader = ModelTestSupport.createUser("reader");
        ModelTestSupport.actAs(admin, "admin", true);
        // A per-run prefix makes the LIKE filter match only the three plans made here, not plans
        // left by earlier runs.
        String prefix = "Paged " + System.nanoTime() + " ";
        PlanAPI api = new PlanAPI();
        CssPlanDataObject shared = api.create(plan(prefix + "shared"));
        CssPlanDataObject hidden = api.create(plan(prefix + "hidden"));
        CssPlanDataObject owned = api.create(plan(prefix + "owned"));
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            // the reader owns one plan and reads another through a group
            statement.execute("UPDATE css.PLAN SET OWNER_ID = " + reader + " WHERE PLAN_ID = " + owned.getPlanId());
            // The group is named with the prefix so that groupId can later find it by name; its id
            // is drawn from ff.configuration_seq.
            statement.execute("INSERT INTO ff.FLX_GROUP (GROUP_ID, GROUP_NAME, IS_ACTIVE, APPLICATION_OWNER) VALUES (nextval('ff.configuration_seq'), '" + prefix + "', 'Y', 'CSS')");
            // INSERT ... SELECT finds the group by name, so it has to run after the group insert
            // above.
            statement.execute("INSERT INTO ff.FLX_USER_GROUP (USER_GROUP_ID, USER_ID, GROUP_ID) SELECT nextval('ff.configuration_seq'), " + reader
                                  + ", GROUP_ID FROM ff.FLX_GROUP WHERE GROUP_NAME = '" + prefix + "'");
        }
        // The permission object of the shared plan is loaded and its read config is replaced by
        // one READ action for the new group before it is saved.
        CssPlanWithPermissions withPermissions = api.getPlanWithPermissions(shared.getPlanId());
        PermissionActionDataObject read = new PermissionActionDataObject();
        read.setActionType("READ");
        read.setGroupIds(List.of(groupId(prefix)));
        withPermissions.setReadPermissionConfig(read);
        withPermissions.setSecurityOverridden(true);
        api.updatePlanWithPermissions(withPermissions);

        ModelTestSupport.actAs(reader, "reader", false);
        // The transaction is opened after actAs, so the access checks use the reader.
        try (FlexTransaction transaction = new FlexTransaction("test", "pages", null))
        {
            PlanDBAccess access = new PlanDBAccess(transaction);
            FlexDBQueryCriteria criteria = CssPlanDBRow.getTableDef().createQueryCriteria().andLikeIgnoreCase(CssPlanDBRow.NAME_INDEX, prefix + "%");
            PaginatedResponse<CssPlanDataObject> firstPage = access.getDataObjectsByQueryAndOrderCriteria(criteria,
                CssPlanDBRow.getTableDef().createOrderByCriteria().ascending(CssPlanDBRow.NAME_INDEX), new FlexPageInput(1, 0));
            // The total count is 2 although the page holds one item: the hidden plan is left out,
            // and ascending name order puts "owned" before "shared".
            assertEquals(2, firstPage.getTotalCount());
            assertEquals(List.of(prefix + "owned"), firstPage.getItems().stream().map(CssPlanDataObject::getName).toList());

            criteria = CssPlanDBRow.getTableDef().createQueryCriteria().andLikeIgnoreCase(CssPlanDBRow.NAME_INDEX, prefix + "%");
            // With no order criteria the item order is not fixed, so the names are compared as a
            // set.
            Set<String> all = access.getDataObjectsByQueryAndOrderCriteria(criteria, null, new FlexPageInput(10, 0)).getItems()
                                    .stream().map(CssPlanDataObject::getName).collect(Collectors.toSet());
            assertEquals(Set.of(prefix + "owned", prefix + "shared"), all);
        }
        // nor may the reader load steps into a plan it cannot read
        assertThrows(FlexSecurityViolationException.class, () -> new PlanStepAPI().submitStepLoadRequest(hidden.getPlanId(), shared.getPlanId(),
            PluginDataSourceTypeEnum.PLAN, List.of(), new HashMap<>(), null));
    }

    /**
     * Takes the first row's GROUP_ID and relies on the unique prefix yielding exactly one group;
     * with no row, reading the column fails.
     */
    private static Long groupId(String pName) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT GROUP_ID FROM ff.FLX_GROUP WHERE GROUP_NAME = '" + pName + "'"))
        {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Builds the smallest plan that create accepts here: a name and the test application type,
     * with no id.
     */
    private static CssPlanDataObject plan(String pName)
    {
        CssPlanDataObject plan = new CssPlanDataObject();
        plan.setName(pName);
        plan.setApplicationType(ModelTestSupport.APPLICATION_TYPE);
        return plan;
    }
}
