/*
 * Each call opens its own connection through FlexTransaction.openConnection instead of joining a
 * current transaction, runs nextval on the schema-qualified name and closes the connection again.
 */
package jaltenix.core.services.services;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Draws numbers from the sequences of the application's own schema (named after its owner, e.g.
 * css).
 */
public class SequenceGenerator
{
    private static final String CLZ_NAM = SequenceGenerator.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * The next value of sequence pSequenceName.
     */
    public Long next(String pSequenceName)
    {
        final String methodName = "next";
        LOG.logFinerEntering(methodName, pSequenceName);
        // getInstance throws IllegalStateException if no settings provider has been installed.
        String schema = FlexSettingsProviderFactory.getInstance().getApplicationOwner().name();
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT nextval(?)"))
        {
            // Lower-cases with Locale.ROOT, so the result does not depend on the default locale:
            // owner CSS and sequence FLX_USER_SEQ give css.flx_user_seq.
            ps.setString(1, (schema + "." + pSequenceName).toLowerCase(Locale.ROOT));
            try (ResultSet rs = ps.executeQuery())
            {
                rs.next();
                Long value = rs.getLong(1);
                LOG.logFinerExiting(methodName, value);
                return value;
            }
        }
        catch (SQLException e)
        {
            // SQL failures, including a sequence that does not exist, are rethrown unchecked as
            // FlexFrameworkException.
            throw new FlexFrameworkException(e);
        }
    }
}
