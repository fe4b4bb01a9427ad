CREATE OR REPLACE PACKAGE APPS.CSSHT_FND_MIGRATION_API AS
    PROCEDURE fnd_profile_option_value_del(x_application_id NUMBER, x_profile_option_id NUMBER, x_level_id NUMBER, x_level_value NUMBER,
                                           x_level_value_application_id NUMBER, x_level_value2 NUMBER);
END CSSHT_FND_MIGRATION_API;
