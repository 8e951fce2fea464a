/*
 * Holds app-wide constants and static lookup tables that are built on demand rather than at class
 * load. initializeAll fills the category list and the state, street-direction and street-type
 * arrays, which stay null until it or the matching initializer runs. The three categories are
 * built from ComplaintTypeManager's shared catalogue, filtered by the record-type strings declared
 * here; that catalogue also uses these strings to tag its entries. The short-name and full-name
 * arrays are parallel, so mapping an abbreviation to its full name relies on both sharing the same
 * index order.
 */
package com.cytario.tellus.constants;

import com.cytario.tellus.datastructures.Category;

import java.util.ArrayList;

public class ConstantsSanDiego {

    /**
     * Category titles. initializeCategories gives one to each of the three categories it builds.
     */
    public static final String TITLE_EXTERIOR = "Exterior Blight";
    public static final String TITLE_INTERIOR = "Housing/Facility";
    public static final String TITLE_ZONING = "Zoning";

    /**
     * Starts empty at class load and is replaced, not cleared, by initializeCategories, so a
     * reference taken earlier keeps pointing at the old list.
     */
    public static ArrayList<Category> arrayListCategory = new ArrayList<Category>();

    /**
     * These arrays stay null until their initializer runs, so indexing one before initializeAll
     * throws NullPointerException.
     */
    public static String[] arrayStates;
    public static String[] arrayStreetDirections;
    public static String[] arrayStreetDirectionsFullName;
    public static String[] arrayStreetType;
    public static String[] arrayStreetTypeFullName;

    /************************* RSS Feed ****************************/
    public static String URL_RSS_NEWS_FEED = "http://www.newscenter.example/news/rss";
    public static int TASK_RSS_NEWS_FEED = 1;

    /************************* Activity Task ****************************/
    public static String ENTITY_STATE_ADDED = "Added";
    public static int TASK_SUBMIT_REPORT = 1;
    public static int TASK_VIDEO_RESAMPLE = 13;

    /************************* Fragment Tags ****************************/
    public static String TAG_FRAGMENT_MORE = "More";
    public static String TAG_FRAGMENT_REPORT = "Report";
    public static String TAG_FRAGMENT_MYREPORTS = "My Reports";

    /************************* Request codes ****************************/
    public static int ACTIVITY_MENU = 0;
    public static int ACTIVITY_HOME = 1;
    public static int ACTIVITY_SELECTCOMPLAINT = 2;
    public static int ACTIVITY_COMPLAINT_DETAILS = 3;
    public static int ACTIVITY_CAMERA = 4;
    public static int ACTIVITY_CONTACTDETAIL_COMPLAINANT = 5;
    public static int ACTIVITY_CONTACTDETAIL_TENANT = 6;
    public static int ACTIVITY_CONTACTDETAIL_BUSINESSOWNER = 7;
    public static int ACTIVITY_SEARCHBYADDRESSPARCEL = 8;
    public static int ACTIVITY_LOCATION_DETAILS = 9;
    public static int ACTIVITY_NEWS = 10;
    public static int ACTIVITY_CONTACT = 11;
    public static int ACTIVITY_REPORTS = 31;
    public static int ACTIVITY_CREATE_REPORT = 32;
    public static int ACTIVITY_SEARCHED_ADDRESS = 12;
    public static int ACTIVITY_SEARCHED_REPORTS = 13;
    public static int ACTIVITY_LOCATION_SERVICES = 10;

    /************************* RECORD TYPE ****************************/
    public static String Record_Type_Blight = "Enforcement-Private.cProperty-Facility.cComplaint-Blight";
    public static String Record_Type_Housing = "Enforcement-Private.cProperty-Facility.cComplaint-Housing";
    public static String Record_Type_Zoning = "Enforcement-Private.cProperty-Facility.cComplaint-Zoning";

