/*
 * Holds the fixed, in-memory data for the More screens: a list of More entries, each with a title
 * and an optional list of Service pairs (heading and phone number). getMoreManager lazily creates
 * a single instance, whose constructor builds the list once through initializeData, and callers
 * index that same list by position. Entries whose service list is null are handled by title in
 * ActivityMore; the others carry the services shown by ActivityServices. MoreManager itself must
 * be Serializable because More and Service are inner classes, and serializing them also writes the
 * enclosing instance they reference.
 */
package com.cytario.tellus.more;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreManager implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Calling initializeData again on the same instance would append every entry a second time,
	 * since it never clears the list.
	 */
	public MoreManager() {
		initializeData();
	}
	
	public ArrayList<More> getMoreArrayList() {
		return moreArrayList;
	}
	private static MoreManager moreManager;
	/**
	 * Created on the first call; every later call returns the same instance, and so the same list.
	 */
	public static MoreManager getMoreManager() {
		if (moreManager == null)
			moreManager = new MoreManager();
		return moreManager;
	}
	/**
	 * Field initializers run before the constructor body, so this list exists by the time the
	 * constructor calls initializeData, even though it is declared below.
	 */
	private ArrayList<More> moreArrayList = new ArrayList<More>();

	
	/**
	 * The order of the adds below fixes both the on-screen row order and the positions the click
	 * handlers use to look up entries.
	 */
	public void initializeData() {
		
		More more = null;
		ArrayList<Service> arrayList = null;
		
		more = new More();
		arrayList = new ArrayList<MoreManager.Service>();
		more.setTitle("ABOUT US");
		// A null service list marks an entry that ActivityMore handles by its title rather than by
		// opening ActivityServices.
		more.setServicesArrayList(null);
		moreArrayList.add(more);
	
		more = new More();
		more.setTitle("PROPERTY OWNER MAINTENANCE TIPS");
		more.setServicesArrayList(null);
		moreArrayList.add(more);
		
		more = new More();
		more.setTitle("TENANT INFORMATION");
		more.setServicesArrayList(null);
		moreArrayList.add(more);
		

		more = new More();
		more.setTitle("MEDIATION");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("Fair Housing and Tenant/Landlord Counseling Program", "510-496-0496"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		more = new More();
		more.setTitle("CENTRO LEGAL DEL RAZA");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("Centro Legal Del Raza", "510-437-1554"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		more = new More();
		more.setTitle("EVICTION DEFENCE CENTER");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("Eviction Defense Center", "510-452-4541"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		more = new More();
		more.setTitle("BAY AREA LEGAL AID");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("Bay Area Legal Aid", "510-663-4744"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		
		
		
		more = new More();
		more.setTitle("ALAMEDA COUNTY VECTOR CONTROL");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("Alameda County Vector Control", "510-567-6800"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		more = new More();
		more.setTitle("ALAMEDA COUNTY HEALTHY HOMES");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("Alameda County Healthy Homes", "510-567-8280"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		more = new More();
		more.setTitle("OAK 311 \u2013 Oakland Call Center");
		arrayList = new ArrayList<MoreManager.Service>();
		arrayList.add(new Service("OAK 311 \u2013 Oakland Call Center", "311"));
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		
		// The only entry with several services. It includes "Code Enforcement" and the call-center
		// heading, the two headings that ActivityServices gives an extra website link.
		more = new More();
		more.setTitle("OTHER CITY SERVICES");
		arrayList = new ArrayList<MoreManager.Service>();
		
		//!Code Enforcement
		arrayList.add(new Service("Code Enforcement", "510-238-3381"));
		
		// !OAK 311 - Oakland Call Center
		arrayList.add(new Service("OAK 311 \u2013 Oakland Call Center", "311"));
		
		// !Other City Services 

		//! Oakland Police Department (Vehicles Parked on Private Property)
		arrayList.add(new Service("Oakland Police Department (Vehicles Parked on Private Property)", "510-777-8538"));
		
		//! Oakland Police Department (Vehicles Parked on Street)
		arrayList.add(new Service("Oakland Police Department (Vehicles Parked on Street)", "510-777-8622"));
		
		//! Housing Assistance Center
		arrayList.add(new Service("Housing Assistance Center", "510-238-6182"));
		
		//! Residential Lending & Housing Rehabilitation
		arrayList.add(new Service("Residential Lending & Housing Rehabilitation", "510-238-3909"));
		
		//! Animal Control (Live Animals)
		arrayList.add(new Service("Animal Control (Live Animals)", "510-535-5602"));
		
		//! Animal Control (Dead Animals)
		arrayList.add(new Service("Animal Control (Dead Animals)", "510-535-4888"));
		
		//! Abandoned Automobiles (over 72 hrs)
		arrayList.add(new Service("Abandoned Automobiles (over 72 hrs.)", "510-777-8622"));
		
		more.setServicesArrayList(arrayList);
		moreArrayList.add(more);
		
		
		// ActivityMore matches this title and the two below ignoring case and opens a website
		// instead of a service list.
		more = new More();
		more.setTitle("GO TO CITIZEN ACCESS");
		more.setServicesArrayList(null);
		moreArrayList.add(more);
		
		more = new More();
		more.setTitle("GO TO CUSTOMER SERVICE");
		more.setServicesArrayList(null);
		moreArrayList.add(more);
		
		more = new More();
		more.setTitle("GO TO www.oaklandca.gov");
		more.setServicesArrayList(null);
		moreArrayList.add(more);
	}
	
	/**
	 * An inner class, so each instance keeps a reference to the MoreManager that created it. The
	 * title defaults to an empty string, and the service list defaults to null.
	 */
	public class More implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title = "";

		private ArrayList<Service> servicesArrayList;
		
		public ArrayList<Service> getServicesArrayList() {
			return servicesArrayList;
		}
		public void setServicesArrayList(ArrayList<Service> servicesArrayList) {
			this.servicesArrayList = servicesArrayList;
		}

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}
	
	/**
	 * An inner class like More, serialized together with its enclosing MoreManager. The
	 * constructor runs after the "" field initializers, so the values passed in, including any
	 * null, replace those defaults.
	 */
	public class Service implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public Service(String heading, String phoneNumber){
			this.heading = heading;
			this.phoneNumber = phoneNumber;
		}
		
		private String heading = "";
		private String phoneNumber = "";
	
		public String getHeading() {
			return heading;
		}
		public void setHeading(String heading) {
			this.heading = heading;
		}
		public String getPhoneNumber() {
			return phoneNumber;
		}
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}
}
