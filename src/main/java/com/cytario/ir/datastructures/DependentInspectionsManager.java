/*
 * Holds a hand-built table of final inspections and the inspections each one depends on, and
 * reports which of those finals appear among a given set of categories. initialize fills
 * listDependentInspections with fixed entries. isDependencyCheckRequired then matches each
 * category's display name against an entry's code and upper-cased name, filtered by occupancy
 * group and by excluded project types. The constructor leaves the table empty, so initialize must
 * run before a lookup, or every lookup returns an empty list.
 */
package com.cytario.ir.datastructures;

import java.util.ArrayList;

public class DependentInspectionsManager {

    /**
     * Holds only the top-level entries. In the table built by initialize, each one has
     * inseptionType set to "", "res" or "com" and its own list of required groups. The field is
     * public, so outside code can add or change entries.
     */
    public ArrayList<DependentInspection> listDependentInspections;

    public DependentInspectionsManager(){
        listDependentInspections = new ArrayList<DependentInspection>();
    }

    /**
     * Returns the entry each category matches, in category order, with at most one entry per
     * category. A category with no match adds nothing, and a category that appears twice adds its
     * entry twice. occupancyGrp picks between entries typed res or com, and projectType is checked
     * against an entry's excluded project types.
     */
    public ArrayList<DependentInspection> isDependencyCheckRequired(CategoryManager availableCats, String occupancyGrp, String projectType){

        // A new list is built on every call, so the result is never null and is empty when nothing
        // matches.
        ArrayList<DependentInspection> dependentInspections = new ArrayList<DependentInspection>();

        // The outer loop runs over categories and the inner loop over entries. The break below
        // leaves only the inner loop, so the search moves on to the next category.
        for(Category obj1 : availableCats.getCategoryList()){
            for(DependentInspection obj : listDependentInspections){

                boolean excludedFound = false;
                // The exclusion test runs only for entries with a non-empty exclusion list, and it
                // also requires a name match, so an exclusion only affects the category that names
                // that entry. Example: with projectType "432" and a category named "224
                // SEWER/FINAL", the Sewer/Final entry has "432" in its list, so that category gets
                // no Sewer/Final result.
                if(obj.getExcludedInspectionType()!= null && obj.getExcludedInspectionType().size()>0){
                    // The key is the code, one space, then the name, all in upper case. For
                    // example, 808 with "Roof Final" gives "808 ROOF FINAL". The category's
                    // display name is not upper-cased, so it must already be in that exact form to
                    // match.
                    String inspectionName = obj.inspectionCode + " " +  obj.getInspectionName();
                    inspectionName = inspectionName.toUpperCase();
                    String catName = obj1.getDisplayName();
                    if(catName.equals(inspectionName)){
                        for(String m2: obj.getExcludedInspectionType()){
                            // The project type is compared exactly and case-sensitively. A null
                            // projectType never equals a listed string.
                            if(m2.equals(projectType)){
                                excludedFound = true;
                                break;
                            }
                        }
                    }
                }

                if(excludedFound){
                    // This skips only the current entry. No other entry shares the Sewer/Final or
                    // WATER SERVICE key, so an excluded category ends with no match.
                    continue;
                }

                // An empty inseptionType matches any occupancy group; any other value must equal
                // occupancyGrp exactly. Example for "720 EVSE FINAL": with "com", the res entry,
                // which comes first, fails here and the com entry matches. With "res", the res
                // entry is added and the break stops the search before the com entry.
                if(obj.getInseptionType().equals("") || obj.getInseptionType().equals(occupancyGrp)){
                    String inspectionName = obj.inspectionCode + " " +  obj.getInspectionName();
                    inspectionName = inspectionName.toUpperCase();
                    String catName = obj1.getDisplayName();
                    if(catName.equals(inspectionName)){
                        dependentInspections.add(obj);
                        // Stopping at the first match means entries that share a key, such as EVSE
                        // FINAL and Pool/Spa Final, add only one object per category.
                        break;
                    }

                }
            }
        }

        // The list holds the table's own entry objects, so changes made through the result also
        // change the table.
        return dependentInspections;

    }

