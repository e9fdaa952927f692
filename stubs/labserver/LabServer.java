// Stands in for the lab's server: the web service the app calls at http://HOST:8080/androidapi/NAME.php,
// rebuilt from the app's calls alone. Data lives in memory, loaded from stubs/seed.json at start; what the
// app posts is stored and every list is answered from what is held. The lab's analysis is not rebuilt: a
// batch set to status 1.5 (shipped, Ship.java) gets its results released, and Farm_PDF then points at a
// small PDF made from that batch's own samples and analyses.
package labserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabServer {

	// Reply keys as the app reads them (misspellings included) = the stored column they come from.
	private static final String LOGIN = "code=code,name=name,email=email,Password=password,Paybill_No=paybill_no,Mobile_No=mobile_no,Surname=surname,Region_Code=region_code,Client_Type=client_type";
	private static final String FA = "code=code,name=name,Paybill_No=paybill_no,Mobile_No=mobile_no,Surname=surname,Client_Type=client_type,email=email,County_Id=county_id";
	private static final String FARMER = "CLient_Id=client_id,Email=email,Client_Name=client_name,Phone1=phone1,PhysicalAddress=physical_address,Country=country,Province=province,County_Id=county_id,Constituency_Id=constituency_id,Ward_Id=ward_id,Parent_Id=parent_id";
	private static final String FARM = "Farm_Code=farm_code,Farm_Name=farm_name,Client_Id=client_id,Contact_person=contact_person,Email=email,Phone1=phone1,PhysicalAddress=physical_address,Province=province,County_Id=county_id,Constituency_Id=constituency_id,Ward_Id=ward_id";
	private static final String FIELD = "Field_Code=field_code,Field_Name=field_name,Farm_Code=farm_code";
	private static final String CROP = "Code=crop_code,Name=crop_name,Farm_Code=farm_code";
	private static final String SOURCE = "Source_Code=source_code,Source_Name=source_name,Farm_Code=farm_code";
	private static final String SAMPLE_TYPE = "Group_Code=group_code,Group_Name=group_name,Relate=relates,Parent_Id=parent_id";
	private static final String RELATE = "Group_Code=group_code,relates=relates,index_analysis=index_analysis,index_growth=index_growth,manure=manure,location=location";
	private static final String PRICE = "Analysis_id=analysis_id,Analysis_name=analysis_name,Group_Name=group_name,Analysis_price=analysis_price,AGD_Discount=agd_discount,AGD_price=agd_price,Parent_Id=parent_id";
	private static final String ANALYSIS = "Analysis_Id=analysis_id,Analysis_Name=analysis_name,Group_code=group_code,Parent_Id=parent_id";
	private static final String DETAILS = "Analysis_id=analysis_id,Analysis_Name=analysis_name,Analysis_Details=details,Analysis_Recommendations=recommendations,AGD_Price=agd_price";
	private static final String GROWTH = "Growth_Code=growth_code,Growth_Name=growth_name,Crop_Code=crop_code";
	private static final String ALL_CROPS = "Crop_Code=crop_code,Crop_Name=crop_name,Owner_Type=owner_type";
	private static final String PROVINCE = "Province_Id=province_id,Province_Name=province_name,Region_Code=region_code";
	private static final String COUNTY = "County_Id=county_id,County_Name=county_name,Province_Id=province_id,SalesRegion=sales_region";
	private static final String CONSTITUENCY = "Constituency_Id=constituency_id,Constituency_Name=constituency_name,County_Id=county_id";
	private static final String WARD = "Ward_Id=ward_id,Ward_Name=ward_name,Constituency_Id=constituency_id";
	private static final String RESULT = "Farm_Code=farm_code,Batch_Code=batch_code,No_of_Samples=samples,Emailed_Date=emailed_date,Group_Name=group_name,Parent_id=parent_id,client_name=client_name";

	// The tables live in the system properties, so that the server starts once per JVM even when
	// Robolectric loads this class again in another sandbox, and every copy reads the same rows.
	private static final String KEY = "labserver.tables";

	private final Map<String, List<Map<String, String>>> db;

	private LabServer(Map<String, List<Map<String, String>>> db) {
		this.db = db;
	}

	/** Starts the server on 127.0.0.1:8080 with the seed data, once per JVM; later calls do nothing. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) != null)
				return;
			try {
				LabServer lab = new LabServer(new HashMap<String, List<Map<String, String>>>());
				JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
				for (Iterator<String> names = seed.keys(); names.hasNext();) {
					String name = names.next();
					JSONArray rows = seed.optJSONArray(name);
					for (int i = 0; rows != null && i < rows.length(); i++) {
						Map<String, String> row = new LinkedHashMap<String, String>();
						for (Iterator<String> keys = rows.getJSONObject(i).keys(); keys.hasNext();) {
							String key = keys.next();
							row.put(key, rows.getJSONObject(i).getString(key));
						}
						lab.table(name).add(row);
					}
				}
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
				server.createContext("/", lab::handle);
				server.start();
				System.getProperties().put(KEY, lab.db);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A copy of the rows held in a table: the seed tables (accounts, provinces, counties, constituencies, wards,
	 * sample_types, analyses, growth_stages, crops) and what the app sent: farmers, farms, fields, farm_crops,
	 * sources, agent_batches, batches, samples (the posted fields under their posted names), results, mails.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> rows(String table) {
		Map<String, List<Map<String, String>>> db = (Map<String, List<Map<String, String>>>) System.getProperties().get(KEY);
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		synchronized (db) {
			for (Map<String, String> row : new LabServer(db).table(table))
				copy.add(new LinkedHashMap<String, String>(row));
		}
		return copy;
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		if (System.getProperty("labserver.down") != null) { // set by a test: the connection drops with no reply
			ex.close();
			return;
		}
		Object reply;
		int status = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
			synchronized (db) {
				reply = answer(ex.getRequestURI().getPath(), p, ex.getRequestHeaders().getFirst("Host"));
			}
			if (reply == null)
				status = 404;
		} catch (Exception e) {
			e.printStackTrace();
			reply = e.toString();
			status = 500;
		}
		byte[] body = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/pdf"
				: reply instanceof JSONArray ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// Query and form parameters merged; form bodies come Latin-1 encoded; a null value (sent bare or as "null") is "".
	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.ISO_8859_1);
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.ISO_8859_1), value.equals("null") ? "" : value);
		}
	}

	private Object answer(String path, Map<String, String> p, String host) throws Exception {
		if (path.startsWith("/androidapi/reports/Batch_"))
			return report(path.substring("/androidapi/reports/Batch_".length()));
		switch (path.replaceAll("^/androidapi/(\\w+)\\.php$", "$1")) {
		case "index3": {
			Map<String, String> a = account(v(p, "username"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (a != null && a.get("password").equals(v(p, "password")))
				rows.add(a);
			return list(rows, LOGIN);
		}
		case "VerifyEmail":
			return account(v(p, "email")) == null ? "Email Not Found" : "Email Verified";
		case "SendPassword": {
			Map<String, String> a = account(v(p, "email"));
			if (a == null)
				return "Email Not Found";
			table("mails").add(row("to", a.get("email"), "subject", "Your password",
					"body", "Dear " + a.get("name") + ", your password is " + a.get("password")));
			return "Password Sent";
		}
		case "GetFA":
		case "GetFAByCounty": {
			List<Map<String, String>> agents = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : where("accounts", "region_code", set(region(p))))
				if (!a.get("client_type").equals("0"))
					agents.add(a);
			return list(agents, FA);
		}
		case "GetFarmer":
			return list(farmers(p), FARMER);
		case "GetFarm":
			return list(farms(p), FARM);
		case "GetFields":
			return list(where("fields", "farm_code", column(farms(p), "farm_code")), FIELD);
		case "GetCrops":
			return list(where("farm_crops", "farm_code", column(farms(p), "farm_code")), CROP);
		case "GetWaterSource":
			return list(where("sources", "farm_code", column(farms(p), "farm_code")), SOURCE);
		case "GetSampleType":
			return perAccount("sample_types", p, SAMPLE_TYPE);
		case "GetRelate":
			return list(table("sample_types"), RELATE);
		case "GetAnalysis_Price":
			return perAccount("analyses", p, PRICE);
		case "GetAnalysis":
			return perAccount("analyses", p, ANALYSIS);
		case "GetAnalysisDatails":
			return list(table("analyses"), DETAILS);
		case "GetGrowthStages":
			return list(table("growth_stages"), GROWTH);
		case "GetAllCrops":
			return list(table("crops"), ALL_CROPS);
		case "GetProvinces":
			return list(allRegions(p) ? table("provinces") : where("provinces", "region_code", set(region(p))), PROVINCE);
		case "GetCounties":
			return list(counties(p), COUNTY);
		case "GetConstituencies":
			return list(where("constituencies", "county_id", column(counties(p), "county_id")), CONSTITUENCY);
		case "GetWards":
			return list(where("wards", "constituency_id", column(where("constituencies", "county_id",
					column(counties(p), "county_id")), "constituency_id")), WARD);
		case "GetResults": {
			List<Map<String, String>> released = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : where("batches", "parent_id", new HashSet<String>(codes(p))))
				if (!b.get("emailed_date").isEmpty())
					released.add(with(b, "samples", "" + where("samples", "Batch_Code", set(b.get("batch_code"))).size(),
							"group_name", name("sample_types", "group_code", b.get("group_code"), "group_name"),
							"client_name", name("farmers", "client_id", b.get("client_id"), "client_name")));
			return list(released, RESULT);
		}
		case "Farm_PDF": {
			String code = v(p, "Batch_Code").isEmpty() ? v(p, "Farm_Code").replace("'", "") : v(p, "Batch_Code");
			Map<String, String> b = find("batches", "batch_code", code);
			return b == null || b.get("emailed_date").isEmpty() ? "" : "1http://" + host + "/androidapi/reports/Batch_" + code;
		}
		case "SaveFarmer": {
			if (v(p, "Client_Name").trim().isEmpty())
				return "Failed";
			Map<String, String> f = find("farmers", "client_id", v(p, "Client_Id"));
			if (f == null)
				f = find("farmers", "parent_id", v(p, "parent_id"), "client_name", v(p, "Client_Name"), "phone1", v(p, "Phone1"));
			if (f == null)
				f = insert("farmers", "client_id", row("parent_id", v(p, "parent_id"), "country", "Kenya",
						"province", "0", "county_id", "0", "constituency_id", "0", "ward_id", "0"));
			f.putAll(row("client_name", v(p, "Client_Name").trim(), "phone1", v(p, "Phone1").trim(),
					"email", v(p, "Email").trim(), "physical_address", v(p, "PhysicalAddress").trim()));
			location(f, p);
			return f.get("client_id");
		}
		case "SaveFarm": {
			if (find("farmers", "client_id", v(p, "Client_Id")) == null)
				return "Failed";
			Map<String, String> f = find("farms", "farm_code", v(p, "farm_code"));
			if (f == null)
				f = find("farms", "client_id", v(p, "Client_Id"), "farm_name", v(p, "farm_name"));
			if (f == null)
				f = insert("farms", "farm_code", row("province", "0", "county_id", "0", "constituency_id", "0", "ward_id", "0"));
			f.putAll(row("farm_name", v(p, "farm_name").trim(), "client_id", v(p, "Client_Id"), "contact_person", v(p, "contact_person"),
					"email", v(p, "Email"), "phone1", v(p, "Phone1"), "physical_address", v(p, "PhysicalAddress")));
			location(f, p);
			return f.get("farm_code");
		}
		case "UpdateSaveFarm": {
			Map<String, String> f = find("farms", "farm_code", v(p, "Farm_Code"));
			if (f == null)
				return "0";
			location(f, p);
			return "1";
		}
		case "SaveField": {
			if (find("farms", "farm_code", v(p, "Farm_Code")) == null)
				return "Failed";
			Map<String, String> f = find("fields", "field_code", v(p, "field_code"));
			if (f == null)
				f = find("fields", "farm_code", v(p, "Farm_Code"), "field_name", v(p, "field_name"));
			if (f == null)
				f = insert("fields", "field_code", row("farm_code", v(p, "Farm_Code")));
			f.put("field_name", v(p, "field_name").trim());
			return f.get("field_code");
		}
		case "SaveSource": {
			if (find("farms", "farm_code", v(p, "Farm_Code")) == null)
				return "Failed";
			Map<String, String> s = find("sources", "farm_code", v(p, "Farm_Code"), "source_name", v(p, "source_name"));
			if (s == null)
				s = insert("sources", "source_code", row("farm_code", v(p, "Farm_Code"), "source_name", v(p, "source_name").trim()));
			return s.get("source_code");
		}
		case "SaveCrops": {
			if (find("farms", "farm_code", v(p, "Farm_Code")) == null)
				return "Failed";
			Map<String, String> c = find("farm_crops", "farm_code", v(p, "Farm_Code"), "crop_code", v(p, "Crop_Code"));
			if (c == null)
				c = insert("farm_crops", "id", row("farm_code", v(p, "Farm_Code"), "crop_code", v(p, "Crop_Code"),
						"crop_name", name("crops", "crop_code", v(p, "Crop_Code"), "crop_name")));
			return c.get("id");
		}
		case "Create_Agent_Batches":
			return insert("agent_batches", "id", row("parent_id", v(p, "Parent_Id"), "trno", v(p, "TrNo"), "status", "open")).get("id");
		case "Batches_Add": {
			Map<String, String> farmer = find("farmers", "client_id", v(p, "client_id"));
			if (farmer == null || find("farms", "farm_code", v(p, "farm_code")) == null)
				return "0";
			return insert("batches", "batch_code", row("client_id", v(p, "client_id"), "farm_code", v(p, "farm_code"),
					"group_code", v(p, "group_code"), "date", v(p, "date"), "receipt_date", "", "status", "0",
					"agent_batch_id", "", "parent_id", farmer.get("parent_id"), "emailed_date", "")).get("batch_code");
		}
		case "SampleDetailsAdd": {
			if (find("batches", "batch_code", v(p, "Batch_Code")) == null)
				return "0";
			Map<String, String> s = new LinkedHashMap<String, String>(p);
			s.put("imageData", v(p, "imageData").replaceAll("\\s", ""));
			if (find("agent_batches", "id", v(p, "AgentBatch_Id")) == null)
				s.put("AgentBatch_Id", "");
			return insert("samples", "sample_id", s).get("sample_id");
		}
		case "UpdateSampleBatch":
			return find("batches", "batch_code", v(p, "Batch_Code")) == null ? "0" : "1";
		case "UpdateBatchStatus": {
			Map<String, String> b = find("batches", "batch_code", v(p, "Batch_Code"));
			if (b == null)
				return "0";
			b.put("status", v(p, "Status"));
			b.put("receipt_date", v(p, "Receipt_Date"));
			if (find("agent_batches", "id", v(p, "Batch_Id")) != null)
				b.put("agent_batch_id", v(p, "Batch_Id"));
			if (b.get("status").equals("1.5"))
				release(b);
			return "1";
		}
		case "UpdateBatches": {
			Map<String, String> a = find("agent_batches", "id", p.containsKey("AgentBatch_Id") ? v(p, "AgentBatch_Id") : v(p, "Batch_Id"));
			if (a == null)
				return "error";
			a.put("status", p.containsKey("Status") ? v(p, "Status") : "submitted");
			return "1";
		}
		case "CloseOpenBatches": {
			String last = "0";
			for (Map<String, String> a : where("agent_batches", "parent_id", set(v(p, "Parent_Id"))))
				if (a.get("status").equals("open")) {
					a.put("status", p.containsKey("status") ? v(p, "status") : "closed");
					last = a.get("id");
				}
			return last;
		}
		default:
			return null;
		}
	}

	// The stand-in for the lab's analysis: one value per sample and requested analysis, within the
	// analysis' seeded range, drawn from the sample's barcode.
	private void release(Map<String, String> b) {
		if (!b.get("emailed_date").isEmpty())
			return;
		b.put("emailed_date", LocalDate.now().toString());
		for (Map<String, String> s : where("samples", "Batch_Code", set(b.get("batch_code"))))
			for (String id : v(s, "analysis_Id_List").replaceAll("[\\[\\] ]", "").split(",")) {
				Map<String, String> a = find("analyses", "analysis_id", id);
				if (a == null)
					continue;
				double low = Double.parseDouble(a.get("low")), high = Double.parseDouble(a.get("high"));
				double value = low + (high - low) * Math.floorMod((v(s, "barcode") + "/" + id).hashCode(), 101) / 100;
				table("results").add(row("batch_code", b.get("batch_code"), "sample_id", s.get("sample_id"), "barcode", v(s, "barcode"),
						"analysis_id", id, "analysis_name", a.get("analysis_name"), "value", String.format(Locale.ROOT, "%.1f", value),
						"unit", a.get("unit")));
			}
	}

	private byte[] report(String code) {
		Map<String, String> b = find("batches", "batch_code", code);
		if (b == null || b.get("emailed_date").isEmpty())
			return null;
		List<String> lines = new ArrayList<String>();
		lines.add("Soil and crop laboratory - analysis report");
		lines.add("Batch " + code + "   " + name("sample_types", "group_code", b.get("group_code"), "group_name")
				+ "   sampled " + b.get("date") + "   released " + b.get("emailed_date"));
		lines.add("Farmer: " + name("farmers", "client_id", b.get("client_id"), "client_name")
				+ "   Farm: " + name("farms", "farm_code", b.get("farm_code"), "farm_name"));
		Set<String> analyses = new HashSet<String>();
		for (Map<String, String> s : where("samples", "Batch_Code", set(code))) {
			lines.add("");
			lines.add("Sample " + s.get("sample_id") + "   barcode " + v(s, "barcode") + "   "
					+ name("crops", "crop_code", v(s, "crop_code"), "crop_name"));
			for (Map<String, String> r : where("results", "sample_id", set(s.get("sample_id")))) {
				lines.add("    " + r.get("analysis_name") + ": " + r.get("value") + " " + r.get("unit"));
				analyses.add(r.get("analysis_id"));
			}
		}
		lines.add("");
		for (String id : analyses)
			lines.add(name("analyses", "analysis_id", id, "analysis_name") + ": "
					+ name("analyses", "analysis_id", id, "recommendations"));
		return pdf(lines);
	}

	// A one-page PDF 1.4 in Helvetica; the xref offsets are counted as it is written (ASCII only).
	private static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 15 TL\n");
		for (String line : lines)
			text.append('(').append(line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
		text.append("ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = db.get(name);
		if (t == null)
			db.put(name, t = new ArrayList<Map<String, String>>());
		return t;
	}

	// The first row whose columns match the given column/value pairs (trimmed, case ignored).
	private Map<String, String> find(String table, String... pairs) {
		for (Map<String, String> r : table(table)) {
			boolean match = true;
			for (int i = 0; i < pairs.length; i += 2)
				match &= v(r, pairs[i]).trim().equalsIgnoreCase(pairs[i + 1].trim());
			if (match)
				return r;
		}
		return null;
	}

	private String name(String table, String column, String value, String nameColumn) {
		Map<String, String> r = find(table, column, value);
		return r == null ? "" : v(r, nameColumn);
	}

	private List<Map<String, String>> where(String table, String column, Set<String> values) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table(table))
			if (values.contains(v(r, column)))
				rows.add(r);
		return rows;
	}

	private Map<String, String> insert(String table, String idColumn, Map<String, String> row) {
		int max = 0;
		for (Map<String, String> r : table(table))
			max = Math.max(max, Integer.parseInt(r.get(idColumn)));
		row.put(idColumn, "" + (max + 1));
		table(table).add(row);
		return row;
	}

	// County, Constituency and Ward as posted ("0" when empty); the province follows the county.
	private void location(Map<String, String> r, Map<String, String> p) {
		if (!p.containsKey("County"))
			return;
		String province = name("counties", "county_id", v(p, "County"), "province_id");
		r.putAll(row("county_id", nonEmpty(v(p, "County")), "constituency_id", nonEmpty(v(p, "Constituency")),
				"ward_id", nonEmpty(v(p, "Ward")), "province", nonEmpty(province)));
	}

	// The accounts a list is for: Client_Id=X is X; Sales_Region_Id (or Region_Code) is every account of the region.
	private List<String> codes(Map<String, String> p) {
		List<String> codes = new ArrayList<String>();
		if (!v(p, "Client_Id").isEmpty())
			codes.add(v(p, "Client_Id"));
		else
			codes.addAll(column(where("accounts", "region_code", set(region(p))), "code"));
		return codes;
	}

	// The catalogue rows once per account the list is for, with that account as Parent_Id.
	private JSONArray perAccount(String table, Map<String, String> p, String spec) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<String> codes = codes(p);
		if (codes.isEmpty())
			codes.add("0");
		for (String code : codes)
			for (Map<String, String> r : table(table))
				rows.add(with(r, "parent_id", code, "group_name", name("sample_types", "group_code", r.get("group_code"), "group_name")));
		return list(rows, spec);
	}

	private List<Map<String, String>> farmers(Map<String, String> p) {
		return where("farmers", "parent_id", new HashSet<String>(codes(p)));
	}

	private List<Map<String, String>> farms(Map<String, String> p) {
		return where("farms", "client_id", column(farmers(p), "client_id"));
	}

	private List<Map<String, String>> counties(Map<String, String> p) {
		return allRegions(p) ? table("counties") : where("counties", "sales_region", set(region(p)));
	}

	private Map<String, String> account(String email) {
		return find("accounts", "email", email);
	}

	private static String region(Map<String, String> p) {
		return v(p, "Sales_Region_Id").isEmpty() ? v(p, "Region_Code") : v(p, "Sales_Region_Id");
	}

	private static boolean allRegions(Map<String, String> p) {
		return region(p).isEmpty() || region(p).equals("0");
	}

	private static JSONArray list(List<Map<String, String>> rows, String spec) {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows) {
			Map<String, String> o = new LinkedHashMap<String, String>();
			for (String pair : spec.split(","))
				o.put(pair.substring(0, pair.indexOf('=')), v(r, pair.substring(pair.indexOf('=') + 1)));
			a.put(new JSONObject(o));
		}
		return a;
	}

	private static Set<String> column(List<Map<String, String>> rows, String column) {
		Set<String> values = new HashSet<String>();
		for (Map<String, String> r : rows)
			values.add(v(r, column));
		return values;
	}

	private static Set<String> set(String value) {
		Set<String> s = new HashSet<String>();
		s.add(value);
		return s;
	}

	private static Map<String, String> with(Map<String, String> r, String... pairs) {
		Map<String, String> copy = new LinkedHashMap<String, String>(r);
		copy.putAll(row(pairs));
		return copy;
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			r.put(pairs[i], pairs[i + 1]);
		return r;
	}

	private static String v(Map<String, String> m, String key) {
		String value = m.get(key);
		return value == null ? "" : value;
	}

	private static String nonEmpty(String value) {
		return value.isEmpty() ? "0" : value;
	}
}