    /**
     * Categories come first here, which builds the complaint catalogue if it does not exist yet.
     * The remaining tables depend neither on each other nor on the categories, so their order does
     * not matter.
     */
    public static void initializeAll(){
        initializeCategories();
        initializeStates();
        initializeStreetDirections();
        initializeStreetDirectionsFullName();
        initializeStreetTypes();
        initializeStreetTypesFullName();
    }

    /**
     * Abbreviations in the same index order as initializeStreetTypesFullName, so index 16 gives WY
     * here and WAY there. Adding a type means inserting it at the same position in both methods
     * and raising both array sizes of 17.
     */
    public static void initializeStreetTypes(){
        arrayStreetType = new String[17];
        arrayStreetType[0] = "AVE";
        arrayStreetType[1] = "BLVD";
        arrayStreetType[2] = "CIR";
        arrayStreetType[3] = "CT";
        arrayStreetType[4] = "DR";
        arrayStreetType[5] = "HWY";
        arrayStreetType[6] = "LN";
        arrayStreetType[7] = "PKWY";
        arrayStreetType[8] = "PL";
        arrayStreetType[9] = "PLZ";
        arrayStreetType[10] = "RD";
        arrayStreetType[11] = "SQ";
        arrayStreetType[12] = "ST";
        arrayStreetType[13] = "TER";
        arrayStreetType[14] = "TPKE";
        arrayStreetType[15] = "TRL";
        arrayStreetType[16] = "WY";
    }

    public static void initializeStreetTypesFullName(){
        arrayStreetTypeFullName = new String[17];
        arrayStreetTypeFullName[0] = "AVENUE";
        arrayStreetTypeFullName[1] = "BOULEVARD";
        arrayStreetTypeFullName[2] = "CIRCLE";
        arrayStreetTypeFullName[3] = "COURT";
        arrayStreetTypeFullName[4] = "DRIVE";
        arrayStreetTypeFullName[5] = "HIGHWAY";
        arrayStreetTypeFullName[6] = "LANE";
        arrayStreetTypeFullName[7] = "PARKWAY";
        arrayStreetTypeFullName[8] = "PLACE";
        arrayStreetTypeFullName[9] = "PLAZA";
        arrayStreetTypeFullName[10] = "ROAD";
        arrayStreetTypeFullName[11] = "SQUARE";
        arrayStreetTypeFullName[12] = "STREET";
        arrayStreetTypeFullName[13] = "TERRACE";
        arrayStreetTypeFullName[14] = "TURNPIKE";
        arrayStreetTypeFullName[15] = "TRAIL";
        arrayStreetTypeFullName[16] = "WAY";
    }

    /**
     * Abbreviations parallel to initializeStreetDirectionsFullName; for example, index 2 maps NE
     * to North East. Both arrays have 8 slots and must change together.
     */
    public static void initializeStreetDirections(){
        arrayStreetDirections = new String[8];
        arrayStreetDirections[0] = "E";
        arrayStreetDirections[1] = "N";
        arrayStreetDirections[2] = "NE";
        arrayStreetDirections[3] = "NW";
        arrayStreetDirections[4] = "S";
        arrayStreetDirections[5] = "SE";
        arrayStreetDirections[6] = "SW";
        arrayStreetDirections[7] = "W";
    }

    public static void initializeStreetDirectionsFullName(){
        arrayStreetDirectionsFullName = new String[8];
        arrayStreetDirectionsFullName[0] = "East";
        arrayStreetDirectionsFullName[1] = "North";
        arrayStreetDirectionsFullName[2] = "North East";
        arrayStreetDirectionsFullName[3] = "North West";
        arrayStreetDirectionsFullName[4] = "South";
        arrayStreetDirectionsFullName[5] = "South East";
        arrayStreetDirectionsFullName[6] = "South West";
        arrayStreetDirectionsFullName[7] = "West";
    }

