package jaltenix.core.dataaccess.graphql.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a data object's getter appears in GraphQL output types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface GraphQueryFieldMeta
{
    boolean nullable() default true;

    ScalarEnum scalarType() default ScalarEnum.DEFAULT;
}
