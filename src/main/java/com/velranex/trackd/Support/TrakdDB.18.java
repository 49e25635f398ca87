package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.velranex.trackd.DataModels.Peoplemodel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite helper for the users, currentuser and schedulestable tables. Reads that go through
 * getString(n) assume the users columns are in the order userid, siteid, name, permissions,
 * departments, access.
 */
public class TrakdDB extends SQLiteOpenHelper {
	
	
	/**
	 * If several rows match siteid, each one overwrites the same four keys, so the last row read
	 * wins. If no row matches, the map comes back empty.
	 */
	public synchronized HashMap<String, String> getcurrentuserPerm(String siteid) {
		String query = "SELECT * FROM currentuser where siteid=?";
		SQLiteDatabase db = getWritableDatabase();
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			Cursor c = db.rawQuery(query, new String[] { siteid });
			if (c.moveToFirst()) {
				do {
					{

						map.put("isissuer", c.getString(2));
						map.put("name", c.getString(3));
						map.put("alldeptaccess", c.getString(4));
						map.put("departments", c.getString(5));

					}
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public String deleteAllPermsCurrentUser() {
		SQLiteDatabase sqldb = this.getWritableDatabase();
		try {
			sqldb.execSQL("DELETE from currentuser");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	/**
	 * params must contain "name", because trim() is called on it. Any other key that is absent is
	 * stored as NULL.
	 */
	public synchronized void insertUserstable(HashMap<String, String> params) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", params.get("userid"));
		values.put("siteid", params.get("siteid"));
		values.put("name", params.get("name").trim());
		values.put("permissions", params.get("permissions"));
		values.put("departments", params.get("departments"));
		values.put("access", params.get("access"));
		
		values.put("viewerdepartments", params.get("viewerdepartments"));
		values.put("vieweraccess", params.get("vieweraccess"));
		try {
			db.insert("users", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * userslist must be non-empty, because the trailing-comma cut runs before the try block. Each
	 * id is quoted with sqlEscapeString, so the values are inlined rather than bound.
	 */
	public synchronized void removeWebDeletedUsers(ArrayList<String> userslist) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < userslist.size(); i++) {
			builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(userslist.get(i))) + ",");
		}
		String convertedsites = builder + "";
		// Drops the trailing comma. For example, "'a','b'," becomes "'a','b'".
		convertedsites = convertedsites.substring(0,
				convertedsites.length() - 1);

		SQLiteDatabase db = this.getWritableDatabase();
		String query = "DELETE  FROM users where userid  not in(" + convertedsites + ")";
		try {
			db.execSQL(query);
			Log.i("editedlist", "trueusers");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps userid to name. A user stored once per site appears in several rows, and the later row
	 * overwrites the earlier one.
	 */
	public synchronized HashMap<String, String> getUsersMap() {
		HashMap<String, String> usersmap = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM users", null);
			if (c.moveToFirst()) {
				do {

					usersmap.put(c.getString(0), c.getString(2));

				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usersmap;
	}

	/**
	 * Returns null when the user is unknown. If there are several rows, the name from the last one
	 * is kept.
	 */
	public synchronized String getUsersname(String userid) {
		String query = "SELECT * FROM users where userid=?";
		SQLiteDatabase db = this.getWritableDatabase();
		String usersname = null;
		try {
			Cursor c = db.rawQuery(query, new String[] { userid });
			if (c.moveToFirst()) {
				do {

					usersname = c.getString(2);

				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return usersname;
	}

	public synchronized boolean getUsersWithSiteIdDeptIdUserId(String siteid,
			String deptid, String userid) {
		ArrayList<HashMap<String, String>> deptslistwithuserid = new ArrayList<HashMap<String, String>>();
		// LIKE '%6%' excludes any permissions value containing the digit 6. The departments test
		// is a substring match, so deptid "1" also matches a departments value holding "12".
		String query = "SELECT * FROM users where siteid=? AND userid =? AND permissions NOT LIKE '%6%'"
				+ " AND (access='true' OR departments LIKE ?)";
		SQLiteDatabase db = this.getWritableDatabase();
		boolean iscountresult = false;
		try {
			Cursor c = db.rawQuery(query, new String[] { siteid, userid, "%" + deptid + "%" });
			if (c.moveToFirst()) {
				iscountresult = true;

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iscountresult;
	}

	/**
	 * Despite the name, this returns only 1 or 0: 1 if at least one user at the site has editor or
	 * viewer access to deptid, otherwise 0.
	 */
	public synchronized int getUsersWithSiteIdDeptIdCOUNT(String siteid,
			String deptid) {
		String query = "SELECT * FROM users where siteid=? AND permissions NOT LIKE '%6%' AND (("
				+ "access='true' OR departments LIKE ?) or ("
				+ "vieweraccess='true' OR viewerdepartments LIKE ?) )";
		SQLiteDatabase db = this.getWritableDatabase();
		int iscountresult = 0;
		try {
			// The same pattern is bound twice, once for departments and once for
			// viewerdepartments.
			Cursor c = db.rawQuery(query, new String[] { siteid, "%" + deptid + "%", "%" + deptid + "%" });
			if (c.moveToFirst()) {
				iscountresult = 1;

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iscountresult;
	}

	public synchronized ArrayList<HashMap<String, String>> getUsersWithSiteId(
			String siteid) {
		ArrayList<HashMap<String, String>> usersdata = new ArrayList<HashMap<String, String>>();
		String query = "SELECT * FROM users where siteid=? AND permissions NOT LIKE '%6%' ";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(query, new String[] { siteid });
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", c.getString(0));
					params.put("siteid", c.getString(1));
					params.put("name", c.getString(2));
					params.put("permissions", c.getString(3));
					params.put("departments", c.getString(4));
					params.put("access", c.getString(5));
					usersdata.add(params);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usersdata;
	}

	/**
	 * Same filter as getUsersWithSiteIdDeptIdUserId, but it returns every matching row as a map of
	 * the first six columns.
	 */
	public synchronized ArrayList<HashMap<String, String>> getUsersWithSiteIdDeptId(
			String siteid, String deptid) {
		ArrayList<HashMap<String, String>> deptslistwithsiteid = new ArrayList<HashMap<String, String>>();
		String query = "SELECT * FROM users where siteid=? AND permissions NOT LIKE '%6%' AND ("
				+ "access='true' OR departments LIKE ?)";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(query, new String[] { siteid, "%" + deptid + "%" });
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", c.getString(0));
					params.put("siteid", c.getString(1));
					params.put("name", c.getString(2));
					params.put("permissions", c.getString(3));
					params.put("departments", c.getString(4));
					params.put("access", c.getString(5));
					deptslistwithsiteid.add(params);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deptslistwithsiteid;
	}

	/**
	 * Matches only permissions exactly equal to '4', across all sites. The caller's own userid is
	 * left out, and userid must be non-null.
	 */
	public synchronized Set<String> getUsersCount(String userid) {
		HashMap<String, String> uniqueusersnames = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		Set<String> uniqueRegions = new HashSet<String>();
		try {

			Cursor c = db.rawQuery("SELECT * FROM users where permissions='4'", null);
			if (c.moveToFirst()) {
				do {
					if (!userid.equals(c.getString(0))) {
						uniqueRegions.add(c.getString(0));
						Log.i("uniqueusersnames", "" + c.getString(0));
					}

				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uniqueRegions;
	}

	/**
	 * The department patterns are built once and then reused for a query per site. The returned
	 * set merges the userids from all of those sites.
	 */
	public synchronized Set<String> getUsersForRepeat(JSONArray siteids,
			JSONArray depIds, String userid) {
		Set<String> uniqueRegions = new HashSet<String>();
		Set<String> usersids = new HashSet<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		String globaldepids1 = "";
		ArrayList<String> depLikes = new ArrayList<String>();

		for (int i = 0; i < depIds.length(); i++) {
			// getString throws before either list changes, so a bad entry adds neither a pattern
			// nor a placeholder. This keeps the ? count equal to the bound arguments.
			try {
				depLikes.add("%" + depIds.getString(i) + "%");
				globaldepids1 += " OR departments LIKE ?";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		for (int j = 0; j < siteids.length(); j++) {
			try {
				String query = "SELECT * FROM users where siteid=? AND permissions NOT LIKE '%6%' AND ("
						+ "access='true'" + globaldepids1 + ")";
				ArrayList<String> args = new ArrayList<String>();
				// The argument order must follow the query: siteid first, then one pattern per "
				// OR departments LIKE ?" clause.
				args.add(siteids.getString(j));
				args.addAll(depLikes);
				Cursor c = db.rawQuery(query, args.toArray(new String[0]));
				if (c.moveToFirst()) {
					do {
						if (!userid.equals(c.getString(0))) {
							uniqueRegions.add(c.getString(0));

						}

					} while (c.moveToNext());
				}
				c.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return uniqueRegions;
	}

	/**
	 * Only the userid set is returned. The name set is filled but never handed back.
	 */
	public synchronized Set<String> getUsersCountDeptid(String siteid,
			JSONArray depIds, String userid) {
		Set<String> uniqueusersnames = new HashSet<String>();
		Set<String> uniqueRegions = new HashSet<String>();
		String globaldepids1 = "";
		ArrayList<String> args = new ArrayList<String>();
		args.add(siteid);
		for (int i = 0; i < depIds.length(); i++) {
			try {
				args.add("%" + depIds.getString(i) + "%");
				globaldepids1 += " OR departments LIKE ?";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		String query = "SELECT * FROM users where siteid=? AND permissions NOT LIKE '%6%' AND ("
				+ "access='true' " + globaldepids1 + ")";
		SQLiteDatabase db = this.getWritableDatabase();
		try {

			Cursor c = db.rawQuery(query, args.toArray(new String[0]));
			if (c.moveToFirst()) {
				do {
					if (!userid.equals(c.getString(0))) {
						uniqueRegions.add(c.getString(0));
						uniqueusersnames.add(c.getString(2));
					}

				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uniqueRegions;
	}

	/**
	 * The result starts with searchedusers if that list is non-empty, otherwise with every value
	 * of usersmap. Matching database users are then appended. sites must be non-empty, because its
	 * trailing-comma cut has no guard.
	 */
	public synchronized ArrayList<Peoplemodel> getFilteredusers(
			Set<String> depIds, Set<String> sites,
			String loggedinuserid, Set<String> searchedexcludeids,
			HashMap<String, Peoplemodel> usersmap, ArrayList<Peoplemodel> searchedusers) {

		String globalsites = "";
		String globaldepids1 = "";
		ArrayList<String> depLikes = new ArrayList<String>();
		ArrayList<Peoplemodel> usersmodelarrray = new ArrayList<Peoplemodel>();
		if (searchedusers != null && searchedusers.size() > 0) {

			usersmodelarrray.addAll(searchedusers);
		} else {

			for (Peoplemodel pm : usersmap.values()) {

				usersmodelarrray.add(pm);

			}
		}
		StringBuilder suitesbuilder = new StringBuilder();
		StringBuilder fusersbuilder = new StringBuilder();
		String excusers = "";
		if (searchedexcludeids != null && searchedexcludeids.size() > 0) {
			for (String s : searchedexcludeids) {
				fusersbuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(s)) + ",");
			}
			String finaluserids = fusersbuilder.toString();
			int excudes = finaluserids.length();
			finaluserids = finaluserids.substring(0, excudes - 1);

			// The excluded ids and site ids are inlined as escaped literals. Only the department
			// patterns are bound through ?.
			excusers = " userid NOT IN (" + finaluserids + ") AND ";

		}

		for (String s : sites) {
			suitesbuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(s)) + ",");
		}
		String finaLsites = suitesbuilder.toString();
		int length = finaLsites.length();
		globalsites = finaLsites.substring(0, length - 1);

		try {
			for (String deptid : depIds) {

				try {

					depLikes.add("%" + deptid + "%");
					globaldepids1 += " OR departments LIKE ?";

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// GROUP_CONCAT(siteid) joins all of a user's sites into one comma-separated string,
			// giving one row per userid ordered by name.
			String query = "SELECT userid,name, GROUP_CONCAT(siteid)  FROM (SELECT * FROM (users) where "
					+ excusers + " siteid IN (" + globalsites + ") AND permissions NOT LIKE '%6%' AND ("
					+ "access='true' " + globaldepids1 + ")  ) GROUP BY userid ORDER By name";

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				// The bound arguments are only depLikes, since they are the only placeholders in
				// the query.
				Cursor c = db.rawQuery(query, depLikes.toArray(new String[0]));
				if (c.moveToFirst()) {
					do {
						Peoplemodel pm = new Peoplemodel();
						if (!loggedinuserid.equals(c.getString(0))) {

							pm.setUserid(c.getString(0));
							pm.setName(c.getString(1));
							pm.setSiteids(c.getString(2));
							usersmodelarrray.add(pm);

						}
					} while (c.moveToNext());

				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return usersmodelarrray;
	}

	/**
	 * Lists every user without a 6 in permissions, apart from the excluded ids and the caller.
	 * Each user has their sites concatenated. usersmap is not read.
	 */
	public synchronized ArrayList<Peoplemodel> getusersAddparticipants(
			String userid, Set<String> searchedexcludeids,
			HashMap<String, Peoplemodel> usersmap) {

		String excusers = "";
		ArrayList<Peoplemodel> usersmodelarrray = new ArrayList<Peoplemodel>();
		StringBuilder suitesbuilder = new StringBuilder();
		StringBuilder fusersbuilder = new StringBuilder();

		if (searchedexcludeids != null && searchedexcludeids.size() > 0) {
			for (String s : searchedexcludeids) {
				fusersbuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(s)) + ",");
			}
			String finaluserids = fusersbuilder.toString();
			int excudes = finaluserids.length();
			finaluserids = finaluserids.substring(0, excudes - 1);

			excusers = " userid NOT IN (" + finaluserids + ") AND ";

		}

		try {

			String query = "SELECT userid,name, GROUP_CONCAT(siteid)  FROM (SELECT * FROM users where "
					+ excusers + " permissions NOT LIKE '%6%'   ) GROUP BY userid ORDER By name";

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				Cursor c = db.rawQuery(query, null);
				if (c.moveToFirst()) {
					do {
						Peoplemodel pm = new Peoplemodel();
						if (!userid.equals(c.getString(0))) {

							pm.setUserid(c.getString(0));
							pm.setName(c.getString(1));
							pm.setSiteids(c.getString(2));
							usersmodelarrray.add(pm);

						}
					} while (c.moveToNext());

				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return usersmodelarrray;
	}

	
	/**
	 * The single ? inside IN binds exactly one value, so userids is treated as one id. If nothing
	 * matches, an empty Peoplemodel is returned.
	 */
	public synchronized Peoplemodel getUserSites(String userids) {
		Peoplemodel pm = new Peoplemodel();


		String query = "SELECT userid,name, GROUP_CONCAT(siteid)  FROM (SELECT * FROM (users) where userid IN (?))"
				+ "  GROUP BY userid ";

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			Cursor c = db.rawQuery(query, new String[] { userids });
			if (c.moveToFirst()) {
				do {
					pm.setUserid(c.getString(0));
					pm.setName(c.getString(1));
					pm.setSiteids(c.getString(2));

				} while (c.moveToNext());

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pm;
	}
	
	/**
	 * Runs one query per array entry. optString yields "" for a non-string entry, which matches no
	 * user, and unknown ids are skipped.
	 */
	public synchronized ArrayList<Peoplemodel> getAllUserSites(JSONArray userids) {
		ArrayList<Peoplemodel> pmlist = new ArrayList<>();
		
		for(int i=0;i<userids.length();i++) {
			
			
		String query = "SELECT userid,name, GROUP_CONCAT(siteid)  FROM (SELECT * FROM (users) where userid IN (?))"
				+ "  GROUP BY userid ";

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			Cursor c = db.rawQuery(query, new String[] { userids.optString(i) });
			if (c.moveToFirst()) {
				do {
					Peoplemodel pm = new Peoplemodel();
					pm.setUserid(c.getString(0));
					pm.setName(c.getString(1));
					pm.setSiteids(c.getString(2));
					pmlist.add(pm);

				} while (c.moveToNext());

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		return pmlist;
	}
	

	/**
	 * GROUP BY userid collapses a user's site rows into one row. Here setSiteids receives a single
	 * siteid from column 1, not a concatenated list.
	 */
	public synchronized ArrayList<Peoplemodel> getAllusersmodelbyid(
			Set<String> allassignees) {
		ArrayList<Peoplemodel> usersmodelarrray = new ArrayList<Peoplemodel>();

		for (String userid : allassignees) {

			String query = "SELECT * FROM users where userid =? AND permissions NOT LIKE '%6%' GROUP BY userid";

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				Cursor c = db.rawQuery(query, new String[] { userid });
				if (c.moveToFirst()) {
					do {
						Peoplemodel pm = new Peoplemodel();
						{

							pm.setUserid(c.getString(0));
							pm.setName(c.getString(2));
							pm.setSiteids(c.getString(1));
							usersmodelarrray.add(pm);

						}
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return usersmodelarrray;
	}

	

	/**
	 * Like getusersAddparticipants without the exclude list. The caller's userid must be non-null.
	 */
	public synchronized ArrayList<Peoplemodel> getAllusersforUsersfragment(
			String userid) {
		ArrayList<Peoplemodel> usersmodelarrray = new ArrayList<Peoplemodel>();

		String query = "SELECT userid,name, GROUP_CONCAT(siteid)  FROM (SELECT * FROM users where "
				+ "permissions NOT LIKE '%6%' ) GROUP BY userid ORDER BY name";

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
					Peoplemodel pm = new Peoplemodel();
					if (!userid.equals(c.getString(0))) {
						{

							pm.setUserid(c.getString(0));
							pm.setName(c.getString(1));
							pm.setSiteids(c.getString(2));
							usersmodelarrray.add(pm);

						}
					}
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usersmodelarrray;
	}

	/**
	 * Keyed by name, so two users with the same name collapse into one entry and the later row
	 * wins. longid is the id to leave out.
	 */
	public synchronized HashMap<String, String> getAllusersforUserspage(String longid) {
		HashMap<String, String> all = new HashMap<String, String>();

		SQLiteDatabase db = this.getWritableDatabase();

		try {

			Cursor c = db.rawQuery("SELECT * FROM users where permissions NOT LIKE '%6%' ", null);
			if (c.moveToFirst()) {
				do {
					Peoplemodel pm = new Peoplemodel();
					if (!longid.equals(c.getString(0))) {

						all.put(c.getString(2), c.getString(0));

					}

				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}

	/**
	 * Maps name to userid for one site. Same-name users collapse, and the later row wins.
	 * Parameter order is siteid, then one pattern per department.
	 */
	public synchronized HashMap<String, String> getUsersAssignpage(String siteid,
			JSONArray depIds, String userid) {
		HashMap<String, String> uniqueusersnames = new HashMap<String, String>();
		String globaldepids1 = "";
		ArrayList<String> args = new ArrayList<String>();
		args.add(siteid);
		for (int i = 0; i < depIds.length(); i++) {
			try {
				args.add("%" + depIds.getString(i) + "%");
				globaldepids1 += " OR departments LIKE ?";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		String query = "SELECT * FROM users where siteid=? AND permissions NOT LIKE '%6%' AND ("
				+ "access='true'" + globaldepids1 + ")";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(query, args.toArray(new String[0]));
			if (c.moveToFirst()) {
				do {
					if (!userid.equals(c.getString(0))) {

						uniqueusersnames.put(c.getString(2),
								c.getString(0));
					}

				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return uniqueusersnames;

	}

	public String deleteAllUsers() {
		SQLiteDatabase sqldb = this.getWritableDatabase();
		try {
			sqldb.execSQL("DELETE from users");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "yes";
	}

	/**
	 * Column 5 is parsed as a JSON object. With several matching rows the last one wins. If a
	 * parse fails, the value already held is returned, or an empty object if there was none.
	 */
	public synchronized JSONObject getscheduleDeptid(String siteid,
			String scheduleid) {
		JSONObject departdid = new JSONObject();
		String selectQuery = "SELECT * FROM schedulestable where siteid=? AND scheduleid = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(selectQuery, new String[] { siteid, scheduleid });
			if (c.moveToFirst()) {
				do {

					departdid = new JSONObject(c.getString(5));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return departdid;
	}

}
