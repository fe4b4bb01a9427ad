package jaltenix.core.dataaccess.graphql.schema.mutation;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLOutputType;

import java.util.List;

/**
 * One GraphQL mutation: its name, arguments, result type and what it does.
 */
public interface Mutation
{
    String getName();

    String getDescription();

    List<GraphQLArgument> getArgs();

    GraphQLOutputType getOutput();

    Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment);
}
