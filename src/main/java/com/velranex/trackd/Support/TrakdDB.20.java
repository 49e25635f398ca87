package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local SQLite store for issue notifications, read markers, locations, departments and report
 * types. Every method opens the database through getWritableDatabase, even for reads. Failures are
 * printed and swallowed, so callers see an empty list, empty map, null or false instead of an
 * exception. Most methods are synchronized on this helper instance.
 */
public class TrakdDB extends SQLiteOpenHelper {

	public synchronized void insertIssueNotify(HashMap<String, String> map){
		
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
		
        // A key absent from map puts null, which stores SQL NULL in that column.
        values.put("issueid", map.get("issueid"));
        values.put("msg", map.get("msg"));
        
        try {
        	// insert reports a failed row by returning -1 rather than throwing, and that result is
        	// not checked here.
        	db.insert("issueNotify", null, values);
        } catch (Exception e){
        	e.printStackTrace();
        }
	}
	
	public synchronized ArrayList<HashMap<String, String>> getIssueNotifyById(String id){
		
		// One map per matching row, each holding only "msg".
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.query("issueNotify", new String[] {"msg"},  "issueid = ?",
                    new String[] { id }, null, null, null);
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("msg", cursor.getString(0));
                    
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		// Empty when no rows match or the query fails.
		return details;
		
	}
	
	public String deleteIssueNotify(String id){

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from issueNotify where issueid=?";
        try {
            // A null id becomes the text "null" here too, so only rows whose issueid is that text
            // are deleted.
            db.execSQL(selectQuery, new Object[] { String.valueOf(id) });

        }catch (Exception e){
            e.printStackTrace();
        }

        // Closes the helper's shared connection; the next getWritableDatabase call on this helper
        // opens it again.
        db.close();
        // Returns "yes" whether or not the delete succeeded, since errors are only printed.
        return "yes";
    }

	public synchronized void insertIssueRead(HashMap<String, String> map){
		
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
		
        values.put("uid", map.get("uid"));
        values.put("issueid", map.get("issueid"));
        values.put("txnid", map.get("txnid"));
        
        
        try {
        	db.insert("issueRead", null, values);
        } catch (Exception e){
        	e.printStackTrace();
        }
        
        
	}
	
	public synchronized ArrayList<HashMap<String, String>> getIssueRead(){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	
        	String selectQuery = "SELECT * FROM issueRead";
        	Cursor cursor = db.rawQuery(selectQuery, null);
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    // Positions assume issueRead's columns start with uid, issueid, txnid.
                    detail.put("uid", cursor.getString(0));
                    detail.put("issueid", cursor.getString(1));
                    detail.put("txnid", cursor.getString(2));
                 
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
	}
	
	public String deleteIssueRead(String id){

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by uid, not by issueid.
        String selectQuery = "DELETE from issueRead where uid=?";
        try {
            db.execSQL(selectQuery, new Object[] { String.valueOf(id) });

        }catch (Exception e){
            e.printStackTrace();
        }


        return "yes";
    }
	
	public synchronized ArrayList<HashMap<String, String>> getIssueReadById(String id){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	// Returns one map per matching row, each holding the issueid passed in, so the list
        	// size is the number of matching rows.
        	Cursor cursor = db.query("issueRead", new String[] {"issueid"},  "issueid = ?",
                    new String[] { id }, null, null, null);
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("issueid", cursor.getString(0));              
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
		
	}
	
