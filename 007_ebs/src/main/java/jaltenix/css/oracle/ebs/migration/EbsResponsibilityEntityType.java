/*
 * Names the two kinds of organization a responsibility can be tied to. For each kind it supplies
 * the SQL that finds them for a responsibility name, and the number of '?' placeholders in that
 * SQL. EbsResponsibilityEntityService formats the SQL into a Groovy script and passes the
 * responsibility name once per placeholder. It then reads either the row count or a single summed
 * value, depending on isCountQuery. Both SQL builders collapse every run of whitespace to one
 * space, so the statement fits on one line inside the script's double-quoted string.
 */
package jaltenix.css.oracle.ebs.migration;

public enum EbsResponsibilityEntityType {
    /**
     * The value is the placeholder count: the operating-unit SQL has four UNION branches, and each
     * filters on fr.responsibility_name = ?.
     */
    OperatingUnit(4),
    /**
     * One placeholder, because only the ORG_ACCESS branch of the count SQL filters on the
     * responsibility name.
     */
    InventoryOrganization(1);

    /**
     * Must equal the number of '?' markers in getResponsibilitySql. Changing the SQL without
     * updating this number makes the script pass the wrong number of responsibility-name
     * arguments.
     */
    private final int mResponsibilityNameBindingCount;

    EbsResponsibilityEntityType(final int pResponsibilityNameBindingCount) {
        mResponsibilityNameBindingCount = pResponsibilityNameBindingCount;
    }

    public String getResponsibilitySql() {
        // The switch has no default, so adding a constant without a case here fails to compile.
        return switch (this) {
            case OperatingUnit -> getOperatingUnitsByResponsibilitySql();
            case InventoryOrganization -> getInventoryOrganizationsByResponsibilityCountSql();
        };
    }

    public int getResponsibilityNameBindingCount() {
        return mResponsibilityNameBindingCount;
    }

    /**
     * Only the inventory SQL aggregates to a single row; the operating-unit SQL returns one row
     * per unit, which the caller counts.
     */
    public boolean isCountQuery() {
        return this == InventoryOrganization;
    }

    /**
     * Returns pairs of responsibility name and operating-unit name from four UNION branches. The
     * first gives the units in the security profile's organization list when its security mode is
     * not NONE. The second gives all units of the profile's business group when the mode is NONE,
     * and the third gives every unit when the mode is NONE and the profile has no business group.
     * The fourth gives the unit named by the ORG_ID profile value, but only when
     * XLA_MO_SECURITY_PROFILE_LEVEL is set neither for the responsibility nor at level 10001.
     * UNION drops duplicate pairs, so a unit reached by two branches counts once.
     */
    private static String getOperatingUnitsByResponsibilitySql() {
        return ("SELECT fr.responsibility_name" +
                "\n,      hou.name" +
                "\nFROM   hr_operating_units   hou" +
                "\n,      per_organization_list       pol" +
                "\n,      per_security_profiles       psp" +
                "\n,      fnd_responsibility_vl     fr" +
                "\n,      fnd_profile_option_values  fpov" +
                "\n,      fnd_profile_options    fpo" +
                "\nWHERE  fpo.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'" +
                "\nAND    fpov.profile_option_id = fpo.profile_option_id" +
                "\nAND    fpov.level_id = 10003" +
                "\nAND    fr.responsibility_id = fpov.level_value" +
                "\nAND    fr.application_id = fpov.level_value_application_id" +
                "\nAND    to_char(psp.security_profile_id) = fpov.profile_option_value" +
                "\nAND    psp.org_security_mode != 'NONE'" +
                "\nAND    pol.security_profile_id = psp.security_profile_id" +
                "\nAND    hou.organization_id = pol.organization_id" +
                "\nAND    hou.usable_flag is null" +
                "\nAND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)" +
                "\nAND    fr.responsibility_name = ?" +
                "\nUNION" +
                "\nSELECT fr.responsibility_name" +
                "\n,      hou.name" +
                "\nFROM   hr_operating_units   hou" +
                "\n,      hr_all_organization_units  bg" +
                "\n,      per_security_profiles       psp" +
                "\n,      fnd_responsibility_vl     fr" +
                "\n,      fnd_profile_option_values  fpov" +
                "\n,      fnd_profile_options    fpo" +
                "\nWHERE  fpo.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'" +
                "\nAND    fpov.profile_option_id = fpo.profile_option_id" +
                "\nAND    fpov.level_id = 10003" +
                "\nAND    fr.responsibility_id = fpov.level_value" +
                "\nAND    fr.application_id = fpov.level_value_application_id" +
                "\nAND    to_char(psp.security_profile_id) = fpov.profile_option_value" +
                "\nAND    psp.org_security_mode = 'NONE'" +
                "\nAND    bg.organization_id = psp.business_group_id" +
                "\nAND    hou.business_group_id = bg.organization_id" +
                "\nAND    hou.usable_flag is null" +
                "\nAND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)" +
                "\nAND    fr.responsibility_name = ?" +
                "\nUNION" +
                "\nSELECT fr.responsibility_name" +
                "\n,      hou.name" +
                "\nFROM   hr_operating_units   hou" +
                "\n,      hr_all_organization_units  bg" +
                "\n,      per_security_profiles       psp" +
                "\n,      fnd_responsibility_vl     fr" +
                "\n,      fnd_profile_option_values  fpov" +
                "\n,      fnd_profile_options    fpo" +
                "\nWHERE  fpo.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'" +
                "\nAND    fpov.profile_option_id = fpo.profile_option_id" +
                "\nAND    fpov.level_id = 10003" +
                "\nAND    fr.responsibility_id = fpov.level_value" +
                "\nAND    fr.application_id = fpov.level_value_application_id" +
                "\nAND    to_char(psp.security_profile_id) = fpov.profile_option_value" +
                "\nAND    psp.org_security_mode = 'NONE'" +
                "\nAND    psp.business_group_id is null" +
                "\nAND    hou.usable_flag is null" +
                "\nAND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)" +
                "\nAND    fr.responsibility_name = ?" +
                "\nUNION" +
                "\nSELECT fr.responsibility_name" +
                "\n,      hou.name" +
                "\nFROM   hr_all_organization_units   hou" +
                "\n,      fnd_responsibility_vl     fr" +
                "\n,      fnd_profile_option_values  fpov" +
                "\n,      fnd_profile_options    fpo" +
                "\nWHERE  fpo.profile_option_name = 'ORG_ID'" +
                "\nAND    fpov.profile_option_id = fpo.profile_option_id" +
                "\nAND    fpov.level_id = 10003" +
                "\nAND NOT EXISTS (SELECT 'y'" +
                "\n              FROM   fnd_profile_option_values  fpov2" +
                "\n              ,      fnd_profile_options    fpo2" +
                "\n              WHERE  fpo2.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'" +
                "\n              AND    fpov2.profile_option_id = fpo2.profile_option_id" +
                "\n              AND    fpov2.level_id = 10003" +
                "\n              AND    fpov2.level_value = fpov.level_value" +
                "\n              AND    fpov2.level_value_application_id = fpov.level_value_application_id)" +
                "\nAND NOT EXISTS (SELECT 'y'" +
                "\n              FROM   fnd_profile_option_values  fpov2" +
                "\n              ,      fnd_profile_options    fpo2" +
                "\n              WHERE  fpo2.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'" +
                "\n              AND    fpov2.profile_option_id = fpo2.profile_option_id" +
                "\n              AND    fpov2.level_id = 10001)" +
                "\nAND    fr.responsibility_id = fpov.level_value" +
                "\nAND    fr.application_id = fpov.level_value_application_id" +
                "\nAND    to_char(hou.organization_id) = fpov.profile_option_value" +
                "\nAND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)" +
                "\nAND    fr.responsibility_name = ?" +
                "\nORDER BY 1,2\n").replaceAll("\\s+", " ").trim();
    }

