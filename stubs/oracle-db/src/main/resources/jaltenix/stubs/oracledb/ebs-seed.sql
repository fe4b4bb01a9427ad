-- Seed of the stand-in for the Oracle database (OracleDatabaseStandIn): its user, the Oracle
-- functions and dictionary views the EBS plug-in uses, and the EBS tables it reads, in their
-- plainest form (a "_vl" view shows its base table), with a few rows. Numbers are NUMBER(p): H2 keeps
-- a bare NUMBER as DECFLOAT, which it writes as 8E+2.
CREATE USER APPS PASSWORD 'apps' ADMIN;
CREATE SCHEMA APPS AUTHORIZATION APPS;

CREATE ALIAS USERENV FOR 'jaltenix.stubs.oracledb.OracleFunctions.userenv';
CREATE ALIAS SYS_CONTEXT FOR 'jaltenix.stubs.oracledb.OracleFunctions.sysContext';
CREATE ALIAS ROWIDTOCHAR FOR 'jaltenix.stubs.oracledb.OracleFunctions.rowidToChar';
CREATE ALIAS ORA_INSTR FOR 'jaltenix.stubs.oracledb.OracleFunctions.instr';
CREATE SCHEMA DBMS_ASSERT;
CREATE ALIAS DBMS_ASSERT.QUALIFIED_SQL_NAME FOR 'jaltenix.stubs.oracledb.OracleFunctions.qualifiedSqlName';
CREATE ALIAS DBMS_ASSERT.SIMPLE_SQL_NAME FOR 'jaltenix.stubs.oracledb.OracleFunctions.simpleSqlName';
CREATE SCHEMA MO_GLOBAL;
CREATE ALIAS MO_GLOBAL.GET_CURRENT_ORG_ID FOR 'jaltenix.stubs.oracledb.OracleFunctions.currentOrgId';

CREATE TABLE all_objects (owner VARCHAR2(128), object_name VARCHAR2(128), object_type VARCHAR2(23), status VARCHAR2(7),
                          PRIMARY KEY (owner, object_name, object_type));
CREATE TABLE all_errors (owner VARCHAR2(128), name VARCHAR2(128), type VARCHAR2(12), sequence NUMBER(15), line NUMBER(15), position NUMBER(15),
                         text VARCHAR2(4000), attribute VARCHAR2(9));
CREATE VIEW all_tab_columns AS SELECT table_schema owner, table_name, column_name FROM information_schema.columns;
CREATE VIEW nls_session_parameters AS
    SELECT 'NLS_LANGUAGE' parameter, COALESCE(@NLS_LANGUAGE, 'AMERICAN') "VALUE" FROM dual
    UNION ALL SELECT 'NLS_DATE_FORMAT', COALESCE(@NLS_DATE_FORMAT, 'DD-MON-RR') FROM dual;

SET SCHEMA APPS;

CREATE TABLE fnd_application (application_id NUMBER(15) PRIMARY KEY, application_short_name VARCHAR2(50));
CREATE VIEW fnd_application_vl AS SELECT * FROM fnd_application;
INSERT INTO fnd_application VALUES (0, 'FND'), (800, 'PER');

CREATE TABLE fnd_user (user_id NUMBER(15) PRIMARY KEY, user_name VARCHAR2(100));
INSERT INTO fnd_user VALUES (0, 'SYSADMIN'), (1001, 'OPERATIONS');

CREATE TABLE fnd_responsibility (responsibility_id NUMBER(15), application_id NUMBER(15), responsibility_key VARCHAR2(30),
                                 responsibility_name VARCHAR2(100), start_date DATE, end_date DATE);
CREATE VIEW fnd_responsibility_vl AS SELECT * FROM fnd_responsibility;
INSERT INTO fnd_responsibility VALUES (50001, 800, 'US_SHRMS_MANAGER', 'US Super HRMS Manager', DATE '2000-01-01', NULL);

