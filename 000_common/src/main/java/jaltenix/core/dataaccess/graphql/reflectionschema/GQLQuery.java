package jaltenix.core.dataaccess.graphql.reflectionschema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public static method as the GraphQL query named name; its parameters are the
 * arguments (by parameter name) and its return type the result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GQLQuery
{
    String name();

    String description() default "";
}