    /**
     * Returns one row, ENTITY_COUNT, which is the sum of two counts. The first counts the distinct
     * organizations granted to the responsibility in ORG_ACCESS while the responsibility has not
     * ended. The second counts every current INV-class organization in mtl_parameters that has no
     * ORG_ACCESS row at all, and it does not depend on the responsibility. For example, 2 granted
     * plus 3 unrestricted organizations give 5. Because both branches are aggregates, the query
     * always yields exactly one row.
     */
    private static String getInventoryOrganizationsByResponsibilityCountSql() {
        return ("SELECT SUM(cnt) AS ENTITY_COUNT" +
                "\nFROM (\n  SELECT count(DISTINCT oa.organization_id) AS cnt" +
                "\n  FROM   ORG_ACCESS                oa" +
                "\n  ,      fnd_responsibility_vl     fr" +
                "\n  WHERE  fr.responsibility_name = ?" +
                "\n  AND    nvl(fr.end_date,sysdate + 1) >= trunc(sysdate)" +
                "\n  AND    oa.resp_application_id = fr.application_id" +
                "\n  AND    oa.responsibility_id = fr.responsibility_id" +
                "\n  UNION ALL" +
                "\n  SELECT count(*) AS cnt" +
                "\n  FROM   mtl_parameters       mp" +
                "\n  ,      hr_organization_information  hoi" +
                "\n  ,      hr_all_organization_units hou" +
                "\n  WHERE  nvl(hou.date_to,sysdate + 1) > trunc(sysdate)" +
                "\n  AND    hoi.organization_id = hou.organization_id" +
                "\n  AND    hoi.org_information_context = 'CLASS'" +
                "\n  AND    hoi.org_information1 = 'INV'" +
                "\n  AND    hoi.org_information2 = 'Y'" +
                "\n  AND    mp.organization_id = hou.organization_id" +
                "\n  AND NOT EXISTS (SELECT 'y'" +
                "\n                  FROM   org_access" +
                "\n                  WHERE  organization_id = hou.organization_id)" +
                "\n)\n").replaceAll("\\s+", " ").trim();
    }
}
