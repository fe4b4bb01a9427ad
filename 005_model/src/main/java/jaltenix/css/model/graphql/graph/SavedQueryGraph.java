/*
 * Resolvers for saved queries: list, create, patch and delete, each through a new SavedQueryAPI
 * per call. No method takes a user id, although the descriptions speak of the current user.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.css.model.api.SavedQueryAPI;
import jaltenix.css.model.pojo.SavedQueryDataObject;

import java.util.List;

public class SavedQueryGraph {

	@GQLQuery(name = "userSavedQueries", description = "Returns a list of saved queries for the current user")
	public static List<SavedQueryDataObject> getUserSavedQueries() {
		return new SavedQueryAPI().getUserSavedQueries();
	}

	@GQLMutation(name = "createSavedQuery", description = "Create a new saved query for the current user")
	public static SavedQueryDataObject create(SavedQueryDataObject input) {
		return new SavedQueryAPI().create(input);
	}
	
	/**
	 * The three mutations are Java overloads all named create and told apart by their parameters;
	 * callers use the annotation names. The id argument is written into the input before patching.
	 */
	@GQLMutation(name="patchSavedQuery", description = "Patches an existing saved query for the current user")
	public static SavedQueryDataObject create(Long id, SavedQueryDataObject input) {
		input.setSavedQueryId(id);
		return new SavedQueryAPI().patch(input);
	}

	@GQLMutation(name="deleteSavedQuery", description = "Deletes an existing saved query for the current user")
	public static SavedQueryDataObject create(Long id) {
		return new SavedQueryAPI().delete(id);
	}

}