    /**
     * Two-letter codes for the 50 states in a fixed order. Every one of the 50 slots is assigned,
     * so no entry is left null.
     */
    public static void initializeStates(){
        arrayStates = new String[50];
        arrayStates[0] = "AL";
        arrayStates[1] = "AK";
        arrayStates[2] = "AZ";
        arrayStates[3] = "AR";
        arrayStates[4] = "CA";
        arrayStates[5] = "CO";
        arrayStates[6] = "CT";
        arrayStates[7] = "DE";
        arrayStates[8] = "FL";
        arrayStates[9] = "GA";
        arrayStates[10] = "HI";
        arrayStates[11] = "ID";
        arrayStates[12] = "IL";
        arrayStates[13] = "IN";
        arrayStates[14] = "IA";
        arrayStates[15] = "KS";
        arrayStates[16] = "KY";
        arrayStates[17] = "LA";
        arrayStates[18] = "ME";
        arrayStates[19] = "MD";
        arrayStates[20] = "MA";
        arrayStates[21] = "MI";
        arrayStates[22] = "MN";
        arrayStates[23] = "MS";
        arrayStates[24] = "MO";
        arrayStates[25] = "MT";
        arrayStates[26] = "NE";
        arrayStates[27] = "NV";
        arrayStates[28] = "NH";
        arrayStates[29] = "NJ";
        arrayStates[30] = "NM";
        arrayStates[31] = "NY";
        arrayStates[32] = "NC";
        arrayStates[33] = "ND";
        arrayStates[34] = "OH";
        arrayStates[35] = "OK";
        arrayStates[36] = "OR";
        arrayStates[37] = "PA";
        arrayStates[38] = "RI";
        arrayStates[39] = "SC";
        arrayStates[40] = "SD";
        arrayStates[41] = "TN";
        arrayStates[42] = "TX";
        arrayStates[43] = "UT";
        arrayStates[44] = "VT";
        arrayStates[45] = "VA";
        arrayStates[46] = "WA";
        arrayStates[47] = "WV";
        arrayStates[48] = "WI";
        arrayStates[49] = "WY";
    }

    /**
     * Builds exactly three categories in Exterior, Housing, Zoning order, each listing the
     * complaint types whose record type matches its constant. With the catalogue as
     * ComplaintTypeManager fills it, this yields 7, 10 and 9 types. Each call makes a new list, so
     * calling it twice does not duplicate categories, although the filtered lists share entry
     * objects with the catalogue.
     */
    public static void initializeCategories(){
        arrayListCategory = new ArrayList<Category>();

        Category category;
        category = new Category();
        category.setImageName("tellus_icon_exteriorblight");
        category.setTitle(TITLE_EXTERIOR);
        category.setSubTitle("Mattresses, trash, debris, furniture, appliances recyclables, hazardous weeds, graffiti; garbage can stored in public view etc.");
        // getComplaintType returns the shared catalogue, so all three calls here read one instance
        // rather than constructing three.
        category.setArrayListReportTypes(ComplaintTypeManager.getComplaintType().complaintType(ConstantsSanDiego.Record_Type_Blight));
        arrayListCategory.add(category);

        category = new Category();
        category.setImageName("tellus_icon_interirorhousing");
        category.setTitle(TITLE_INTERIOR);
        category.setSubTitle("Structural, plumbing, electrical, mechanical, etc. including construction or change of occupancy without permits.");
        category.setArrayListReportTypes(ComplaintTypeManager.getComplaintType().complaintType(ConstantsSanDiego.Record_Type_Housing));
        arrayListCategory.add(category);

        category = new Category();
        category.setImageName("tellus_icon_zoningcomplaints");
        category.setTitle(TITLE_ZONING);
        category.setSubTitle("Unpermitted business in residential neighborhoods, illegal signs.");
        category.setArrayListReportTypes(ComplaintTypeManager.getComplaintType().complaintType(ConstantsSanDiego.Record_Type_Zoning));
        arrayListCategory.add(category);

    }


}
