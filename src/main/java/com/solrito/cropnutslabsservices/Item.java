/*
 * Holds an analysis name and its id, both as strings, through plain getters and setters.
 */
package com.solrito.cropnutslabsservices;

public class Item {

	private String AnalysisName;
		private String AnalysisId;
		public String getAnalysisName() {
			return AnalysisName;
		}
		public void setAnalysisName(String analysisName) {
			this.AnalysisName = analysisName;
		}
		public String getAnalysisId() {
			return AnalysisId;
		}
		public void setAnalysisId(String analysisId) {
			this.AnalysisId = analysisId;
		}
		
}