CREATE TABLE fnd_security_groups (security_group_id NUMBER(15), security_group_name VARCHAR2(80));
CREATE VIEW fnd_security_groups_vl AS SELECT * FROM fnd_security_groups;
INSERT INTO fnd_security_groups VALUES (0, 'Standard');

CREATE TABLE wf_local_roles (name VARCHAR2(320), orig_system VARCHAR2(30), orig_system_id NUMBER(15), security_group_id NUMBER(15));
INSERT INTO wf_local_roles VALUES ('FND_RESP|PER|US_SHRMS_MANAGER|STANDARD', 'FND_RESP', 50001, NULL);

CREATE TABLE fnd_form_functions (function_id NUMBER(15), function_name VARCHAR2(480));
CREATE VIEW fnd_form_functions_vl AS SELECT * FROM fnd_form_functions;
INSERT INTO fnd_form_functions VALUES (3001, 'PER_JOBS');

CREATE TABLE fnd_languages (language_code VARCHAR2(4), nls_language VARCHAR2(30), installed_flag VARCHAR2(1));
INSERT INTO fnd_languages VALUES ('US', 'AMERICAN', 'B'), ('F', 'FRENCH', 'I');

CREATE TABLE fnd_profile_options (profile_option_id NUMBER(15), application_id NUMBER(15), profile_option_name VARCHAR2(80));
INSERT INTO fnd_profile_options VALUES (1, 0, 'ICX_DATE_FORMAT_MASK'), (2, 0, 'ICX_LANGUAGE'), (3, 0, 'ICX_NUMERIC_CHARACTERS'),
    (4, 0, 'APPS_LOOK_AND_FEEL'), (5, 0, 'APPLICATIONS_HOME_PAGE'), (6, 0, 'APPLICATIONS_START_PAGE'), (7, 0, 'FND_BRANDING_SIZE'),
    (8, 800, 'DATETRACK:SESSION_DATE_WARNING'), (9, 0, 'ICX_FORMS_LAUNCHER'), (10, 0, 'ORG_ID'), (11, 0, 'XLA_MO_SECURITY_PROFILE_LEVEL');
CREATE TABLE fnd_profile_option_values (application_id NUMBER(15), profile_option_id NUMBER(15), level_id NUMBER(15), level_value NUMBER(15),
                                        level_value_application_id NUMBER(15), profile_option_value VARCHAR2(240));
INSERT INTO fnd_profile_option_values VALUES (0, 1, 10001, 0, NULL, 'DD-MON-RRRR'), (0, 10, 10003, 50001, 800, '204');

CREATE TABLE fnd_sessions (session_id NUMBER(15), effective_date DATE);

CREATE TABLE hr_all_organization_units (organization_id NUMBER(15) PRIMARY KEY, business_group_id NUMBER(15), name VARCHAR2(240),
                                        date_from DATE, date_to DATE);
INSERT INTO hr_all_organization_units VALUES (202, 202, 'Main Business Group', DATE '2000-01-01', NULL),
    (204, 202, 'Main Operations', DATE '2000-01-01', NULL), (207, 202, 'Main Warehouse', DATE '2000-01-01', NULL);
CREATE TABLE hr_organization_information (organization_id NUMBER(15), org_information_context VARCHAR2(40), org_information1 VARCHAR2(150),
                                          org_information2 VARCHAR2(150));
INSERT INTO hr_organization_information VALUES (202, 'CLASS', 'HR_BG', 'Y'), (204, 'CLASS', 'OPERATING_UNIT', 'Y'), (207, 'CLASS', 'INV', 'Y');
CREATE VIEW hr_operating_units AS
    SELECT o.organization_id, o.business_group_id, o.name, o.date_from, o.date_to, CAST(NULL AS VARCHAR2(1)) usable_flag
    FROM   hr_all_organization_units o, hr_organization_information i
    WHERE  i.organization_id = o.organization_id AND i.org_information_context = 'CLASS'
    AND    i.org_information1 = 'OPERATING_UNIT' AND i.org_information2 = 'Y';
