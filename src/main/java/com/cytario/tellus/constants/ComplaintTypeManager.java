/*
 * Holds the fixed catalogue of complaint types and hands out subsets of it by record type. One
 * shared instance is created lazily by getComplaintType, and its constructor fills a list through
 * initializeData. complaintType(recordType) then copies the matching entries into a fresh list.
 * Each entry pairs display text with a value, a custom form id and one of the three record-type
 * strings declared in ConstantsSanDiego, so those strings must hold their final contents before
 * the first instance is built. ConstantsSanDiego.initializeCategories is the caller that splits
 * the catalogue into its three categories.
 */
package com.cytario.tellus.constants;

import com.cytario.tellus.datastructures.ComplaintType;

import java.util.ArrayList;

public class ComplaintTypeManager {
    /**
     * Master list kept in insertion order. It is public and mutable, so callers that add or remove
     * entries here change what every later filter call returns.
     */
    public ArrayList<ComplaintType> complaintTypesArrayList;

    /**
     * Cached shared instance. It is null until the first getComplaintType call, then reused for
     * the life of the class.
     */
    private static ComplaintTypeManager complaintTypes;

    /**
     * Builds and fills a separate list each time it runs. Only getComplaintType reuses one
     * instance, so direct construction gives a second, independent catalogue of the same 26
     * entries.
     */
    public ComplaintTypeManager() {
        complaintTypesArrayList = new ArrayList<ComplaintType>();
        initializeData();
    }

    /**
     * Creates the instance on first use and returns the same one afterwards, so every caller sees
     * and shares the same entry objects.
     */
    public static ComplaintTypeManager getComplaintType() {
        if (complaintTypes == null) {
            complaintTypes = new ComplaintTypeManager();
        }
        return  complaintTypes;
    }

    /**
     * Appends 26 entries: 7 blight, 10 housing and 9 zoning, in that order. It never clears the
     * list first, so a second call doubles it to 52 and each filter result then holds every match
     * twice.
     */
    public void initializeData() {

        // A fresh object is made before each block. Reusing one object across adds would put the
        // same reference in the list repeatedly, and the last setters would overwrite every
        // earlier entry.
        ComplaintType complaintType = new ComplaintType();
        complaintType.setText("Weeds");
        complaintType.setValue("WEEDS 8 24 020 D 1");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Trash & Debris");
        complaintType.setValue("TRASH DEBRIS 8 24 020 D 1");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Dead Trees");
        complaintType.setValue("DEAD TREE 8 24 020 D 1");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Graffiti");
        complaintType.setValue("GRAFFITI 8 24 020 D 4");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Unapproved Storage of Vehicles/Trailers");
        complaintType.setValue("VEHICLES TRAILERS 8 24 020 F");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Unapproved Open storage");
        complaintType.setValue("STORAGE DISPLAY 8 24 020 D 10");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Unmaintained Landscaping");
        complaintType.setValue("LANDSCAPING HARDSCAPING 8 24 020 D5");
        complaintType.setCustomFormId("CE_BLIGHT-YARD.3LOT");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Blight);
        complaintTypesArrayList.add(complaintType);

        // Housing entries start here. Most use one custom form id, but No Heat and No Hot Water
        // below use a different one, so the form id cannot be inferred from the record type.
        complaintType = new ComplaintType();
        complaintType.setText("Broken Windows");
        complaintType.setValue("WINDOWS 15.08.240");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Damaged or Deteriorated Siding");
        complaintType.setValue("SIDING 15.08.250.B");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Missing or Damaged Roof Covering");
        complaintType.setValue("ROOF COVERING 15.08.250.B");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Work without Permit");
        complaintType.setValue("WORK W/O PERMITS 15.04.030");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("No Heat");
        complaintType.setValue("HEATING 15.08.260.A");
        complaintType.setCustomFormId("CE_BLIGHT-UTILITIES.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("No Hot Water");
        complaintType.setValue("FIXTURES/WTR HEATER 15.08.230.D");
        complaintType.setCustomFormId("CE_BLIGHT-UTILITIES.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Electrical Defects");
        complaintType.setValue("LIGHT 15.08.220.D");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Plumbing Defects");
        complaintType.setValue("");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Vacant/ Unsecured property or Lot");
        complaintType.setValue("");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        // The text and value here match the zoning Other entry further down, and only the record
        // type and form id tell them apart. Lookups must therefore filter by record type before
        // matching on text.
        complaintType = new ComplaintType();
        complaintType.setText("Other");
        complaintType.setValue("OTHER");
        complaintType.setCustomFormId("CE_BLIGHT-BULDING.cEXTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Housing);
        complaintTypesArrayList.add(complaintType);

        // Zoning entries begin here, and all nine share one custom form id.
        complaintType = new ComplaintType();
        complaintType.setText("Recycling");
        complaintType.setValue("RECYCLING");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Auto Repair");
        complaintType.setValue("AUTO REPAIR");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Food Prep/Sales");
        complaintType.setValue("FOOD PREP/SALES");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Fowl/Animals");
        complaintType.setValue("FOWL/ANIMALS");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Urban Farming");
        complaintType.setValue("URBAN FARMING");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Home Occupation");
        complaintType.setValue("HOME OCCUPATION");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Retail Display");
        complaintType.setValue("RETAIL DISPLAY");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Fencing/Barbed/Razor Wire");
        complaintType.setValue("FENCING/BARBED WIRE");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

        complaintType = new ComplaintType();
        complaintType.setText("Other");
        complaintType.setValue("OTHER");
        complaintType.setCustomFormId("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR");
        complaintType.setRecordType(ConstantsSanDiego.Record_Type_Zoning);
        complaintTypesArrayList.add(complaintType);

    }


    /**
     * Walks the master list once and keeps each entry whose getRecordType() value equals the
     * argument, preserving insertion order. For example, passing Record_Type_Housing returns 10
     * entries, starting with Broken Windows and ending with Other. The returned list is new, so
     * adding to it leaves the catalogue unchanged. It holds the same entry objects, though, so
     * setters called on them change the shared catalogue. An argument matching nothing yields an
     * empty list, not null.
     */
    public ArrayList<ComplaintType> complaintType(String recordType) {
        ArrayList<ComplaintType> tempComplaintTypes = new ArrayList<ComplaintType>();

        for (ComplaintType complaintType : complaintTypesArrayList) {
            if(complaintType.getRecordType().equals(recordType)) {
                tempComplaintTypes.add(complaintType);
            }
        }
        return  tempComplaintTypes;
    }

    /**
     * Counts every stored entry across all record types: 26 after the single initializeData run
     * the constructor makes.
     */
    public  int getSize() {
        return complaintTypesArrayList.size();
    }

}
