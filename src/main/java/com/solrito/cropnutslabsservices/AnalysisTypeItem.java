/*
 * Holds one analysis's id and name as strings, with plain setters and getters and no checks.
 */
package com.solrito.cropnutslabsservices;

public class AnalysisTypeItem{

	private String Analysis_Name;
	private String Analysis_Id;

	public void set_Analysis_Name(String Name) {
		this.Analysis_Name = Name;
	}

	public void set_Analysis_id(String id) {
		this.Analysis_Id = id;
	}
	
	public String get_Analysis_Id() {
		return Analysis_Id;
	}
	
	public String get_Analysis_Name() {
		return Analysis_Name;
	}
}
