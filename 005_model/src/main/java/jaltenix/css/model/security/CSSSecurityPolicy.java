/*
 * Builds, once at class initialization, a fixed catalogue of global permissions: for each
 * securable object type, the actions that can be granted, each with a key, a display label and a
 * descriptive text. The static block fills a private list in a set order, then indexes it by
 * object type into a private map. It then publishes read-only views of both. Separately, it
 * defines for each type which granted action implies which other action. Nothing in the class
 * changes these collections after the static block finishes.
 */
package jaltenix.css.model.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class CSSSecurityPolicy {
    /**
     * Mutable backing list filled only in the static block. Its insertion order (environment,
     * group, plan, plugin, process definition, realm, credential, user) is the order
     * GLOBAL_PERMISSIONS_LIST presents.
     */
    private static final List<ObjectSecurityPolicy> sGlobalPermissionsLocalList = new ArrayList<>();
    /**
     * Keyed by the string each policy returns from getObjectType(). If two policies returned the
     * same key, the later one would replace the earlier in this map while both stayed in the list.
     */
    private static final Map<String, ObjectSecurityPolicy> sGlobalPermissionsLocalMap = new HashMap<>();

    /**
     * Read-only view over the private list, so callers cannot add or remove entries; the
     * ObjectSecurityPolicy elements themselves are the same objects built in the static block.
     */
    public static final List<ObjectSecurityPolicy> GLOBAL_PERMISSIONS_LIST;
    public static final Map<String, ObjectSecurityPolicy> GLOBAL_PERMISSIONS_MAP;
    /**
     * Maps each object type to (granted action, implied action) pairs. Because it is built with
     * Map.of, it is immutable, rejects null or duplicate keys when the class loads, and iterates
     * in no fixed order. REALM and CREDENTIAL have no entry, so get() returns null for them rather
     * than an empty list. For ENVIRONMENT, CREATE maps to UPDATE and UPDATE maps to READ, so going
     * from CREATE to READ takes two pairs.
     */
    public static final Map<CSSSecurityObjectType, List<Pair<CSSSecurityActionType, CSSSecurityActionType>>> AUTO_PERMISSIONS;

    static {
        // Environments
        List<ActionSecurityPolicy> environmentActions = new ArrayList<>();
        // CREATE entries pass false as the last argument, while READ, UPDATE, REPORT and MIGRATE
        // pass true. The true entries are exactly those whose description says they can be
        // overridden for individual objects.
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.CREATE.name(), CSSSecurityActionType.CREATE.getDisplayName(), "Environments can be created.", false));
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "Environments and associated executions can be read. This permission can be overridden for individual environments.", true));
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), "Update", "Environments and their permissions can be updated. This permission can be overridden for individual environments.", true));
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.REPORT.name(), CSSSecurityActionType.REPORT.getDisplayName(), "Environments can be used as source for report, compare, baseline requests. This permission can be overridden for individual environments.", true));
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.MIGRATE.name(), CSSSecurityActionType.MIGRATE.getDisplayName(), "Migrations can be submitted. This permission can be overridden for individual environments.", true));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.ENVIRONMENT, environmentActions));

        // Groups
        List<ActionSecurityPolicy> groupActions = new ArrayList<>();
        // Group actions, like the plugin, realm, credential and user actions, use the
        // three-argument constructor with no flag.
        groupActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "Group information, global and deployment permissions can be read. Group permission management is restricted to Admin Groups only."));
        groupActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), CSSSecurityActionType.UPDATE.getDisplayName(), "Group information can be updated."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.GROUP, groupActions));

        // Plans
        List<ActionSecurityPolicy> planActions = new ArrayList<>();
        // Action order differs between types: plans list READ before CREATE, whereas environments
        // and process definitions list CREATE first.
        planActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "Plans, migrations, and associated executions can be read. This permission can be overridden for individual plans. Creators can always read their own plans.", true));
        planActions.add(new ActionSecurityPolicy(CSSSecurityActionType.CREATE.name(), CSSSecurityActionType.CREATE.getDisplayName(), "Plans can be created.", false));
        planActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), "Update", "Plans can be created, updated, or deleted. This permission can be overridden for individual plans. Creators can always modify their own plans.", true));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.PLAN, planActions));

        // Plugin
        List<ActionSecurityPolicy> pluginActions = new ArrayList<>();
        pluginActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "Plugin details can be read."));
        // This label is given literally rather than from the enum's display name, as are the
        // "Update" labels for environment, plan and process definition UPDATE.
        pluginActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), "Upload / Activate", "Plugins can be uploaded and activated."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.PLUGIN, pluginActions));

        // Process Definition Permissions
        List<ActionSecurityPolicy> processDefActions = new ArrayList<>();
        processDefActions.add(new ActionSecurityPolicy(CSSSecurityActionType.CREATE.name(), CSSSecurityActionType.CREATE.getDisplayName(), "Process Definitions can be created.", false));
        processDefActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "Process Definitions and associated executions can be read. This permission can be overridden for individual process definitions. Creators can always read their own processes.", true));
        processDefActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), "Update", "Process Definitions can be updated or deleted. This permission can be overridden for individual process definitions. Creators can always modify their own processes.", true));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.PROCESS_DEFINITION, processDefActions));

        // Realm
        List<ActionSecurityPolicy> realmActions = new ArrayList<>();
        // Realm offers only READ, and it has no AUTO_PERMISSIONS entry.
        realmActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "Realm information (LDAP, local, etc.) can be read. Realm configuration is restricted to Admin Groups only."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.REALM, realmActions));

        // Credential Permission
        List<ActionSecurityPolicy> credentialActions = new ArrayList<>();
        // Credential offers only UPDATE, with no READ action to imply, which matches its absence
        // from AUTO_PERMISSIONS.
        credentialActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), CSSSecurityActionType.UPDATE.getDisplayName(), "Credential details including secret text like password can be be entered."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.CREDENTIAL, credentialActions));

        // User Permissions
        List<ActionSecurityPolicy> userActions = new ArrayList<>();
        userActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(), CSSSecurityActionType.READ.getDisplayName(), "User information (username, realm, group, email, etc.) can be read."));
        userActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(), CSSSecurityActionType.UPDATE.getDisplayName(), "User information (realm, group, email, etc.) can be updated. Usernames can only be updated by CSS Administrators."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.USER, userActions));

        // Maps
        for (ObjectSecurityPolicy m : sGlobalPermissionsLocalList) {
            // Runs after every type has been added to the list, so the map holds one entry per
            // distinct object type key.
            sGlobalPermissionsLocalMap.put(m.getObjectType(), m);
        }
        // Wrapping happens only after both collections are complete. The private originals are
        // never touched afterwards, so these views behave as constants.
        GLOBAL_PERMISSIONS_LIST = Collections.unmodifiableList(sGlobalPermissionsLocalList);
        GLOBAL_PERMISSIONS_MAP = Collections.unmodifiableMap(sGlobalPermissionsLocalMap);

        // Auto-Permissions are implicit permissions: each pair maps an action to the action it implies.
        AUTO_PERMISSIONS = Map.of(
                CSSSecurityObjectType.ENVIRONMENT,
                Arrays.asList(
                        Pair.of(CSSSecurityActionType.CREATE, CSSSecurityActionType.UPDATE),
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ),
                        Pair.of(CSSSecurityActionType.REPORT, CSSSecurityActionType.READ),
                        Pair.of(CSSSecurityActionType.MIGRATE, CSSSecurityActionType.READ)
                ),
                CSSSecurityObjectType.GROUP, Collections.singletonList(Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)),
                CSSSecurityObjectType.PLAN, List.of(Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)),
                CSSSecurityObjectType.PLUGIN, Collections.singletonList(Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)),
                CSSSecurityObjectType.PROCESS_DEFINITION, List.of(Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)),
                CSSSecurityObjectType.USER, Collections.singletonList(Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ))
        );
    }
}