CREATE TABLE mtl_parameters (organization_id NUMBER(15), organization_code VARCHAR2(3));
INSERT INTO mtl_parameters VALUES (207, 'M1');
CREATE TABLE org_access (organization_id NUMBER(15), resp_application_id NUMBER(15), responsibility_id NUMBER(15));
CREATE TABLE per_security_profiles (security_profile_id NUMBER(15), business_group_id NUMBER(15), org_security_mode VARCHAR2(30));
CREATE TABLE per_organization_list (security_profile_id NUMBER(15), organization_id NUMBER(15));

-- Descriptive flexfield PER_JOBS on per_jobs: a global segment (zero-filled to 3), and in context
-- US a segment validated by table (organizations) and a date segment.
CREATE TABLE fnd_descriptive_flexs (application_id NUMBER(15), descriptive_flexfield_name VARCHAR2(40), application_table_name VARCHAR2(30),
                                    table_application_id NUMBER(15), context_column_name VARCHAR2(30), concatenated_segment_delimiter VARCHAR2(1),
                                    context_user_override_flag VARCHAR2(1), context_synchronization_flag VARCHAR2(1),
                                    freeze_flex_definition_flag VARCHAR2(1), form_context_prompt VARCHAR2(45));
CREATE VIEW fnd_descriptive_flexs_vl AS SELECT * FROM fnd_descriptive_flexs;
INSERT INTO fnd_descriptive_flexs VALUES (800, 'PER_JOBS', 'PER_JOBS', 800, 'ATTRIBUTE_CATEGORY', '.', 'Y', 'N', 'Y', 'Context Value');
CREATE TABLE fnd_descr_flex_contexts (application_id NUMBER(15), descriptive_flexfield_name VARCHAR2(40), descriptive_flex_context_code VARCHAR2(30),
                                      descriptive_flex_context_name VARCHAR2(80), enabled_flag VARCHAR2(1));
CREATE VIEW fnd_descr_flex_contexts_vl AS SELECT * FROM fnd_descr_flex_contexts;
INSERT INTO fnd_descr_flex_contexts VALUES (800, 'PER_JOBS', 'Global Data Elements', 'Global Data Elements', 'Y'),
    (800, 'PER_JOBS', 'US', 'United States', 'Y');
CREATE TABLE fnd_descr_flex_column_usages (application_id NUMBER(15), descriptive_flexfield_name VARCHAR2(40), descriptive_flex_context_code VARCHAR2(30),
                                           application_column_name VARCHAR2(30), end_user_column_name VARCHAR2(30), column_seq_num NUMBER(15),
                                           form_left_prompt VARCHAR2(80), flex_value_set_id NUMBER(15), enabled_flag VARCHAR2(1), display_flag VARCHAR2(1));
CREATE VIEW fnd_descr_flex_col_usage_vl AS SELECT * FROM fnd_descr_flex_column_usages;
INSERT INTO fnd_descr_flex_column_usages VALUES (800, 'PER_JOBS', 'Global Data Elements', 'ATTRIBUTE1', 'Grade', 10, 'Grade', 1002, 'Y', 'Y'),
    (800, 'PER_JOBS', 'US', 'ATTRIBUTE2', 'Location', 10, 'Location', 1001, 'Y', 'Y'),
    (800, 'PER_JOBS', 'US', 'ATTRIBUTE3', 'Start', 20, 'Start', 1003, 'Y', 'Y');
CREATE TABLE fnd_flex_value_sets (flex_value_set_id NUMBER(15), flex_value_set_name VARCHAR2(60), validation_type VARCHAR2(1), format_type VARCHAR2(1),
                                  maximum_size NUMBER(15), alphanumeric_allowed_flag VARCHAR2(1), numeric_mode_enabled_flag VARCHAR2(1));
INSERT INTO fnd_flex_value_sets VALUES (1001, 'CSS_ORGANIZATIONS', 'F', 'C', 60, 'Y', 'N'), (1002, 'CSS_GRADE', 'N', 'N', 3, 'N', 'Y'),
    (1003, 'CSS_DATE', 'N', 'X', 11, 'Y', 'N');
