/*
 * Keeps the app's location lists, price lists, farmers, farms, samples and lab results in SQLite
 * tables created from TABLES, and returns every read as a list of column-name-to-String maps. All
 * public methods go through the private rows, column, insert, update, upsert and delete helpers,
 * which bind every argument as text. Rows from the server are upserted by their server code, while
 * rows created on the device are plain inserts that keep ISUPDATED at its default 0 and so are
 * picked up by the sync queries. Server codes are turned into local IDs at write time (CLIENT_ID
 * into FARMER_ID, FARM_CODE into FARM_ID), so a farm must be stored before the fields, crops and
 * sources that name it by code, or their FARM_ID is not filled.
 */
package com.solrito.cropnutslabsservices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's local database, cnls.db. The constructor only stores the Context (many screens build
 * this in a field initialiser); each call opens the database itself, so an instance stays usable
 * after close(). The helpers are synchronized on the instance, as SQLiteOpenHelper.close() is, so
 * a close() on one thread never lands in the middle of another thread's call.
 * Keys are the column names as the callers spell them; every value comes back as a String.
 */
public class DBAdapter extends SQLiteOpenHelper {

	/**
	 * Ends in ", " so each table's own columns follow it directly; client_sample_info does not use
	 * it and is keyed by CLIENT_INFO_ID instead, which is why upsert, which selects ID, is never
	 * used on that table.
	 */
	private static final String ID = "ID INTEGER PRIMARY KEY AUTOINCREMENT, ";
	/**
	 * Each entry is "name (columns)" and is appended to "CREATE TABLE " in onCreate. SELECT *
	 * returns map keys spelled exactly as declared here, for example "ClIENT_NAME" with a
	 * lower-case l, and callers must use that spelling because HashMap keys are case-sensitive.
	 */
	private static final String[] TABLES = {
			"field_agent (" + ID + "PARENT_ID INTEGER, PARENT_NAME TEXT, PARENT_EMAIL TEXT, PARENT_PASSWORD TEXT, PAYBILL TEXT, MOBILE_NO TEXT, SURNAME TEXT, REGION_CODE INTEGER, CLIENT_TYPE INTEGER, UPDATED INTEGER DEFAULT 0)",
			"agents (" + ID + "Client_ID INTEGER, Name TEXT, Paybill TEXT, Mobile_No TEXT, Surname TEXT, Client_Type INTEGER, Sales_Region_Id INTEGER, PARENT_EMAIL TEXT, County_Id INTEGER)",
			"provinces (" + ID + "PROVINCE_ID INTEGER, PROVINCE_NAME TEXT, REGION_CODE INTEGER)",
			"counties (" + ID + "COUNTY_ID INTEGER, COUNTY_NAME TEXT, PROVINCE_ID INTEGER, Sales_Region_Id INTEGER)",
			"constituencies (" + ID + "CONSTITUENCY_ID INTEGER, CONSTITUENCY_NAME TEXT, COUNTY_ID INTEGER)",
			"wards (" + ID + "WARD_ID INTEGER, WARD_NAME TEXT, CONSTITUENCY_ID INTEGER)",
			"farmers (" + ID + "CLIENT_ID INTEGER, ClIENT_NAME TEXT, CLIENT_EMAIL TEXT, CLIENT_COUNTRY TEXT, MOBILE_NO TEXT, ADDRESS TEXT, PROVINCE TEXT, COUNTY TEXT, CONSTITUENCY TEXT, WARD TEXT, ISUPDATED INTEGER DEFAULT 0, PARENT_ID INTEGER)",
			"farms (" + ID + "FARM_CODE INTEGER, FARM_NAME TEXT, CLIENT_ID INTEGER, FARMER_ID INTEGER, CONTACT_PERSON TEXT, EMAIL TEXT, MOBILE_NO TEXT, ADDRESS TEXT, PROVINCE TEXT, COUNTY TEXT, CONSTITUENCY TEXT, WARD TEXT, ISUPDATED INTEGER DEFAULT 0)",
			"fields (" + ID + "FIELD_CODE INTEGER, FIELD_NAME TEXT, FARM_ID INTEGER, FARM_CODE INTEGER, ISUPDATED INTEGER DEFAULT 0)",
			"farm_crops (" + ID + "CROP_CODE INTEGER, CROP_NAME TEXT, FARM_ID INTEGER, FARM_CODE INTEGER, ISUPDATED INTEGER DEFAULT 0)",
			"water_sources (" + ID + "SOURCE_CODE INTEGER, SOURCE_NAME TEXT, FARM_ID INTEGER, FARM_CODE INTEGER, ISUPDATED INTEGER DEFAULT 0)",
			"sample_types (" + ID + "GROUP_CODE INTEGER, GROUP_NAME TEXT, RELATE TEXT, PARENT_ID INTEGER, REGION_CODE INTEGER)",
			"relate (" + ID + "GROUP_CODE INTEGER, RELATE TEXT, INDEX_ANALYSIS TEXT, INDEX_GROWTH TEXT, MANURE TEXT, LOCATION TEXT)",
			"analysis (" + ID + "ANALYSIS_ID INTEGER, ANALYSIS_NAME TEXT, GROUP_CODE INTEGER, PARENT_ID INTEGER, CLIENT_TYPE INTEGER)",
			"analysis_prices (" + ID + "ANALYSIS_ID INTEGER, ANALYSIS_NAME TEXT, SAMPLE_NAME TEXT, ANALYSIS_PRICE INTEGER, AGD_DISCOUNT INTEGER, AGD_PRICE INTEGER, PARENT_ID INTEGER)",
			"analysis_details (" + ID + "Analysis_id INTEGER, Analysis_Name TEXT, Analysis_Details TEXT, Analysis_Recommendations TEXT, AGD_Price INTEGER)",
			"growth_stages (" + ID + "GROWTH_CODE INTEGER, GROWTH_NAME TEXT, CROP_CODE INTEGER)",
			"all_crops (" + ID + "CROP_CODE INTEGER, CROP_NAME TEXT, OWNER_TYPE INTEGER)",
			"client_sample_info (CLIENT_INFO_ID INTEGER PRIMARY KEY AUTOINCREMENT, PARENT_ID INTEGER, FARMER_ID INTEGER, FARM_ID INTEGER, GPS TEXT, DATE TEXT, STATUS INTEGER DEFAULT 0, GROUP_CODE INTEGER, READY INTEGER DEFAULT 0, Batch_Code INTEGER, TRNO TEXT, BATCH_ID INTEGER)",
			"sample_details (" + ID + "CLIENTSAMPLEID INTEGER, Analysis_Id_List TEXT, CROP_ID TEXT, FIELD_ID TEXT, SOURCE_ID TEXT, DEPTH_ID TEXT, GROWTH_ID TEXT, LOCATION TEXT, CONDITION TEXT, IMAGEDESCRIPTION TEXT, COMMENTS TEXT, IMAGENAME TEXT, PATH TEXT, ANALYSIS_PRICE INTEGER, AGD_DISCOUNT INTEGER, AGD_PRICE INTEGER, BARCODE TEXT)",
			"farm_results (" + ID + "Farm_Code INTEGER, Batch_Code INTEGER, No_Of_Samples TEXT, Date TEXT, Sample_Type TEXT, Parent_Id INTEGER, Sale_Region_Id INTEGER, Status INTEGER DEFAULT 0)" };

