package com.solrito.cropnutslabsservices;

/**
 * Plain data holder. The fields are public, so direct access and the accessors (named Date and
 * GroupCodeId) read the same values.
 */
public final class ClientSampleBatch {
	public int client_Id;
	public int Farm_Id;
	public String Date;
	public  int Group_Code;
	
	public void setClientId(int client_id) {
		client_Id=client_id;
	}	
	
   public int getClientId() {
	  return client_Id;
	}	
   
   public void setFarmId(int Farm_Id) {
		this.Farm_Id=Farm_Id;
	}	
	   
	public int getFarmId() {
		  return Farm_Id ;
		}	
	
	public void setDate(String Date) {
		this.Date=Date;
	}	
	   
	public String getDate() {
		  return Date ;
		}	
	
	public void setGroupCodeId (int Group_Code) {
		this.Group_Code=Group_Code;
	}	
	   
	public int getGroupCodeId() {
		  return Group_Code ; 
		}
    }