CREATE TABLE fnd_flex_validation_tables (flex_value_set_id NUMBER(15), application_table_name VARCHAR2(240), value_column_name VARCHAR2(240),
                                         id_column_name VARCHAR2(240), meaning_column_name VARCHAR2(240), additional_where_clause VARCHAR2(4000));
INSERT INTO fnd_flex_validation_tables VALUES (1001, 'HR_ALL_ORGANIZATION_UNITS', 'NAME', 'ORGANIZATION_ID', NULL, 'WHERE business_group_id = 202 ORDER BY name');
CREATE TABLE fnd_flex_validation_events (flex_value_set_id NUMBER(15), event_code VARCHAR2(1));
CREATE TABLE fnd_flex_values (flex_value_set_id NUMBER(15), flex_value VARCHAR2(150), flex_value_meaning VARCHAR2(150), description VARCHAR2(240),
                              enabled_flag VARCHAR2(1), start_date_active DATE, end_date_active DATE);
CREATE VIEW fnd_flex_values_vl AS SELECT * FROM fnd_flex_values;

-- Key flexfield JOB (structure 101): job family and level.
CREATE TABLE fnd_id_flexs (application_id NUMBER(15), id_flex_code VARCHAR2(4), id_flex_name VARCHAR2(30));
INSERT INTO fnd_id_flexs VALUES (800, 'JOB', 'Job Flexfield');
CREATE TABLE fnd_id_flex_structures (application_id NUMBER(15), id_flex_code VARCHAR2(4), id_flex_num NUMBER(15), id_flex_structure_name VARCHAR2(30),
                                     concatenated_segment_delimiter VARCHAR2(1));
CREATE VIEW fnd_id_flex_structures_vl AS SELECT * FROM fnd_id_flex_structures;
INSERT INTO fnd_id_flex_structures VALUES (800, 'JOB', 101, 'Job Flexfield', '.');
CREATE TABLE fnd_id_flex_segments (application_id NUMBER(15), id_flex_code VARCHAR2(4), id_flex_num NUMBER(15), application_column_name VARCHAR2(30),
                                   segment_num NUMBER(15), form_left_prompt VARCHAR2(80), flex_value_set_id NUMBER(15), enabled_flag VARCHAR2(1),
                                   display_flag VARCHAR2(1));
CREATE VIEW fnd_id_flex_segments_vl AS SELECT * FROM fnd_id_flex_segments;
INSERT INTO fnd_id_flex_segments VALUES (800, 'JOB', 101, 'SEGMENT1', 1, 'Family', NULL, 'Y', 'Y'), (800, 'JOB', 101, 'SEGMENT2', 2, 'Level', NULL, 'Y', 'Y');

-- Jobs, written by HR_JOB_API.CREATE_JOB (OracleProcedures).
CREATE SEQUENCE per_job_definitions_s START WITH 1000;
CREATE SEQUENCE per_jobs_s START WITH 1000;
CREATE TABLE per_job_definitions (job_definition_id NUMBER(15) PRIMARY KEY, id_flex_num NUMBER(15), segment1 VARCHAR2(60), segment2 VARCHAR2(60),
                                  segment3 VARCHAR2(60), segment4 VARCHAR2(60), segment5 VARCHAR2(60));
INSERT INTO per_job_definitions VALUES (1, 101, 'ENG', 'SENIOR', NULL, NULL, NULL);
CREATE TABLE per_jobs (job_id NUMBER(15) PRIMARY KEY, business_group_id NUMBER(15) NOT NULL REFERENCES hr_all_organization_units,
                       job_definition_id NUMBER(15) NOT NULL REFERENCES per_job_definitions, name VARCHAR2(700) NOT NULL, date_from DATE NOT NULL,
                       attribute_category VARCHAR2(30), attribute1 VARCHAR2(150), attribute2 VARCHAR2(150), attribute3 VARCHAR2(150),
                       attribute4 VARCHAR2(150), attribute5 VARCHAR2(150), object_version_number NUMBER(15), created_by NUMBER(15),
                       last_updated_by NUMBER(15), UNIQUE (business_group_id, name));