    /**
     * Appends the fixed entries in order. A second call appends another copy of every entry. The
     * order matters to the lookup, because it takes the first match, which decides which of a
     * res/com pair is tried first. Each required inspection is given only a name and code; its
     * inseptionType stays null. The lookup only reads top-level entries, so that null is never
     * tested.
     */
    public void initialize()
    {
        try {
            DependentInspection obj1 = new DependentInspection();
            obj1.setInspectionName("Roof Final");
            obj1.setInspectionCode(808);
            // An empty type makes Roof Final apply to both res and com occupancy groups.
            obj1.inseptionType = "";
            // Each entry needs its own outer list before groups are added to it, because the field
            // starts as null.
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            //first case for roof final
            DependentInspection obj2 = new DependentInspection();
            obj2.setInspectionName("Tear Off");
            obj2.setInspectionCode(802);

            ArrayList<DependentInspection> listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            // listDep is pointed at a new list before each group, so no two groups share one list.
            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("Roof Nail");
            obj2.setInspectionCode(803);
            listDep.add(obj2);


            obj1.arrayRequiredInspections.add(listDep);

            // This third group is the only Roof Final group with two inspections: In Progress
            // (805) and C and D Final (973).
            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("In Progress");
            obj2.setInspectionCode(805);
            listDep.add(obj2);

            obj2 = new DependentInspection();
            obj2.setInspectionName("C and D Final");
            obj2.setInspectionCode(973);
            // Only the C and D Final items get a valuation cost of 25000. Every other inspection
            // keeps 0.
            obj2.setLeastValuationCost(25000);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //case for pool demolition final
            obj1 = new DependentInspection();
            obj1.setInspectionName("Pool/Spa Demolition Final");
            obj1.setInspectionCode(902);
            obj1.inseptionType = "";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("Pre-Pool Demo");
            obj2.setInspectionCode(901);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            // Pool/Spa Demolition Final ends with groups [901] and [973]. This 973 item sets no
            // valuation cost, so it stays 0, unlike the Roof Final one.
            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("C and D Final");
            obj2.setInspectionCode(973);
            listDep.add(obj2);
            obj1.arrayRequiredInspections.add(listDep);


            listDependentInspections.add(obj1);


            //case for ac units final
            obj1 = new DependentInspection();
            obj1.setInspectionName("A/C Units/Final");
            obj1.setInspectionCode(605);
            // A "com" type means this entry is found only when occupancyGrp is exactly "com".
            obj1.inseptionType = "com";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("HVAC Curb");
            obj2.setInspectionCode(613);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //case for furnace final
            obj1 = new DependentInspection();
            // Furnace mirrors the A/C entry: commercial only, with one group [613] that holds its
            // own HVAC Curb object.
            obj1.setInspectionName("FURNACE/FINAL");
            obj1.setInspectionCode(609);
            obj1.inseptionType = "com";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("HVAC Curb");
            obj2.setInspectionCode(613);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //case for solar water final
            obj1 = new DependentInspection();
            obj1.setInspectionName("SOLAR WATER FINAL");
            obj1.setInspectionCode(706);
            // Solar water final applies to any occupancy group and has one group, [704].
            obj1.inseptionType = "";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("SOLAR WATER ATTACHMENT");
            obj2.setInspectionCode(704);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //PHOTOVOLTAIC FINAL
            obj1 = new DependentInspection();
            obj1.setInspectionName("PHOTOVOLTAIC FINAL");
            obj1.setInspectionCode(703);
            // Photovoltaic final is commercial only, with groups [701] and [407, 246, 702].
            obj1.inseptionType = "com";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("PHOTOVOLTAIC ATTACHMENT");
            obj2.setInspectionCode(701);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("GROUNDING / BONDING / UFER");
            obj2.setInspectionCode(407);
            listDep.add(obj2);
            obj2 = new DependentInspection();
            obj2.setInspectionName("ELECTRICAL TORQUE INSP");
            obj2.setInspectionCode(246);
            listDep.add(obj2);
            obj2 = new DependentInspection();
            obj2.setInspectionName("PHOTOVOLTAIC ROUGH WIRING");
            obj2.setInspectionCode(702);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //EVSE FINAL
            obj1 = new DependentInspection();
            obj1.setInspectionName("EVSE FINAL");
            obj1.setInspectionCode(720);
            // The residential EVSE FINAL entry comes before the commercial one with the same code
            // and name, and has one group, [246].
            obj1.inseptionType = "res";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("ELECTRICAL TORQUE INSP");
            obj2.setInspectionCode(246);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //EVSE FINAL Commercial
            obj1 = new DependentInspection();
            obj1.setInspectionName("EVSE FINAL");
            obj1.setInspectionCode(720);
            // The commercial EVSE FINAL entry has groups [1001], [401] and [246, 407]. It is found
            // only when occupancyGrp is "com", because the res entry fails the type test.
            obj1.inseptionType = "com";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("Pre-Comments Access");
            obj2.setInspectionCode(1001);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            obj2 = new DependentInspection();
            obj2.setInspectionName("UNDERGROUND CONDUIT");
            obj2.setInspectionCode(401);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("ELECTRICAL TORQUE INSP");
            obj2.setInspectionCode(246);
            listDep.add(obj2);
            obj2 = new DependentInspection();
            obj2.setInspectionName("GROUNDING / BONDING / UFER");
            obj2.setInspectionCode(407);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //case for pool final
            obj1 = new DependentInspection();
            obj1.setInspectionName("Pool/Spa Final");
            obj1.setInspectionCode(906);
            obj1.inseptionType = "res";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            //first array list - pre gunite
            DependentInspection obj3 = new DependentInspection();
            obj3.setInspectionName("Pre-Gunite");
            obj3.setInspectionCode(903);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            // listDep1 is just a second variable for the Pre-Deck group's own new list; it is not
            // read after this entry.
            ArrayList<DependentInspection> listDep1;
            //2nd array list - pre deck
            obj3 = new DependentInspection();
            obj3.setInspectionName("Pre-Deck");
            obj3.setInspectionCode(904);
            listDep1 = new ArrayList<DependentInspection>();
            listDep1.add(obj3);

            obj1.arrayRequiredInspections.add(listDep1);


            //3rd array list
            listDep = new ArrayList<DependentInspection>();

            obj3 = new DependentInspection();
            obj3.setInspectionName("PRE-PLASTER");
            obj3.setInspectionCode(905);
            listDep.add(obj3);

            obj3 = new DependentInspection();
            obj3.setInspectionName("GAS TEST/GREEN TAG/FINAL");
            obj3.setInspectionCode(222);
            listDep.add(obj3);

            obj3 = new DependentInspection();
            obj3.setInspectionName("ELECTRICAL TORQUE INSP");
            obj3.setInspectionCode(246);
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            //4th array list
            //case c&d

            obj3 = new DependentInspection();
            obj3.setInspectionName("C and D Final");
            obj3.setInspectionCode(973);
            obj3.setLeastValuationCost(25000);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            // The residential Pool/Spa Final ends with four groups: [903], [904], [905, 222, 246]
            // and [973 at 25000].
            listDependentInspections.add(obj1);

            //case for pool final Commercial
            obj1 = new DependentInspection();
            obj1.setInspectionName("Pool/Spa Final");
            obj1.setInspectionCode(906);
            // The commercial Pool/Spa Final has five groups: [1001], [903], [300, 904], [905, 222,
            // 246] and [973 at 25000]. Some names differ in case from the residential ones, but
            // only a top-level name feeds the lookup key.
            obj1.inseptionType = "com";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj3 = new DependentInspection();
            obj3.setInspectionName("Pre-Comments Access");
            obj3.setInspectionCode(1001);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            obj3 = new DependentInspection();
            obj3.setInspectionName("Pre-Gunite");
            obj3.setInspectionCode(903);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            listDep = new ArrayList<DependentInspection>();

            obj3 = new DependentInspection();
            obj3.setInspectionName("Accessibility Roughs or Consults");
            obj3.setInspectionCode(300);
            listDep.add(obj3);

            obj3 = new DependentInspection();
            obj3.setInspectionName("Pre-Deck");
            obj3.setInspectionCode(904);
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            listDep = new ArrayList<DependentInspection>();

            obj3 = new DependentInspection();
            obj3.setInspectionName("Pre-Plaster");
            obj3.setInspectionCode(905);
            listDep.add(obj3);

            obj3 = new DependentInspection();
            obj3.setInspectionName("Gas Test/Green Tag/Final");
            obj3.setInspectionCode(222);
            listDep.add(obj3);

            obj3 = new DependentInspection();
            obj3.setInspectionName("ELECTRICAL TORQUE INSP");
            obj3.setInspectionCode(246);
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            //last case c&d
            obj3 = new DependentInspection();
            obj3.setInspectionName("C and D Final");
            obj3.setInspectionCode(973);
            obj3.setLeastValuationCost(25000);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj3);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //case for Green Building final
            obj1 = new DependentInspection();
            obj1.setInspectionName("GREEN BUILDING FINAL");
            obj1.setInspectionCode(153);
            // Green building final applies to any occupancy group and has one group, [152].
            obj1.inseptionType = "";
            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            obj2 = new DependentInspection();
            obj2.setInspectionName("GREEN BUILDING INCREMENTAL VERIFICATION");
            obj2.setInspectionCode(152);
            listDep = new ArrayList<DependentInspection>();
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

            //case for Sewer Final
            obj1 = new DependentInspection();
            obj1.setInspectionName("Sewer/Final");
            obj1.setInspectionCode(224);
            obj1.inseptionType = "";

            // Project types "432" and "435" are compared against projectType. Either one stops
            // Sewer/Final from being reported.
            obj1.excludedInspectionType = new ArrayList<String>();
            obj1.excludedInspectionType.add("432");
            obj1.excludedInspectionType.add("435");

            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("Trenchless Sewer");
            obj2.setInspectionCode(508);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("UnderGround / UnderSlab");
            obj2.setInspectionCode(501);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            // Sewer/Final ends with two groups: [508] and [501].
            listDependentInspections.add(obj1);

            //case for water service Final
            obj1 = new DependentInspection();
            obj1.setInspectionName("WATER SERVICE");
            obj1.setInspectionCode(225);
            obj1.inseptionType = "";

            // WATER SERVICE uses the same two exclusions as Sewer/Final and has one group, [501].
            // It is the last entry added.
            obj1.excludedInspectionType = new ArrayList<String>();
            obj1.excludedInspectionType.add("432");
            obj1.excludedInspectionType.add("435");

            obj1.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            listDep = new ArrayList<DependentInspection>();
            obj2 = new DependentInspection();
            obj2.setInspectionName("UnderGround / UnderSlab");
            obj2.setInspectionCode(501);
            listDep.add(obj2);

            obj1.arrayRequiredInspections.add(listDep);

            listDependentInspections.add(obj1);

        }
        catch(Exception ex){

        }
    }

}
