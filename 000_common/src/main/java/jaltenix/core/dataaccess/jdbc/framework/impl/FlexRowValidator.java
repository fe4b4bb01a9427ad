package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.sql.SQLException;

/**
 * A rule a row must keep before it is written; it throws FlexValidationException when broken.
 */
@FunctionalInterface
public interface FlexRowValidator<R>
{
    void validate(R pRow) throws SQLException;
}