	// Samples of the accounts of a sales region: its agents and the users who logged in here.
	private static final String IN_REGION = "c.PARENT_ID IN (SELECT Client_ID FROM agents WHERE Sales_Region_Id=?1 UNION SELECT PARENT_ID FROM field_agent WHERE REGION_CODE=?1)";
	// Farms whose farmer belongs to the given parent.
	private static final String OF_PARENT = " IN (SELECT fa.ID FROM farms fa JOIN farmers fr ON fr.ID=fa.FARMER_ID WHERE fr.PARENT_ID=?)";

	/**
	 * The name and version are handed to SQLiteOpenHelper, which opens the database lazily on the
	 * first getWritableDatabase call.
	 */
	public DBAdapter(Context context) {
		super(context, "cnls.db", null, 1);
	}

	/**
	 * Runs only when cnls.db does not yet exist, so changes to TABLES reach new installs only; an
	 * existing database keeps its old columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL("CREATE TABLE " + table);
	}

	/**
	 * SQLiteOpenHelper calls this only when the version given to super rises above the stored one;
	 * while that stays 1 it never runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---- helpers ----

	/** Runs a query; a null argument matches no row (col = NULL is never true in SQL). */
	private synchronized ArrayList<HashMap<String, String>> rows(String sql, Object... args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// Returns the empty list before the database is touched, so any lookup with a missing
			// key yields no rows rather than an error.
			if (args[i] == null)
				return list;
			// Numbers become decimal text, for example 42L becomes "42"; an INTEGER column
			// compared with ? still matches, because SQLite converts bound text to a number for
			// numeric columns.
			a[i] = args[i].toString();
		}
		// The helper caches the open database after the first call, so each later call reuses that
		// connection until close().
		Cursor cursor = getWritableDatabase().rawQuery(sql, a);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Keys are the result's column names, so SQL aliases decide the keys. When two
				// columns share a name, the later one overwrites the earlier. getString gives null
				// for SQL NULL, so a map value may be null.
				for (int i = 0; i < cursor.getColumnCount(); i++)
					map.put(cursor.getColumnName(i), cursor.getString(i));
				list.add(map);
			}
		} finally {
			// Closed in finally so a failure while reading still releases the cursor.
			cursor.close();
		}
		return list;
	}

	/** The first column of each row. */
	private ArrayList<String> column(String sql, Object... args) {
		ArrayList<String> list = new ArrayList<String>();
		// Takes the only value of each row map; this is reliable only because every caller selects
		// exactly one column, since a HashMap with more entries has no defined order.
		for (HashMap<String, String> row : rows(sql, args))
			list.add(row.values().iterator().next());
		return list;
	}

	/**
	 * Copies every entry as a String; a null value is written as SQL NULL, and a key that names no
	 * column makes the insert or update fail.
	 */
	private static ContentValues values(HashMap<String, String> q) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> e : q.entrySet())
			values.put(e.getKey(), e.getValue());
		return values;
	}

	/** The new row id, or -1. */
	private synchronized long insert(String table, HashMap<String, String> q) {
		// SQLiteDatabase.insert catches the SQLException from a bad column or constraint and
		// returns -1, so callers see the failure only as that value.
		return getWritableDatabase().insert(table, null, values(q));
	}

	/** Updates the rows whose key columns equal q's values: the number of rows, or -1. */
	private synchronized long update(String table, HashMap<String, String> q, String... keys) {
		// Builds "K1=? AND K2=?" from the keys; for ("CROP_CODE", "FARM_ID") the clause is
		// "CROP_CODE=? AND FARM_ID=?". The key columns are also in the SET values, so they are
		// rewritten with the same values.
		String where = "";
		String[] args = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			where += (i > 0 ? " AND " : "") + keys[i] + "=?";
			args[i] = q.get(keys[i]);
		}
		try {
			// Returns the number of changed rows, which is 0 when nothing matched; that is not -1,
			// so upsert treats it as success.
			return getWritableDatabase().update(table, values(q), where, args);
		} catch (SQLException e) {
			return -1;
		}
	}

	/** Updates the row with q's key values if there is one, else inserts: the row's ID, or -1. */
	private synchronized long upsert(String table, HashMap<String, String> q, String... keys) {
		String where = "";
		Object[] args = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			where += (i > 0 ? " AND " : "") + keys[i] + "=?";
			args[i] = q.get(keys[i]);
		}
		// A key value that is null makes rows return nothing, so the row is inserted. This is how
		// a local farmer whose CLIENT_ID is null gets a new row on every InsertFarmer call.
		ArrayList<String> ids = column("SELECT ID FROM " + table + " WHERE " + where, args);
		if (ids.isEmpty())
			return insert(table, q);
		// Every matching row is updated, but only the first ID is returned. With two rows sharing
		// a FARM_CODE, both change and the first ID found is reported.
		return update(table, q, keys) == -1 ? -1 : Long.parseLong(ids.get(0));
	}

	private synchronized boolean delete(String table, String where, String... args) {
		// True only when at least one row was removed; a missing row gives false rather than an
		// error.
		return getWritableDatabase().delete(table, where, args) > 0;
	}

	/** A server row that names its farm by FARM_CODE also gets that farm's local FARM_ID. */
	private HashMap<String, String> withFarmId(HashMap<String, String> q) {
		// Works on a copy so the caller's map keeps only its own keys.
		HashMap<String, String> v = new HashMap<String, String>(q);
		ArrayList<String> farm = column("SELECT ID FROM farms WHERE FARM_CODE=?", q.get("FARM_CODE"));
		// When no farm has that code, or FARM_CODE is null, any FARM_ID already in the map is
		// kept; with several matches the first ID found is used.
		if (!farm.isEmpty())
			v.put("FARM_ID", farm.get(0));
		return v;
	}

	// Sample stages: 0 = not yet paid, otherwise paid and not yet shipped.
	private static String stage(int stage) {
		// Returns a WHERE fragment that refers to the alias c, so it fits only queries that name
		// client_sample_info as c. Any stage other than 0 selects paid samples that are not yet
		// shipped: stage 2 behaves like stage 1.
		return stage == 0 ? "c.READY=0" : "c.READY=1 AND c.STATUS=0";
	}

	// ---- the logged-in user ----

	public ArrayList<HashMap<String, String>> Login(String email, String password) {
		// Compares the stored password text exactly; a null email or password returns no rows.
		return rows("SELECT * FROM field_agent WHERE PARENT_EMAIL=? AND PARENT_PASSWORD=?", email, password);
	}

	public long insertFieldAgent(HashMap<String, String> queryValues) {
		// One row per PARENT_ID: logging in again with the same account updates that row instead
		// of adding another.
		return upsert("field_agent", queryValues, "PARENT_ID");
	}

	public long updateFieldAgentUpdated(HashMap<String, String> queryValues) {
		return update("field_agent", queryValues, "PARENT_ID");
	}

	/** keyType 0: key is a region code; 1: key is the user's PARENT_ID. */
	public ArrayList<HashMap<String, String>> getFieldAgent(String key, int keyType) {
		// Any keyType other than 0 selects by PARENT_ID.
		return rows("SELECT * FROM field_agent WHERE " + (keyType == 0 ? "REGION_CODE" : "PARENT_ID") + "=?", key);
	}

	/** Whether the parent has farmers, or anyone has farms, fields, sources or crops, not yet uploaded. */
	public boolean CheckNeedUpdate(String parentId) {
		// The single ? binds to the farmers part only; farms, fields, sources and crops are
		// counted for every parent. A single row anywhere is enough to return true.
		return !rows("SELECT ID FROM farmers WHERE ISUPDATED=0 AND PARENT_ID=? UNION ALL SELECT ID FROM farms WHERE ISUPDATED=0"
				+ " UNION ALL SELECT ID FROM fields WHERE ISUPDATED=0 UNION ALL SELECT ID FROM water_sources WHERE ISUPDATED=0"
				+ " UNION ALL SELECT ID FROM farm_crops WHERE ISUPDATED=0", parentId).isEmpty();
	}

	// ---- an agronomist's agents ----

	public long insertAgronomistFieldAgent(HashMap<String, String> queryValues) {
		// Keyed by the server's Client_ID, so reloading the same agent list updates rows rather
		// than adding duplicates.
		return upsert("agents", queryValues, "Client_ID");
	}

	public ArrayList<HashMap<String, String>> getAgentClient(long regionCode) {
		return rows("SELECT * FROM agents WHERE Sales_Region_Id=?", regionCode);
	}

	public ArrayList<HashMap<String, String>> getAgronomistAgentByRegion(long regionCode, long countyId) {
		return rows("SELECT * FROM agents WHERE Sales_Region_Id=? AND County_Id=?", regionCode, countyId);
	}

	public ArrayList<HashMap<String, String>> getFA(String regionCode) {
		// The aliases make these rows carry the same PARENT_ID and PARENT_NAME keys that
		// field_agent rows have, so callers can read both the same way.
		return rows("SELECT Client_ID AS PARENT_ID, Name AS PARENT_NAME FROM agents WHERE Sales_Region_Id=?", regionCode);
	}

	// ---- locations ----

	public long InsertProvince(HashMap<String, String> queryValues) {
		// The location tables are each keyed by their server id, so loading the same list twice
		// leaves one row per province, county, constituency or ward.
		return upsert("provinces", queryValues, "PROVINCE_ID");
	}

	public long InsertCounty(HashMap<String, String> queryValues) {
		return upsert("counties", queryValues, "COUNTY_ID");
	}

	public long InsertConstituency(HashMap<String, String> queryValues) {
		return upsert("constituencies", queryValues, "CONSTITUENCY_ID");
	}

	public long InsertWard(HashMap<String, String> queryValues) {
		return upsert("wards", queryValues, "WARD_ID");
	}

	public ArrayList<HashMap<String, String>> getProvince(long regionCode) {
		return rows("SELECT * FROM provinces WHERE REGION_CODE=?", regionCode);
	}

	public ArrayList<HashMap<String, String>> getCounty(long provinceId) {
		return rows("SELECT * FROM counties WHERE PROVINCE_ID=?", provinceId);
	}

	public ArrayList<HashMap<String, String>> getCountyByRegion(long regionCode) {
		return rows("SELECT * FROM counties WHERE Sales_Region_Id=?", regionCode);
	}

	public ArrayList<HashMap<String, String>> getConstituency(String countyId) {
		return rows("SELECT * FROM constituencies WHERE COUNTY_ID=?", countyId);
	}

	public ArrayList<HashMap<String, String>> getWard(String constituencyId) {
		return rows("SELECT * FROM wards WHERE CONSTITUENCY_ID=?", constituencyId);
	}

	// ---- farmers: ID is the local id, CLIENT_ID the server's (NULL until uploaded) ----

	/** A server farmer updates the row with its CLIENT_ID; a local one (CLIENT_ID null) is inserted. Returns the row's ID. */
	public long InsertFarmer(HashMap<String, String> queryValues) {
		return upsert("farmers", queryValues, "CLIENT_ID");
	}

	/** 0 when the parent already has a farmer of that name. */
	public synchronized long InsertNewFarmer(HashMap<String, String> queryValues) {
		// The name match uses SQLite's default case-sensitive comparison, so "Ann" and "ann" count
		// as different farmers. Returning 0 stays distinct from a real ID, which AUTOINCREMENT
		// starts at 1, and from insert's -1; because this method and the helpers share the
		// instance lock, no other call on this instance can insert between the check and the
		// insert.
		if (!rows("SELECT ID FROM farmers WHERE ClIENT_NAME=? AND PARENT_ID=?", queryValues.get("ClIENT_NAME"), queryValues.get("PARENT_ID")).isEmpty())
			return 0;
		return insert("farmers", queryValues);
	}

	/** 0 when another farmer of the parent has that name. */
	public synchronized long updateFarmers(HashMap<String, String> queryValues) {
		// The ID<>? term excludes the farmer being edited, so saving it under its unchanged name
		// passes. Otherwise the result is update's row count, or -1.
		if (!rows("SELECT ID FROM farmers WHERE ClIENT_NAME=? AND PARENT_ID=? AND ID<>?", queryValues.get("ClIENT_NAME"), queryValues.get("PARENT_ID"), queryValues.get("ID")).isEmpty())
			return 0;
		return update("farmers", queryValues, "ID");
	}

	public ArrayList<HashMap<String, String>> getFAFarmers(String parentId) {
		return rows("SELECT * FROM farmers WHERE PARENT_ID=?", parentId);
	}

	public ArrayList<HashMap<String, String>> getFAFarmers(long parentId, long regionCode) {
		return getFAFarmers("" + parentId);
	}

	public ArrayList<HashMap<String, String>> getFarmers(String farmerId) {
		return rows("SELECT * FROM farmers WHERE ID=?", farmerId);
	}

	public ArrayList<HashMap<String, String>> getOneFarmers(long farmerId) {
		return getFarmers("" + farmerId);
	}

	/** The farmer's server id, only once it has one. */
	public ArrayList<HashMap<String, String>> getUpdatedFarmer(String farmerId) {
		// A NULL CLIENT_ID fails the <> test as well, so a farmer never uploaded returns an empty
		// list whether its CLIENT_ID is NULL or ''.
		return rows("SELECT CLIENT_ID FROM farmers WHERE ID=? AND CLIENT_ID<>''", farmerId);
	}

	public ArrayList<HashMap<String, String>> StartSyncFarmers(long parentId) {
		// New local farmers keep ISUPDATED at its default 0, so they appear here until an update
		// sets it to another value.
		return rows("SELECT * FROM farmers WHERE ISUPDATED=0 AND PARENT_ID=?", parentId);
	}

	public long updateFarmerId(HashMap<String, String> queryValues) {
		// Matched by the local ID, so every other column in the map, including CLIENT_ID or
		// ISUPDATED if present, is written over the stored value.
		return update("farmers", queryValues, "ID");
	}

	public boolean delete_Farmer(String id) {
		return delete("farmers", "ID=?", id);
	}

	// ---- farms: FARM_CODE is the server's code, FARMER_ID the local farmer ----

	public synchronized long InsertFarm(HashMap<String, String> queryValues) {
		HashMap<String, String> v = new HashMap<String, String>(queryValues);
		// Turns the server's CLIENT_ID into the local farmer ID. When no farmer has that
		// CLIENT_ID, the FARMER_ID already in the map is kept; CLIENT_ID itself is also stored,
		// since farms has that column.
		ArrayList<String> farmer = column("SELECT ID FROM farmers WHERE CLIENT_ID=?", queryValues.get("CLIENT_ID"));
		if (!farmer.isEmpty())
			v.put("FARMER_ID", farmer.get(0));
		// Runs inside this method's lock, so the farmer lookup and the upsert are not interleaved
		// with other calls on this instance.
		return upsert("farms", v, "FARM_CODE");
	}

	/** 0 when the farmer already has a farm of that name. */
	public synchronized long InsertNewFarm(HashMap<String, String> queryValues) {
		// Same rule as InsertNewFarmer, applied per farmer: two farmers may each have a farm of
		// the same name.
		if (!rows("SELECT ID FROM farms WHERE FARM_NAME=? AND FARMER_ID=?", queryValues.get("FARM_NAME"), queryValues.get("FARMER_ID")).isEmpty())
			return 0;
		return insert("farms", queryValues);
	}

	/** 0 when another farm of the farmer has that name. */
	public synchronized long updateFarm(HashMap<String, String> queryValues) {
		if (!rows("SELECT ID FROM farms WHERE FARM_NAME=? AND FARMER_ID=? AND ID<>?", queryValues.get("FARM_NAME"), queryValues.get("FARMER_ID"), queryValues.get("ID")).isEmpty())
			return 0;
		return update("farms", queryValues, "ID");
	}

	public ArrayList<HashMap<String, String>> getFarm(String farmerId) {
		return rows("SELECT * FROM farms WHERE FARMER_ID=?", farmerId);
	}

	public ArrayList<HashMap<String, String>> getOneFarm(String farmId) {
		return rows("SELECT * FROM farms WHERE ID=?", farmId);
	}

	public ArrayList<HashMap<String, String>> getFarmByCode(String farmCode) {
		return rows("SELECT * FROM farms WHERE FARM_CODE=?", farmCode);
	}

	public long updateFarmLocation(HashMap<String, String> queryValues) {
		// Matched by FARM_CODE, so every local row with that server code takes the new values.
		return update("farms", queryValues, "FARM_CODE");
	}

	public ArrayList<HashMap<String, String>> getFarmWithNullLocation() {
		// COALESCE makes NULL and '' count alike, so a farm whose county, constituency or ward is
		// missing in either form is listed.
		return rows("SELECT * FROM farms WHERE COALESCE(COUNTY,'')='' OR COALESCE(CONSTITUENCY,'')='' OR COALESCE(WARD,'')=''");
	}

	public ArrayList<HashMap<String, String>> StartSyncFarms() {
		// Not limited to one parent; the sync lists with a parentId limit themselves through
		// OF_PARENT.
		return rows("SELECT * FROM farms WHERE ISUPDATED=0");
	}

	public long updateFarmId(HashMap<String, String> queryValues) {
		return update("farms", queryValues, "ID");
	}

	public boolean delete_Farms(String id) {
		return delete("farms", "ID=?", id);
	}

	// ---- fields, crops and water sources of a farm (FARM_ID local, FARM_CODE from the server) ----

	public synchronized long InsertFields(HashMap<String, String> queryValues) {
		// A server field is matched by FIELD_CODE alone, and FARM_ID is resolved from FARM_CODE
		// first.
		return upsert("fields", withFarmId(queryValues), "FIELD_CODE");
	}

	public long InsertNewFields(HashMap<String, String> queryValues) {
		// A field created on the device: a plain insert with no name check, so ISUPDATED stays 0
		// until the field is uploaded.
		return insert("fields", queryValues);
	}

	public long updateFields(HashMap<String, String> queryValues) {
		return update("fields", queryValues, "ID");
	}

	public ArrayList<HashMap<String, String>> getFields(long farmId) {
		return rows("SELECT * FROM fields WHERE FARM_ID=?", farmId);
	}

	public ArrayList<HashMap<String, String>> getOneFields(String fieldId) {
		return rows("SELECT * FROM fields WHERE ID=?", fieldId);
	}

	/** Fields not yet uploaded, with their farm's server code ('' while the farm has none). */
	public ArrayList<HashMap<String, String>> getSyncField() {
		return rows(SYNC_FIELD);
	}

	public ArrayList<HashMap<String, String>> getSyncField(long parentId) {
		// Appends " AND f.FARM_ID IN (…)" with one ? bound to parentId. Fields whose farm belongs
		// to another parent's farmer are left out, and so are fields with no FARM_ID.
		return rows(SYNC_FIELD + " AND f.FARM_ID" + OF_PARENT, parentId);
	}

	/**
	 * A compile-time constant, so it is available to the methods above even though it is declared
	 * after them. The farm's current FARM_CODE wins over the field's own copy: with a farm coded
	 * 57 the result is "57", and with a farm not yet uploaded and no code on the field it is ''.
	 */
	private static final String SYNC_FIELD = "SELECT f.ID AS ID, f.FIELD_CODE AS FIELD_CODE, f.FIELD_NAME AS FIELD_NAME, COALESCE(fa.FARM_CODE, f.FARM_CODE, '') AS FARM_CODE"
			+ " FROM fields f LEFT JOIN farms fa ON fa.ID=f.FARM_ID WHERE f.ISUPDATED=0";

	public long updateFieldId(HashMap<String, String> queryValues) {
		return update("fields", queryValues, "ID");
	}

	public boolean delete_Field(String id) {
		return delete("fields", "ID=?", id);
	}

	/** A server crop is keyed by its code and farm. */
	public synchronized long InsertCrop(HashMap<String, String> queryValues) {
		// The same crop code may occur on many farms, so the match also needs the local FARM_ID.
		// When neither the farm lookup nor the map supplies a FARM_ID, nothing matches and a new
		// row is inserted.
		return upsert("farm_crops", withFarmId(queryValues), "CROP_CODE", "FARM_ID");
	}

	public long InsertNewCrop(HashMap<String, String> queryValues) {
		return insert("farm_crops", queryValues);
	}

	public long updateCrops(HashMap<String, String> queryValues) {
		return update("farm_crops", queryValues, "ID");
	}

	public ArrayList<HashMap<String, String>> getCrops(long farmId) {
		return rows("SELECT * FROM farm_crops WHERE FARM_ID=?", farmId);
	}

	public ArrayList<HashMap<String, String>> getOneCrops(String id) {
		return rows("SELECT * FROM farm_crops WHERE ID=?", id);
	}

	public ArrayList<HashMap<String, String>> getOneCrop(String id) {
		return getOneCrops(id);
	}

	/** Crops not yet uploaded. */
	public ArrayList<HashMap<String, String>> UpdatedCrops() {
		return rows("SELECT * FROM farm_crops WHERE ISUPDATED=0");
	}

	public ArrayList<HashMap<String, String>> UpdatedCrops(long parentId) {
		// Same parent limit as getSyncField(long): crops of farms without a farmer of that parent
		// are left out.
		return rows("SELECT * FROM farm_crops WHERE ISUPDATED=0 AND FARM_ID" + OF_PARENT, parentId);
	}

	public long updateSyncCrops(HashMap<String, String> queryValues) {
		return update("farm_crops", queryValues, "ID");
	}

	public boolean delete_Crop(String id) {
		return delete("farm_crops", "ID=?", id);
	}

	public synchronized long InsertSource(HashMap<String, String> queryValues) {
		// Unlike crops, a source is matched by SOURCE_CODE alone, so one code maps to one local
		// row whatever farm it names.
		return upsert("water_sources", withFarmId(queryValues), "SOURCE_CODE");
	}

	public long InsertSource2(HashMap<String, String> queryValues) {
		return insert("water_sources", queryValues);
	}

	public long updateSource(HashMap<String, String> queryValues) {
		return update("water_sources", queryValues, "ID");
	}

	public ArrayList<HashMap<String, String>> getWater(long farmId) {
		return rows("SELECT * FROM water_sources WHERE FARM_ID=?", farmId);
	}

	public ArrayList<HashMap<String, String>> getOneWater(String sourceId) {
		return rows("SELECT * FROM water_sources WHERE ID=?", sourceId);
	}

	/** Sources not yet uploaded, as Id, SOURCE_NAME and their farm's server code Farm_Code ('' while none). */
	public ArrayList<HashMap<String, String>> getSyncWater() {
		return rows(SYNC_WATER);
	}

	public ArrayList<HashMap<String, String>> getSyncWater(long parentId) {
		return rows(SYNC_WATER + " AND w.FARM_ID" + OF_PARENT, parentId);
	}

	/**
	 * The aliases give "Id" and "Farm_Code", not the "ID" and "FARM_CODE" that SYNC_FIELD returns,
	 * so callers must read these exact keys. The COALESCE rule is the same as for fields.
	 */
	private static final String SYNC_WATER = "SELECT w.ID AS Id, w.SOURCE_NAME AS SOURCE_NAME, COALESCE(fa.FARM_CODE, w.FARM_CODE, '') AS Farm_Code"
			+ " FROM water_sources w LEFT JOIN farms fa ON fa.ID=w.FARM_ID WHERE w.ISUPDATED=0";

	public long updateSourceId(HashMap<String, String> queryValues) {
		return update("water_sources", queryValues, "ID");
	}

	public boolean delete_Watersource(String id) {
		return delete("water_sources", "ID=?", id);
	}

	// ---- reference data from the server ----

	public long InsertSampleType(HashMap<String, String> queryValues) {
		// The same group may be stored once per parent, so the match needs both GROUP_CODE and
		// PARENT_ID.
		return upsert("sample_types", queryValues, "GROUP_CODE", "PARENT_ID");
	}

	public ArrayList<HashMap<String, String>> getSampleType(long parentId) {
		return rows("SELECT * FROM sample_types WHERE PARENT_ID=?", parentId);
	}

	/** The group codes stored for a region (SaveSampleToDb stores REGION_CODE with each). */
	public ArrayList<String> getSamplesParent(long regionCode) {
		return column("SELECT GROUP_CODE FROM sample_types WHERE REGION_CODE=?", regionCode);
	}

	public boolean delete_SampleType(String groupCode, String regionCode) {
		// Deletes by region, not by parent, so it removes the group for every parent stored with
		// that REGION_CODE.
		return delete("sample_types", "GROUP_CODE=? AND REGION_CODE=?", groupCode, regionCode);
	}

	public long InsertRelate(HashMap<String, String> queryValues) {
		// One relate row per GROUP_CODE; a second load for the same group overwrites it.
		return upsert("relate", queryValues, "GROUP_CODE");
	}

	public ArrayList<HashMap<String, String>> getRelate(String groupCode) {
		return rows("SELECT * FROM relate WHERE GROUP_CODE=?", groupCode);
	}

	public long InsertAnalysis(HashMap<String, String> queryValues) {
		return upsert("analysis", queryValues, "ANALYSIS_ID", "PARENT_ID");
	}

	public ArrayList<HashMap<String, String>> getAnalysis(long groupCode, long parentId) {
		return rows("SELECT * FROM analysis WHERE GROUP_CODE=? AND PARENT_ID=?", groupCode, parentId);
	}

	public ArrayList<String> getAnalysisParent(long parent) {
		return column("SELECT ANALYSIS_ID FROM analysis WHERE PARENT_ID=?", parent);
	}

	public boolean delete_Analysis(String id, String parent) {
		return delete("analysis", "ANALYSIS_ID=? AND PARENT_ID=?", id, parent);
	}

	public long InsertPrices(HashMap<String, String> queryValues) {
		return upsert("analysis_prices", queryValues, "ANALYSIS_ID", "PARENT_ID");
	}

	public long updatePrice(HashMap<String, String> queryValues) {
		// Goes through the upsert, so a price that is missing is inserted rather than left out.
		return InsertPrices(queryValues);
	}

	/** The price row with the GROUP_CODE of its analysis. */
	public ArrayList<HashMap<String, String>> getPrice(String analysisId, long parentId) {
		// The inner JOIN drops a price whose analysis is not stored for the same parent.
		// analysis_prices has no GROUP_CODE column, so the added key does not collide with p.*.
		return rows("SELECT p.*, a.GROUP_CODE AS GROUP_CODE FROM analysis_prices p JOIN analysis a ON a.ANALYSIS_ID=p.ANALYSIS_ID AND a.PARENT_ID=p.PARENT_ID"
				+ " WHERE p.ANALYSIS_ID=? AND p.PARENT_ID=?", analysisId, parentId);
	}

	public ArrayList<String> getAnalysisPricesParent(long parent) {
		return column("SELECT ANALYSIS_ID FROM analysis_prices WHERE PARENT_ID=?", parent);
	}

	public boolean delete_AnalysisPrices(String analysisId, String parent) {
		return delete("analysis_prices", "ANALYSIS_ID=? AND PARENT_ID=?", analysisId, parent);
	}

	public long InsertAnalysisDetails(HashMap<String, String> queryValues) {
		// Reads return the key spelled "Analysis_id", as the table declares it.
		return upsert("analysis_details", queryValues, "Analysis_id");
	}

	public ArrayList<HashMap<String, String>> getOneAnalysisDetails(long analysisId) {
		return rows("SELECT * FROM analysis_details WHERE Analysis_id=?", analysisId);
	}

	public ArrayList<String> getAnalysisDetailsParent() {
		// Every stored analysis id, with no parent or region limit.
		return column("SELECT Analysis_id FROM analysis_details");
	}

	public boolean delete_AnalysisDetails(String analysisId) {
		return delete("analysis_details", "Analysis_id=?", analysisId);
	}

	public long InsertGrowthStage(HashMap<String, String> queryValues) {
		// A growth code can repeat across crops, so both codes form the match.
		return upsert("growth_stages", queryValues, "GROWTH_CODE", "CROP_CODE");
	}

	public ArrayList<HashMap<String, String>> getGrowth(String cropCode) {
		return rows("SELECT * FROM growth_stages WHERE CROP_CODE=?", cropCode);
	}

	public ArrayList<HashMap<String, String>> getOneGrowth(String growthCode) {
		return rows("SELECT * FROM growth_stages WHERE GROWTH_CODE=?", growthCode);
	}

	/** The catalogue: OWNER_TYPE is the relate code (1 crops, 2 manure, 3 water use, 4 feed). */
	public long InsertAllCrop(HashMap<String, String> queryValues) {
		return upsert("all_crops", queryValues, "CROP_CODE", "OWNER_TYPE");
	}

	public ArrayList<HashMap<String, String>> getAllCrops() {
		// Uses OWNER_TYPE "1", the crops of the catalogue.
		return getAllCrops("1");
	}

	public ArrayList<HashMap<String, String>> getAllCrops(String relate) {
		return rows("SELECT * FROM all_crops WHERE OWNER_TYPE=?", relate);
	}

	public ArrayList<HashMap<String, String>> getAllAddedCrops(String relate, String cropCode) {
		return rows("SELECT * FROM all_crops WHERE OWNER_TYPE=? AND CROP_CODE=?", relate, cropCode);
	}

	/** The crops added to farms with that code. */
	public ArrayList<HashMap<String, String>> getAddedCrops(String cropCode) {
		return rows("SELECT * FROM farm_crops WHERE CROP_CODE=?", cropCode);
	}

	// ---- samples: client_sample_info is one sampling of a farm, sample_details its labelled samples ----

	public long InsertClientSampleInformation(HashMap<String, String> queryValues) {
		// A plain insert because this table has no ID column for upsert. The returned row id is
		// the new CLIENT_INFO_ID, since that column is the INTEGER PRIMARY KEY.
		return insert("client_sample_info", queryValues);
	}

	public ArrayList<HashMap<String, String>> getClientSamplesInfo(long clientInfoId) {
		return rows("SELECT * FROM client_sample_info WHERE CLIENT_INFO_ID=?", clientInfoId);
	}

	public long updateSampleGPS(HashMap<String, String> queryValues) {
		// This and the two neighbouring updates are the same call; the keys in the map decide
		// which columns change.
		return update("client_sample_info", queryValues, "CLIENT_INFO_ID");
	}

	public long updateSamplePaid(HashMap<String, String> queryValues) {
		return update("client_sample_info", queryValues, "CLIENT_INFO_ID");
	}

	/** Ship passes the agent batch as BATCHID; it is the BATCH_ID column. */
	public long updateSampleStatus(HashMap<String, String> queryValues) {
		HashMap<String, String> v = new HashMap<String, String>(queryValues);
		if (v.containsKey("BATCHID"))
			v.put("BATCH_ID", v.remove("BATCHID"));
		return update("client_sample_info", v, "CLIENT_INFO_ID");
	}

	public long updateBatch_Code(HashMap<String, String> queryValues) {
		return update("client_sample_info", queryValues, "CLIENT_INFO_ID");
	}

	/** keyType 0: key is a region code; 1: key is a PARENT_ID. One row, COUNT = the labelled samples. */
	public ArrayList<HashMap<String, String>> getClientSampleCount(long key, int keyType) {
		// ?1 is a numbered parameter, so the single key fills both places in IN_REGION. With
		// keyType 0 and key 3, it counts the samples of agents in Sales_Region_Id 3 and of users
		// stored with REGION_CODE 3. Being an aggregate, it always returns one row, with COUNT "0"
		// when nothing matches.
		return rows("SELECT COUNT(*) AS \"COUNT\" FROM sample_details d JOIN client_sample_info c ON c.CLIENT_INFO_ID=d.CLIENTSAMPLEID WHERE "
				+ (keyType == 0 ? IN_REGION : "c.PARENT_ID=?1"), key);
	}

	/** One row per farmer with samples at the stage: FARMER_ID, FARMER_NAME, No (labelled samples), GPS, DATE. */
	public ArrayList<HashMap<String, String>> getClientSampleInfo2(long key, int stage, int keyType) {
		// The inner join with sample_details leaves out client samples that have no labelled
		// samples. The LEFT JOIN keeps a group whose farmer row is gone, with a null FARMER_NAME.
		// GPS and DATE are not aggregated, so SQLite takes them from one row of each farmer's
		// group.
		return rows("SELECT c.FARMER_ID AS FARMER_ID, f.ClIENT_NAME AS FARMER_NAME, COUNT(*) AS \"No\", c.GPS AS GPS, c.DATE AS DATE"
				+ " FROM client_sample_info c JOIN sample_details d ON d.CLIENTSAMPLEID=c.CLIENT_INFO_ID LEFT JOIN farmers f ON f.ID=c.FARMER_ID"
				+ " WHERE " + stage(stage) + " AND " + (keyType == 0 ? IN_REGION : "c.PARENT_ID=?1") + " GROUP BY c.FARMER_ID", key);
	}

	/**
	 * One row per client sample of the farmer at the stage, with its labelled samples counted (NO)
	 * and their prices summed. keyType 0 (an agronomist) takes the farmer's samples of any parent.
	 */
	public ArrayList<HashMap<String, String>> getAllFarmerSamples(String farmerId, long parentId, int stage, int keyType) {
		// The GROUP_NAME subquery matches on GROUP_CODE only; when several parents store the same
		// group, SQLite returns the first row found. DISCOUNT and AGD_PRICE are sums over the
		// client sample's labelled samples.
		String sql = "SELECT f.ClIENT_NAME AS ClIENT_NAME, COUNT(*) AS \"NO\", (SELECT GROUP_NAME FROM sample_types WHERE GROUP_CODE=c.GROUP_CODE) AS GROUP_NAME,"
				+ " c.GROUP_CODE AS GROUP_CODE, SUM(d.AGD_DISCOUNT) AS DISCOUNT, SUM(d.AGD_PRICE) AS AGD_PRICE, c.CLIENT_INFO_ID AS CLIENTSAMPLEID"
				+ " FROM client_sample_info c JOIN sample_details d ON d.CLIENTSAMPLEID=c.CLIENT_INFO_ID LEFT JOIN farmers f ON f.ID=c.FARMER_ID"
				+ " WHERE c.FARMER_ID=? AND " + stage(stage);
		if (keyType == 0)
			return rows(sql + " GROUP BY c.CLIENT_INFO_ID", farmerId);
		return rows(sql + " AND c.PARENT_ID=? GROUP BY c.CLIENT_INFO_ID", farmerId, parentId);
	}

	public ArrayList<HashMap<String, String>> getClientSampleToShip(String farmerId, long parentId, int stage) {
		// The table is aliased c because the stage fragment refers to c.READY and c.STATUS.
		return rows("SELECT * FROM client_sample_info c WHERE c.FARMER_ID=? AND c.PARENT_ID=? AND " + stage(stage), farmerId, parentId);
	}

	/** The client samples of the comma-separated farmers. */
	public ArrayList<HashMap<String, String>> getCountSamplesSelected(String farmerIds, long parentId, int flag) {
		// "4,7,9" gives three ids, the placeholders "?,?,?" and the args [4, 7, 9, parentId];
		// parentId always takes the last slot to match the final ?. An empty string gives one ''
		// argument, which matches no farmer.
		String[] ids = farmerIds.split(",");
		Object[] args = new Object[ids.length + 1];
		String in = "";
		for (int i = 0; i < ids.length; i++) {
			in += (i > 0 ? "," : "") + "?";
			args[i] = ids[i];
		}
		args[ids.length] = parentId;
		return rows("SELECT * FROM client_sample_info WHERE FARMER_ID IN (" + in + ") AND PARENT_ID=?", args);
	}

	/** The farmer's samples not yet shipped. */
	public ArrayList<HashMap<String, String>> getAllSamples(String farmerId) {
		// Filters on STATUS only, so paid and unpaid samples are both returned as long as they are
		// not shipped.
		return rows("SELECT * FROM client_sample_info WHERE FARMER_ID=? AND STATUS=0", farmerId);
	}

	/** The parent's samples not yet given a batch code by the server. */
	public ArrayList<HashMap<String, String>> getClientNotUpdatedSampleInfo(long parentId) {
		// A Batch_Code that is NULL, '' or 0 all count as "none".
		return rows("SELECT * FROM client_sample_info WHERE PARENT_ID=? AND (Batch_Code IS NULL OR Batch_Code IN ('', 0))", parentId);
	}

	public ArrayList<HashMap<String, String>> getClientSampleById(long farmerId) {
		return rows("SELECT * FROM client_sample_info WHERE FARMER_ID=?", farmerId);
	}

	public ArrayList<HashMap<String, String>> getClientSampleByFarmId(long farmId) {
		return rows("SELECT * FROM client_sample_info WHERE FARM_ID=?", farmId);
	}

	public long InsertSampleDetails(HashMap<String, String> queryValues) {
		return insert("sample_details", queryValues);
	}

	public ArrayList<HashMap<String, String>> getInsertedSamplesDetails(long id) {
		// Looks up by the sample_details ID, which is the value InsertSampleDetails returns.
		return rows("SELECT * FROM sample_details WHERE ID=?", id);
	}

	public ArrayList<HashMap<String, String>> getClientSampleInfor(String clientInfoId) {
		return rows("SELECT * FROM sample_details WHERE CLIENTSAMPLEID=?", clientInfoId);
	}

	/** ANALYSIS_ID is the stored list text, e.g. "[12, 15]"; Group_Code the client sample's group. */
	public ArrayList<HashMap<String, String>> getAnalysisDetails(String clientSampleId) {
		// Returns one row per labelled sample of that client sample; the list comes back as stored
		// text for the caller to parse.
		return rows("SELECT d.Analysis_Id_List AS ANALYSIS_ID, c.GROUP_CODE AS Group_Code FROM sample_details d"
				+ " JOIN client_sample_info c ON c.CLIENT_INFO_ID=d.CLIENTSAMPLEID WHERE d.CLIENTSAMPLEID=?", clientSampleId);
	}

	public ArrayList<HashMap<String, String>> getClientSampleByFieldId(long fieldId) {
		// FIELD_ID is a TEXT column, so the match compares the text of the id: fieldId 5 matches a
		// stored "5".
		return rows("SELECT * FROM sample_details WHERE FIELD_ID=?", fieldId);
	}

	public ArrayList<HashMap<String, String>> getClientSampleBySourceId(long sourceId) {
		return rows("SELECT * FROM sample_details WHERE SOURCE_ID=?", sourceId);
	}

	public ArrayList<HashMap<String, String>> getClientSampleByCrop_Code(String cropCode, long farmId, long farmerId) {
		// d.* returns only sample_details columns; the join serves just to limit the rows to that
		// farm and farmer.
		return rows("SELECT d.* FROM sample_details d JOIN client_sample_info c ON c.CLIENT_INFO_ID=d.CLIENTSAMPLEID"
				+ " WHERE d.CROP_ID=? AND c.FARM_ID=? AND c.FARMER_ID=?", cropCode, farmId, farmerId);
	}

	// ---- lab results ----

	/** 0 when the Batch_Code is already stored. */
	public synchronized long Insert_Farm_Results(HashMap<String, String> queryValues) {
		// Holds the instance lock, so two calls with the same Batch_Code cannot both pass the
		// check and both insert.
		if (!rows("SELECT ID FROM farm_results WHERE Batch_Code=?", queryValues.get("Batch_Code")).isEmpty())
			return 0;
		return insert("farm_results", queryValues);
	}

	public long updateFarmResults(HashMap<String, String> queryValues) {
		// Matched by Batch_Code, which Insert_Farm_Results keeps unique.
		return update("farm_results", queryValues, "Batch_Code");
	}

	public ArrayList<HashMap<String, String>> get_Farm_Results(String farmCode) {
		return rows("SELECT * FROM farm_results WHERE Farm_Code=?", farmCode);
	}

	public ArrayList<HashMap<String, String>> get_One_Farm_Results(String batchCode) {
		return rows("SELECT * FROM farm_results WHERE Batch_Code=?", batchCode);
	}

	/**
	 * keyType 0 selects by Sale_Region_Id, 1 by Parent_Id. mode 3: results not yet viewed; 4: the
	 * distinct Sample_Types; 5: the results of Sample_Type = key for the user's own region or
	 * parent; otherwise all results, newest first.
	 */
	public ArrayList<HashMap<String, String>> get_FA_Results(String key, int a, int mode, int keyType) {
		String by = keyType == 0 ? "Sale_Region_Id=?" : "Parent_Id=?";
		// Status 0 is the column's default, so a result counts as unviewed until an update changes
		// Status.
		if (mode == 3)
			return rows("SELECT * FROM farm_results WHERE Status=0 AND " + by, key);
		if (mode == 4)
			return rows("SELECT DISTINCT Sample_Type FROM farm_results WHERE " + by, key);
		// Here key is the Sample_Type, and the value taken from Constants fills the region or
		// parent placeholder. If that value is null, rows returns nothing.
		if (mode == 5)
			return rows("SELECT * FROM farm_results WHERE Sample_Type=? AND " + by + " ORDER BY ID DESC", key,
					keyType == 0 ? Constants.Region_Code : Constants.Parent_Id);
		// "Newest first" means the highest local ID, that is, the order in which rows were
		// inserted.
		return rows("SELECT * FROM farm_results WHERE " + by + " ORDER BY ID DESC", key);
	}
}