INSERT INTO per_jobs VALUES (1, 202, 1, 'ENG.SENIOR', DATE '2024-01-05', 'US', '7', '204', '2024/01/05 00:00:00', NULL, NULL, 1, 0, 0);

-- reports and API migration
-- A job of the business group that a user (not a seeded one) created: the jobs report shows it
-- whatever the seeded-data run options say, the SYSADMIN job above only on request.
INSERT INTO per_job_definitions VALUES (2, 101, 'OPS', 'LEAD', NULL, NULL, NULL);
INSERT INTO per_jobs VALUES (2, 202, 2, 'OPS.LEAD', DATE '2024-03-01', 'US', '12', '204', NULL, NULL, NULL, 1, 1001, 1001);
-- web pages and browser migration
-- Users' sign-in passwords for the EBS web stand-in, kept as plain text.
ALTER TABLE fnd_user ADD user_password VARCHAR2(100);
UPDATE fnd_user SET user_password = 'welcome1' WHERE user_name = 'OPERATIONS';
-- The responsibilities a user holds, and the functions of a responsibility's menu.
CREATE TABLE fnd_user_resp_groups (user_id NUMBER(15), responsibility_id NUMBER(15), responsibility_application_id NUMBER(15),
                                   security_group_id NUMBER(15), start_date DATE, end_date DATE);
INSERT INTO fnd_user_resp_groups VALUES (1001, 50001, 800, 0, DATE '2000-01-01', NULL);
ALTER TABLE fnd_responsibility ADD menu_id NUMBER(15);
UPDATE fnd_responsibility SET menu_id = 70001 WHERE responsibility_id = 50001;
CREATE TABLE fnd_menu_entries (menu_id NUMBER(15), entry_sequence NUMBER(15), function_id NUMBER(15), prompt VARCHAR2(60));
INSERT INTO fnd_menu_entries VALUES (70001, 10, 3002, 'Jobs');
-- A function with a web page names its path below /OA_HTML/: the jobs pages with their flexfield.
ALTER TABLE fnd_form_functions ADD web_html_call VARCHAR2(240);
INSERT INTO fnd_form_functions (function_id, function_name, web_html_call) VALUES (3002, 'PER_JOBS_WEB', 'jobs.jsp');
-- OPERATIONS' own date format, which a browser migration sets to DD-MON-RRRR for its run and puts back.
INSERT INTO fnd_profile_option_values VALUES (0, 1, 10004, 1001, NULL, 'DD/MM/RRRR');
-- Forms playback: the Forms function of the Jobs form (a function of type FORM, launched through
-- the .jnlp of the EBS web stand-in), and where the key flexfield JOB keeps its combinations
-- (the Forms runtime of that stand-in writes them when a playback accepts the flexfield).
ALTER TABLE fnd_form_functions ADD COLUMN type VARCHAR2(30);
INSERT INTO fnd_form_functions (function_id, function_name, type) VALUES (3101, 'PER_JOBS_FORM', 'FORM');
ALTER TABLE fnd_id_flexs ADD COLUMN application_table_name VARCHAR2(30);
ALTER TABLE fnd_id_flexs ADD COLUMN unique_id_column_name VARCHAR2(30);
ALTER TABLE fnd_id_flexs ADD COLUMN set_defining_column_name VARCHAR2(30);
UPDATE fnd_id_flexs SET application_table_name = 'PER_JOB_DEFINITIONS', unique_id_column_name = 'JOB_DEFINITION_ID',
    set_defining_column_name = 'ID_FLEX_NUM' WHERE application_id = 800 AND id_flex_code = 'JOB';
INSERT INTO fnd_menu_entries VALUES (70001, 20, 3101, 'Jobs Form');
