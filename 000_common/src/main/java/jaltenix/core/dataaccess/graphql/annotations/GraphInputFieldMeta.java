package jaltenix.core.dataaccess.graphql.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a data object's setter appears in GraphQL input types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface GraphInputFieldMeta
{
    boolean required() default false;

    ScalarEnum scalarType() default ScalarEnum.DEFAULT;
}
