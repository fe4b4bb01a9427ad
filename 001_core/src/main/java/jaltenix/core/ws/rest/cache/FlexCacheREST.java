package jaltenix.core.ws.rest.cache;

import jaltenix.core.credential.cache.CredentialCache;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.ws.rest.FlexRESTAPI;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * Rest API to interact with the caches 
 */
@Path("/cache")
public class FlexCacheREST extends FlexRESTAPI {
    
    /**
    * Clear a user cache entry by the user Id
    * @param userId id of user
    * @return response of cache delete
    */
    @DELETE
    @Path("/user/id/{userId}")
    public Response clearUserCacheForId(@PathParam("userId") Long userId) {
        // Every handler in this class calls assertInternalUser before touching a cache, so no
        // entry is cleared until the caller passes that check. Keep this order in new handlers. A
        // userId that is not a number fails Long conversion, and JAX-RS answers 404 without
        // running this body.
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            UserDetailsCache.singleton().clear(userId);
            return Response.ok().build();
        }, "clearUserCacheForId");
    }

    /**
    * Clear a user cache entry by the username
    * @param userName (loginId) of user
    * @return response of cache delete
    */
    @DELETE
    @Path("/user/name/{userName}")
    public Response clearUserCacheForName(@PathParam("userName") String userName) {
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            UserDetailsCache.singleton().clear(userName);
            return Response.ok().build();
        }, "clearUserCacheForName");
    }


    /**
    * Clear a credential cache entry
    * @param credentialId id of credential
    * @return response of cache delete
    */
    @DELETE
    @Path("/credential/{credentialId}")
    public Response clearCredentialById(@PathParam("credentialId") Long credentialId) {
        // /credential/values also fits this template. JAX-RS prefers the path with more literal
        // characters, so that request goes to clearCredentialCacheValues and never reaches here.
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearCredential(credentialId);
            return Response.ok().build();
        }, "clearCredentialById");
    }

    /**
    * Clear all credential cache entries 
    * @return response of cache delete
    */
    @DELETE
    @Path("/credential")
    public Response clearAllCredentials() {
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearAllCredentials();
            return Response.ok().build();
        }, "clearAllCredentials");
    }

    /**
    * Clear a store cache entry 
    * @param credentialStoreId id of the credential store
    * @return response of cache delete
    */
    @DELETE
    @Path("/store/{credentialStoreId}")
    public Response clearCredentialStore(@PathParam("credentialStoreId") Long credentialStoreId) {
        // /store/all also fits this template. The literal path wins, so "all" is never parsed as a
        // store id here.
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearCredentialStore(credentialStoreId);
            return Response.ok().build();
        }, "clearCredentialStore");
    }

    /**
    * Clear all credentials for a store cache entry 
    * @param credentialStoreId id of the credential store
    * @return response of cache delete
    */
    @DELETE
    @Path("/store/{credentialStoreId}/credentials")
    public Response clearCredentialsForStore(@PathParam("credentialStoreId") Long credentialStoreId) {
        // This clears the credentials cached under one store, not the store entry that
        // /store/{credentialStoreId} clears.
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearCredentialsForStore(credentialStoreId);
            return Response.ok().build();
        }, "clearCredentialsForStore");
    }

    /**
    * Clear all store cache entries 
    * @return response of cache delete
    */
    @DELETE
    @Path("/store")
    public Response clearAllCredentialStores() {
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearAllCredentialStores();
            return Response.ok().build();
        }, "clearAllCredentialStores");
    }

    /**
    * Clear all entries in credential and credential store caches
    * @return response of cache delete
    */
    @DELETE
    @Path("/store/all")
    public Response clearAllCredentialCaches() {
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearAll();
            return Response.ok().build();
        }, "clearAllCredentialCaches");
    }

    /**
    * Clear the values of all cached credentials
    * @return response of cache delete
    */
    @DELETE
    @Path("/credential/values")
    public Response clearCredentialCacheValues() {
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            CredentialCache.singleton().clearCredentialCacheValues();
            return Response.ok().build();
        }, "clearCredentialCacheValues");
    }
}