	/*LOCATIONS STARTS*/
	public synchronized void insertLocation(HashMap<String, String> map){
		
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
		
        values.put("locid", map.get("locid"));
        values.put("locname", map.get("locname"));
        values.put("loccode", map.get("loccode"));
        values.put("cordinates", map.get("cordinates"));
        
        values.put("address", map.get("address"));
        values.put("area", map.get("area"));
        values.put("city", map.get("city"));
        values.put("unitname", map.get("unitname"));
        values.put("incharge", map.get("incharge"));
        values.put("siteid", map.get("siteid"));
        
        
        try {
        	db.insert("locations", null, values);
        } catch (Exception e){
        	e.printStackTrace();
        }
        
	}
	/**
	 * Inserts one locations row per object in the array, reading the server field names and
	 * mapping them to local columns.
	 */
	public synchronized void insertLocationsnew(JSONArray locations) {

		SQLiteDatabase db = this.getWritableDatabase();
		// All rows go in one transaction, so the batch is written with one commit instead of one
		// per row.
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement("INSERT INTO locations (locid,locname,loccode,cordinates,address,area,city,unitname,incharge,siteid,isdisabled,locobject) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

		JSONObject jobject;

		try {
			int size = locations.length();
			for (int i = 0; i < size; i++) {
				jobject = locations.optJSONObject(i);

				// optString yields "" for a missing key, never null, so these binds are always
				// given a value.
				stmt.bindString(1, jobject.optString("_id"));
				stmt.bindString(2, jobject.optString("nfcTag"));
				stmt.bindString(3, jobject.optString("locationCode"));		
			
				JSONObject geoloc= jobject.optJSONObject("loc");				
				stmt.bindString(4, geoloc.toString());
			
				
				stmt.bindString(5, jobject.optString("address"));
				stmt.bindString(6, jobject.optString("area"));
				stmt.bindString(7, jobject.optString("city"));
				stmt.bindString(8, jobject.optString("unitName"));
				stmt.bindString(9, jobject.optString("inchargeName"));
				stmt.bindString(10, jobject.optString("siteId"));
				// Stored as text. checkLocationDisabled looks for exactly 'true', and
				// getAllLocations looks for 'false', 'Null' or 'NULL'. A missing key stores "",
				// which matches none of them, so that location is left out of both.
				stmt.bindString(11, jobject.optString("isDisabled"));
				// Keeps the whole source object as text in locobject.
				stmt.bindString(12, jobject+"");

				stmt.execute();

				// Clears this row's values so the reused statement starts empty for the next
				// object.
				stmt.clearBindings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success is marked after the catch. When a row throws, the loop stops but the rows
		// already executed are still committed. For example, a missing "loc" object leaves geoloc
		// null and toString throws.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public synchronized void removeWebDeletedLocations(ArrayList<String> edited) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < edited.size(); i++) {
			sb.append("?,");

		}
		// Builds one placeholder per id so the ids are bound rather than spliced into the SQL.
		String condition = sb + "";
		// Precondition: edited must hold at least one id. Three ids build "?,?,?," and dropping
		// the last comma gives "?,?,?". With none the string is empty and substring(0, -1) throws.
		// This runs outside the try, so the exception reaches the caller.
		condition = condition.substring(0, condition.length() - 1);

		SQLiteDatabase db = this.getWritableDatabase();
		// Keeps only the listed locids and deletes every other location row, whatever its siteid.
		String selectQuery = "DELETE  FROM locations where locid  not in(" + condition + ")";
		try {

			db.execSQL(selectQuery, edited.toArray());
			Log.i("editedlist", "truelocations");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public synchronized void updateLocation(String id, String name, String code, String cord, String address, 
			String area, String city, String unit, String incharge){
		
		SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "UPDATE locations SET locname=?,loccode=?,cordinates=?,address=?,area=?,city=?,unitname=?,incharge=? where locid=?";
        try {
        	// String.valueOf on a null argument yields the text "null", so a null parameter is
        	// written as that string rather than SQL NULL.
        	db.execSQL(selectQuery, new Object[] { String.valueOf(name), String.valueOf(code), String.valueOf(cord),
        			String.valueOf(address), String.valueOf(area), String.valueOf(city), String.valueOf(unit),
        			String.valueOf(incharge), String.valueOf(id) });
        } catch(Exception e){
        	e.printStackTrace();	
        }
	}
	
	public synchronized ArrayList<HashMap<String, String>> getGeneralLocation(String siteid){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		// Matches only these two exact spellings of the name, within one site.
		String selectQuery = "SELECT  * FROM locations where locname IN ('general','General') AND siteid= ?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(siteid) });
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    // Reads by position, so the locations table must keep locid, locname, loccode,
                    // cordinates, address, area, city, unitname, incharge and siteid as its first
                    // ten columns. This is the order insertLocationsnew writes them.
                    detail.put("locid", cursor.getString(0));
                    detail.put("locname", cursor.getString(1));
                    detail.put("loccode", cursor.getString(2));
                    detail.put("cordinates", cursor.getString(3));
                    detail.put("address", cursor.getString(4));
                    detail.put("area", cursor.getString(5));
                    detail.put("city", cursor.getString(6));
                    detail.put("unitname", cursor.getString(7));
                    detail.put("incharge", cursor.getString(8));
                    detail.put("siteid", cursor.getString(9));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
	}
	
	public synchronized ArrayList<HashMap<String, String>> getLocationById(String lid){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT  * FROM locations where locid=?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(lid) });
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("locid", cursor.getString(0));
                    detail.put("locname", cursor.getString(1));
                    detail.put("loccode", cursor.getString(2));
                    detail.put("cordinates", cursor.getString(3));
                    detail.put("address", cursor.getString(4));
                    detail.put("area", cursor.getString(5));
                    detail.put("city", cursor.getString(6));
                    detail.put("unitname", cursor.getString(7));
                    detail.put("incharge", cursor.getString(8));
                    detail.put("siteid", cursor.getString(9));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
        Log.i("loclength", ""+lid);
		return details;
		
	}
	
	public synchronized ArrayList<HashMap<String, String>> getLocationByIdSiteId(String lid, String siteid){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT  * FROM locations where locid=? AND siteid = ?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(lid), String.valueOf(siteid) });
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("locid", cursor.getString(0));
                    detail.put("locname", cursor.getString(1));
                    detail.put("loccode", cursor.getString(2));
                    detail.put("cordinates", cursor.getString(3));
                    detail.put("address", cursor.getString(4));
                    detail.put("area", cursor.getString(5));
                    detail.put("city", cursor.getString(6));
                    detail.put("unitname", cursor.getString(7));
                    detail.put("incharge", cursor.getString(8));
                    detail.put("siteid", cursor.getString(9));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
		
	}
	
