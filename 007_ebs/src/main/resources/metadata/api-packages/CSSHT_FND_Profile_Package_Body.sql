CREATE OR REPLACE PACKAGE BODY APPS.CSSHT_FND_PROFILE_API AS
    PROCEDURE fnd_profile_save(p_name VARCHAR2, p_value VARCHAR2, p_level_name VARCHAR2, p_level_value VARCHAR2) IS
    BEGIN
        IF NOT fnd_profile.save(p_name, p_value, p_level_name, p_level_value) THEN
            raise_application_error(-20001, 'Profile option ' || p_name || ' was not saved');
        END IF;
    END fnd_profile_save;
END CSSHT_FND_PROFILE_API;
