package jaltenix.core.dataaccess.graphql.reflectionschema;

import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public static method (FlexDBQueryCriteria, FlexDBOrderByCriteria, FlexPageInput) returning a
 * PaginatedResponse as the paged GraphQL query named name. Its arguments page, where, filter and sort
 * are turned into criteria over jdbcDef's attributes; where fields "key.attribute" reach the tables of
 * joinConfig.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GQLPagedQuery
{
    String name();

    String description() default "";

    Class<? extends FlexJDBCDef> jdbcDef();

    Class<? extends FilterJoinConfig> joinConfig() default FilterJoinConfig.class;
}
