/*
 * Static values shared by the activities and CommunicationModule: two configurable base addresses,
 * fixed credentials and agency settings, path templates, option codes, date formats and integer
 * ids. The two base addresses are the only non-final fields; they are read from system properties
 * when the class loads, with the built-in value as default. Several names share one path, such as
 * the three inspection search paths, so any one of them can be edited without touching the others.
 */
package com.cytario.ir.activities;

import java.text.SimpleDateFormat;

/**
 * Backend base, paths, credentials, task ids and request codes of the Inspection Request part.
 * Every request is URL + a path below; the relative paths of batch items are used without URL.
 * Placeholders are replaced by the callers: "_____" (5) or "____" (4) with a record or inspection
 * id, OFFSET/LIMIT/LANG, LICENSENUMBER/BUSINESSNAME and {id}.
 */
public class IRConstants {

    // Backend base, without a trailing slash; set by the system property cytario.backend.url.
    public static String URL = System.getProperty("cytario.backend.url", "https://apis.accela.com");

    // Inspection-scheduling script, passed as the url of submitAvailableDatesSuhailAPI/getCalendarDates.
    public static String URL_SCHEDULE = System.getProperty("cytario.schedule.url", "https://apps.cytario.com/oakland/schedule");

    // milliseconds
    public static final int TIMEOUT_VALUE = 30000;

    // Agency and citizen app credentials
    public static final String ACCELA_AGENCY_APPID = "ACCELA_AGENCY_APPID_PLACEHOLDER";
    /**
     * The secret that goes with an app id when a token is requested. As a compile-time constant it
     * is inlined into callers, so changing it needs a rebuild.
     */
    public static final String ACCELA_AGENCY_APPSECRET = "ACCELA_AGENCY_APPSECRET_PLACEHOLDER";
    public static final String ACCELA_CIVIC_APPID = "ACCELA_CIVIC_APPID_PLACEHOLDER";
    public static final String ACCELA_CIVIC_APPSECRET = "ACCELA_CIVIC_APPSECRET_PLACEHOLDER";
    /**
     * Environment and agency name for the login; the scope string below lists the scopes asked
     * for, separated by spaces.
     */
    public static final String ACCELA_ENVIRONMENT = "PROD";
    public static final String ACCELA_GRANT_USERNAME = "ACCELA_GRANT_USERNAME_PLACEHOLDER";
    public static final String ACCELA_GRANT_PASSWORD = "ACCELA_GRANT_PASSWORD_PLACEHOLDER";
    /**
     * The password grant: the token is requested with the grant user name and password above.
     */
    public static final String ACCELA_GRANT_TYPE = "password";
    public static final String ACCELA_SCOPE = "records inspections settings professionals addresses parcels batch_request";
    public static final String ACCELA_AGENCY_NAME = "OAKLAND";

    // Paths
    public static final String URL_LOGIN_AGENCY = "/oauth2/token";
    public static final String URL_BATCH = "/v4/batch";
    /**
     * Five underscores. Replacing "____" here with an id X would give "X_", so each path must be
     * filled with its own placeholder.
     */
    public static final String URL_CONDITIONS_RECORDS = "/v4/records/_____/conditions";
    public static final String URL_CONDITIONS_PARCELS = "/v4/parcels/_____/conditions";
    public static final String URL_CONDITIONS_ADDRESSES = "/v4/addresses/_____/conditions";
    public static final String URL_RECORD_DETAIL = "/v4/records/____?expand=addresses,professionals";
    public static final String URL_GET_INSPECTION = "/v4/inspections/{id}";
    /**
     * OFFSET, LIMIT and LANG are literal words replaced as text; any one left in place goes to the
     * server as it stands.
     */
    public static final String URL_SEARCH_RECORDS = "/v4/search/records?offset=OFFSET&limit=LIMIT&expand=addresses,parcels,professionals,customForms&lang=LANG";
    public static final String URL_PROFESSIONALS_V4 = "/v4/professionals?licenseNumber=LICENSENUMBER&businessName=BUSINESSNAME";
    public static final String URL_PROFESSIONALS = "/v4/records/_____/professionals";
    public static final String URL_GET_RELATEDRECORD_CHILD = "/v4/records/____/related?relationship=child";
    public static final String URL_INSPECTIONS_V4 = "/v4/search/inspections";
    public static final String URL_INSPECTIONS_V4_HISTORY = "/v4/search/inspections";
    public static final String URL_SEARCH_INSPECTION = "/v4/search/inspections";
    public static final String URL_INSPECTION_TYPES = "/v4/records/____/inspectionTypes";
    public static final String URL_ADDITIONALINFORECORD = "/v4/records/____/additional";
    public static final String URL_GETALL_INSPECTORS = "/v4/inspectors";
    /**
     * Ends with a slash and has no id placeholder, unlike URL_UPDATE_INSPECTION_INFO.
     */
    public static final String URL_SUBMIT_PERMIT_INSPECTION_V4 = "/v4/inspections/";
    public static final String URL_UPDATE_INSPECTION_INFO = "/v4/inspections/_____";
    public static final String URL_CANCEL_SCHEDULE = "/v4/inspections/";
    public static final String URL_SETTINGS_DEPARTMENTS = "/v4/settings/departments";
    public static final String INSPECTIONS = "/v4/settings/inspections/types";

    // apiType of CommunicationModule.submitAvailableDatesSuhailAPI
    public static final int SUHAIL_API_MULTIPLE_DATE = 1;
    public static final int SUHAIL_API_SINGLE_DATE = 2;

    // caseType of CommunicationModule.getAllDepartments
    public static final String CASE_1 = "case1";
    public static final String CASE_2 = "case2";
    public static final String CASE_3 = "case3";

    /**
     * Fixed text for a reply that could not be read.
     */
    public static final String strErrorParse = "The server reply could not be read. Please try again.";

    /**
     * These use the default locale, so the names from dateFormat_MMM follow the device language.
     */
    public static final SimpleDateFormat dateFormat_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dateFormat_dd = new SimpleDateFormat("dd");
    public static final SimpleDateFormat dateFormat_MMM = new SimpleDateFormat("MMM");
    public static final SimpleDateFormat dateFormat_yyyy = new SimpleDateFormat("yyyy");

    // Task ids (onTaskComplete), all distinct
    public static final int TASK_LOGIN = 101;
    public static final int TASK_LOGIN_CANCEL_INSP = 102;
    public static final int TASK_LOGIN_GROUP_CODE = 103;
    public static final int TASK_REGISTRATION_LOGIN = 104;
    public static final int TASK_ADDRESS_VERIFICATION = 105;
    public static final int TASK_BUSINESSNAME_LICENSE_VERIFICATION = 106;
    public static final int TASK_PERMIT_RECORD = 107;
    public static final int TASK_PERMIT_CONDITIONS = 108;
    public static final int TASK_RELATED_PERMIT_RECORD_IDS = 109;
    public static final int TASK_RELATED_RECORD_DETAIL_BATCH = 110;
    public static final int TASK_INSPECTION = 111;
    public static final int TASK_LOAD_ALL_INSPECTIONS = 112;

    // Activity request codes, all distinct
    public static final int ACTIVITY_HOME = 1;
    public static final int ACTIVITY_CATEGORY = 2;
    public static final int ACTIVITY_VALIDATE = 3;
    public static final int ACTIVITY_INSPECTION_HISTORY = 4;
    public static final int ACTIVITY_SELECT_DATE = 5;
    public static final int ACTIVITY_UPDATE_INSPECTION_DETAIL = 6;
}
