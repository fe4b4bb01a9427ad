package jaltenix.core.security.jdbc.generated.queries.group;

/**
 * A GroupMembersQuery row; the place for members beyond the generated ones.
 */
public class GroupMembersQueryExtResultRow extends GroupMembersQueryResultRow {
}
