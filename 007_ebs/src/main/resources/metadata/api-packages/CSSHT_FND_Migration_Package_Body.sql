CREATE OR REPLACE PACKAGE BODY APPS.CSSHT_FND_MIGRATION_API AS
    PROCEDURE fnd_profile_option_value_del(x_application_id NUMBER, x_profile_option_id NUMBER, x_level_id NUMBER, x_level_value NUMBER,
                                           x_level_value_application_id NUMBER, x_level_value2 NUMBER) IS
    BEGIN
        fnd_profile_option_values_pkg.delete_row(x_application_id, x_profile_option_id, x_level_id, x_level_value,
                                                 x_level_value_application_id, x_level_value2);
    END fnd_profile_option_value_del;
END CSSHT_FND_MIGRATION_API;