	public synchronized HashMap<String, String> getLocationbyCodeNewFunc(String code){
	
		HashMap<String, String> detail = new HashMap<String, String>();
		
		String selectQuery = "SELECT  * FROM locations where loccode=?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(code) });
        	// Every matching row writes into the same map. When several rows share a loccode, the
        	// last one's values are returned; no match returns an empty map.
        	if (cursor.moveToFirst()) {
                do {                	
                    detail.put("locid", cursor.getString(0));
                    detail.put("locname", cursor.getString(1));
                    detail.put("loccode", cursor.getString(2));
                    detail.put("cordinates", cursor.getString(3));
                    detail.put("address", cursor.getString(4));
                    detail.put("area", cursor.getString(5));
                    detail.put("city", cursor.getString(6));
                    detail.put("unitname", cursor.getString(7));
                    detail.put("incharge", cursor.getString(8));
                    detail.put("siteid", cursor.getString(9));
                    
                    
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return detail;
		
	}
	
	public synchronized ArrayList<HashMap<String, String>> getLocationbyCode(String code, String siteid){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT  * FROM locations where loccode=? and siteid=?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(code), String.valueOf(siteid) });
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("locid", cursor.getString(0));
                    detail.put("locname", cursor.getString(1));
                    detail.put("loccode", cursor.getString(2));
                    detail.put("cordinates", cursor.getString(3));
                    detail.put("address", cursor.getString(4));
                    detail.put("area", cursor.getString(5));
                    detail.put("city", cursor.getString(6));
                    detail.put("unitname", cursor.getString(7));
                    detail.put("incharge", cursor.getString(8));
                    detail.put("siteid", cursor.getString(9));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
		
	}
	public boolean checkLocationDisabled(String siteId, String locationCode) {
		boolean locationDisabled = false;
		// A row counts as disabled only when isdisabled holds exactly the text 'true'. No match,
		// or a failed query, returns false.
		String selectQuery = "SELECT * FROM locations WHERE siteid= ? AND (isdisabled = 'true') AND (loccode = ?)";
		
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(siteId), String.valueOf(locationCode) });
			locationDisabled = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return locationDisabled;
	}
	
	public synchronized ArrayList<HashMap<String, String>> getAllLocations(String siteid){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT * FROM locations WHERE siteid= ?"
				+ " AND (isdisabled = 'false' or isdisabled = 'Null' or isdisabled = 'NULL')";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(siteid) });
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("locid", cursor.getString(0));
                    detail.put("locname", cursor.getString(1));
                    detail.put("loccode", cursor.getString(2));
                    detail.put("cordinates", cursor.getString(3));
                    detail.put("address", cursor.getString(4));
                    detail.put("area", cursor.getString(5));
                    detail.put("city", cursor.getString(6));
                    detail.put("unitname", cursor.getString(7));
                    detail.put("incharge", cursor.getString(8));
                    detail.put("siteid", cursor.getString(9));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
		
	}
	
	public String deleteAllLocationsBySiteId(String id){
        
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from locations WHERE siteid=?";
        try {
            db.execSQL(selectQuery, new Object[] { String.valueOf(id) });
            
        }catch (Exception e){
            e.printStackTrace();
        }
     
       
        return "yes";
    }
	
	/**
	 * Clears locations for every site.
	 */
	public String deleteAllLocations(){
		
		String selectQuery = "DELETE from locations";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	db.execSQL(selectQuery);
        	
        }catch (Exception e){
        	e.printStackTrace();
        }
     
        return "yes";
    }
	/*LOCATIONS ENDS*/
	
	
	
	/*DEPARTMENTS STARTS*/
	public synchronized void insertDepartment(HashMap<String, String> map){
		
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
		
        values.put("deptid", map.get("deptid"));
        values.put("deptname", map.get("deptname"));
        values.put("isComp", map.get("isComp"));
        // parseInt runs before the try, so a missing or non-numeric genDept throws
        // NumberFormatException to the caller and nothing is inserted.
        values.put("genDept", Integer.parseInt(map.get("genDept")));
        
        
        try {
        	db.insert("departments", null, values);
        } catch (Exception e){
        	e.printStackTrace();
        }
        
        
        
	}
	/**
	 * Inserts one departments row per object in the array and records which department is common.
	 */
	public synchronized void insertDepartmentsnew(JSONArray departments,Global global) {
		String deptvalue;

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement("INSERT INTO departments (deptid,deptname,isComp,genDept) VALUES (?,?,?,?)");
		
		JSONObject jobject;
		
		try {
			int size = departments.length();
			for (int i = 0; i < size; i++) {
				jobject = departments.optJSONObject(i);
				if (jobject.optString("isCommon").equals("true")) {
					
					// The id of a common department is saved to the "generaldept" preference with
					// commit(), which writes before returning. If several departments are common,
					// the last one in the array wins.
					Global.appPref
							.edit()
							.putString("generaldept",
									jobject.optString("_id")).commit();
					
					// genDept is bound as the text "1" for a common department and "0" for the
					// rest.
					deptvalue = 1 + "";
				} else {
					deptvalue = 0 + "";
				}
				stmt.bindString(1, jobject.optString("_id"));
				stmt.bindString(2, jobject.optString("name"));
				stmt.bindString(3, jobject.optString("isCompliance"));
				stmt.bindString(4, deptvalue);

				stmt.execute();

				stmt.clearBindings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public synchronized String getDepartmentname(String did){
		String deptName=null;
		String selectQuery = "SELECT  * FROM departments where deptid=?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(did) });
        	if (cursor.moveToFirst()) {
                do {
                	

                		// Each row overwrites deptName, so the last matching row's name is
                		// returned. It stays null when deptid has no row or the query fails.
                		deptName=cursor.getString(1);
                    
                    
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return deptName;
	}
	
	public synchronized ArrayList<HashMap<String, String>> getDepartment(String did){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT  * FROM departments where deptid=?";
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(did) });
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("deptid", cursor.getString(0));
                    detail.put("deptname", cursor.getString(1));
                    detail.put("isComp", cursor.getString(2));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
		
	}
	
	public synchronized ArrayList<HashMap<String, String>> getDepartmentlist(Set<String> arry){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
// Runs one query per id. Ids with no department row add nothing, and the result follows the set's
// iteration order.
for(String did:arry){
			
			String selectQuery = "SELECT  * FROM departments where deptid=?";
			SQLiteDatabase db = this.getWritableDatabase();
	        try {
	        	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(did) });
	        	if (cursor.moveToFirst()) {
	                do {
	                	HashMap<String, String> detail = new HashMap<String, String>();
	                    detail.put("deptid", cursor.getString(0));
	                    detail.put("deptname", cursor.getString(1));
	                    detail.put("isComp", cursor.getString(2));
	                    
	                    details.add(detail);
	                } while (cursor.moveToNext());
	            }
	        	cursor.close();
	        } catch(Exception e){
	        	e.printStackTrace();	
	        }
        }
		return details;
		
	}
	
	/*DEPARTMENTS ENDS*/
	
	public synchronized ArrayList<HashMap<String, String>> getAllReporttypes(){
		
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		
		
		SQLiteDatabase db = this.getWritableDatabase();
        try {
        	String reportquery = "SELECT id,name FROM reporttypes";
        	Cursor cursor = db.rawQuery(reportquery, null);
        	if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> detail = new HashMap<String, String>();
                    // Each map holds a single entry keyed by the report type name, with its id as
                    // the value.
                    detail.put(cursor.getString(1), cursor.getString(0));
                    
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        	cursor.close();
        } catch(Exception e){
        	e.printStackTrace();	
        }
		return details;
		
	}
	
	public synchronized ArrayList<HashMap<String, String>> getlocationsGalleryFIlter(Set<String> siteid) {
		
		Set<String> deptFltQuery=new HashSet<String>();
		Set<String> categFltQuery=new HashSet<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		 String site="";
		 ArrayList<String> siteArgs = new ArrayList<String>();
		for(String dept:siteid){
			
			 try {
				 site+="?,";
				 siteArgs.add(dept);
			 }catch(Exception e){e.printStackTrace();}
			 }
		 // Same precondition as removeWebDeletedLocations: an empty siteid set leaves site empty,
		 // and substring(0, -1) throws before the query is tried.
		 site=site.substring(0,site.length()-1);
		 ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
		 String query="SELECT * FROM 'locations' where siteid IN  ("+site+") ";
			try {
				Cursor cursor = db.rawQuery(query, siteArgs.toArray(new String[0]));
	        	if (cursor.moveToFirst()) {
	                do { 
	                	HashMap<String, String> detail = new HashMap<String, String>();
	                    // Each map holds one entry, column 1 mapped to column 0, so a caller must
	                    // already know the key to read the value.
	                    detail.put(cursor.getString(1), cursor.getString(0));
	                    details.add(detail);
	                } while (cursor.moveToNext());
	            }
	        	cursor.close();
	        
			}catch(Exception e) {
				e.printStackTrace();
			}
		
		return details;
	
	}
	
	
	
}
