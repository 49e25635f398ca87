package com.velranex.trackd.Support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import java.util.ArrayList;
import org.json.JSONObject;

// Builds SQL queries for schedule second-layer records, runs them,
// and maps each row to a schedulesecondlayermodel.
public class TrakdDB extends SQLiteOpenHelper{

	/**
	 * Returns slots of one site and schedule that have a matching report row. Rows are read in the
	 * column order of the outer select below. If dept is null, rows from every department are
	 * returned.
	 */
	public ArrayList<schedulesecondlayermodel> getSubmittedSecondlayer(String deviceTimeForDb, String siteid,String day,String scheduletype ,String date,String month,String createdon, int timeincls,String scheduleid,String week,String scheduledonRev_week,String scheduledonRev_monthly,long deteledon,String scheduledonRev_monthlyspecificweek,String dept) {
		String query = "";
		String[] args;
		if(dept != null) {

			// The outer select picks columns by name and keeps only rows where submitted > 0,
			// meaning a report row was joined. Its column order fixes the cursor indexes 0 to 11
			// used below. Weekly and monthly anytime slots match on scheduledonRev being strictly
			// greater than the cutoff, while monthlyspecificweek matches on greater than or equal.
			query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,id,status,reportobject,tag,flagscount,locationid from "+
					"(select " +
					"s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.status,r.reportobject," +
					"s.tag,r.flagscount,s.locationid, " +
					"CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted " +
					"from slots s left join " +
					"(" + "SELECT * FROM " +
					"reportstable " + ") r ON r.formattedid=s.id " +
					" where (r.scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or " +
					"      (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or " +
					"     (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and  s.siteid=? " +
					"AND s.department = ? AND s.scheduleid = ?" +
					" AND ((slottype='dailyanytime') or (slottype='daily')  or (slottype='monthlyspecificweek')  or (slottype='weeklyanytime')  or (slottype='onetimeanytime')  or (slottype='monthlyanytime')  or (slottype='weeklyspecificdayanytime' AND" +
					" day =?) or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?" +
					") " +
					" or (slottype='monthlyspecificdateanytime' and `date` =?) OR (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
					" or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
					"OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND sloton = ?)) AND " +
					"((createdoninms < ? and s.isdeteled ='false') " + " OR (s.isdeteled = 'true' AND s.deletedoninms >= ?)) " +
					"AND slottype not in ('adhoc') And submitted>0)" + " ";
			// Positional: 18 values for 18 placeholders, with dept right after siteid.
			// deviceTimeForDb fills both r.scheduledon and sloton. A slot counts if it was created
			// before createdon and is not deleted, or was deleted at or after deteledon.
			args = new String[]{deviceTimeForDb, scheduledonRev_week, scheduledonRev_monthly, scheduledonRev_monthlyspecificweek, siteid,
					dept, scheduleid, day, week, day, date, day, week, day, date, deviceTimeForDb, createdon, String.valueOf(deteledon)};

		}
		else {

			query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,id,status,reportobject,tag,flagscount,locationid from "+
					"(select " +
					"s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.status,r.reportobject," +
					"s.tag,r.flagscount,s.locationid, " +
					"CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted " +
					"from slots s left join " +
					"(" + "SELECT * FROM " +
					"reportstable " + ") r ON r.formattedid=s.id " +
					" where (r.scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or " +
					"      (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or " +
					"     (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and  s.siteid=? "  +
					"AND s.scheduleid = ?" +
					" AND ((slottype='dailyanytime') or (slottype='daily')  or (slottype='monthlyspecificweek')  or (slottype='weeklyanytime')  or (slottype='onetimeanytime')  or (slottype='monthlyanytime')  or (slottype='weeklyspecificdayanytime' AND" +
					" day =?) or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?" +
					") " +
					" or (slottype='monthlyspecificdateanytime' and `date` =?) OR (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
					" or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
					"OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND sloton = ?)) AND " +
					"((createdoninms < ? and s.isdeteled ='false') " + " OR (s.isdeteled = 'true' AND s.deletedoninms >= ?)) " +
					"AND slottype not in ('adhoc') And submitted>0)" + " ";
			// Same as the dept branch minus dept, so 17 values. Any edit to either SQL string must
			// be mirrored here.
			args = new String[]{deviceTimeForDb, scheduledonRev_week, scheduledonRev_monthly, scheduledonRev_monthlyspecificweek, siteid,
					scheduleid, day, week, day, date, day, week, day, date, deviceTimeForDb, createdon, String.valueOf(deteledon)};

		}
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<schedulesecondlayermodel> schedulelist = new ArrayList<schedulesecondlayermodel>();
		try {
			Cursor cursor = db.rawQuery(query,args);
			if (cursor.moveToFirst()){
				do {
					schedulesecondlayermodel model = new schedulesecondlayermodel();
					model.setSchedulename(cursor.getString(0));
					model.setSlotid(cursor.getString(1));
					model.setReportname(cursor.getString(2));
					model.setScheduleid(cursor.getString(3));
					model.setDepartment(cursor.getString(4));
					model.setScheduletype(cursor.getString(5));
					model.setSubmittedreportid(cursor.getString(6));
					// Index 7 is r.status, stored through setOffline.
					model.setOffline(cursor.getString(7));
					// A null or non-JSON reportobject throws here. That ends the loop, and the
					// rows read so far are returned.
					model.setRepobj(new JSONObject(cursor.getString(8)));
					model.setTag(cursor.getString(9));
					model.setFlagscount(cursor.getString(10));
					model.setLocationid(cursor.getString(11));
					schedulelist.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return schedulelist;
	}
	/**
	 * Returns due slots of one site and schedule that have no report for deviceTimeForDb. If dept
	 * is null, the department filter is dropped.
	 */
	public ArrayList<schedulesecondlayermodel> getMissedslotsSecondlayer(String deviceTimeForDb, String siteid,String day,String scheduletype ,String date,String month,String createdon, int timeincls,String scheduleid,String week, long deteledon,String  dept) {
		String query = "";
		String[] args;
		if(dept != null) {
			// The query depends on whether deviceTimeForDb equals today's date in
			// Global.mobtimeFormat5.
			String day_checkdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
			if (day_checkdate.equals(deviceTimeForDb)) {
				// For today, anytime slot types are excluded and only slots with timeinseconds <=
				// timeincls count. The output of getSkipmonths(month) is spliced in just before
				// "holidays NOT LIKE". It must leave that clause joinable and add no placeholders,
				// because args cover only the fixed ones.
				query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,nextslotseconds,locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid  from " +
						"(select " +
						"s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,s.nextslotseconds,s.locationid," +
						"s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation,s.locationid, " +
						"CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed " +
						"from slots s  left join " +
						"(SELECT * FROM " +
						"reportstable where " +
						"scheduledon=?) r ON r.formattedid=s.id " +
						" where s.siteid=? " +
						"And s.scheduleid =?  " +
						"And s.department =?  AND ((slottype='daily') " +
						" OR  (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
						"  or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
						"OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND sloton = ?)) AND " +
						"((createdoninms < ? and s.isdeteled ='false') " + " OR (s.isdeteled = 'true' AND s.deletedoninms >= ?))  " + "And holidaysetdays not like '%' || ? || '%' " + getSkipmonths(month)+" holidays NOT LIKE '%' || ? || '%' AND timeinseconds <= ?" + " AND slottype not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek')and missed = 1) ";
				// 14 values. deviceTimeForDb is bound four times: scheduledon, sloton, and the
				// holidaysetdays substring test. day is bound for the day filters and the holidays
				// substring test. timeincls goes in as text.
				args = new String[]{deviceTimeForDb, siteid, scheduleid, dept, day, week, day, date, deviceTimeForDb,
						createdon, String.valueOf(deteledon), deviceTimeForDb, day, String.valueOf(timeincls)};

			} else {
				// For a day other than today, dailyanytime and weeklyspecificdayanytime are also
				// reported as missed. The extra day filter needs one more argument.
				query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,nextslotseconds,locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid  from " +
						"(select " +
						"s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,s.nextslotseconds,s.locationid," +
						"s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation,s.locationid, " +
						"CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed " +
						"from slots s  left join " +
						"(SELECT * FROM " +
						"reportstable where " +
						"scheduledon=?) r ON r.formattedid=s.id " +
						" where s.siteid=? " +
						"And s.scheduleid =?  " +
						"And s.department =?  AND ((slottype='daily') " +
						" OR  (slottype='dailyanytime') " +
						" OR  (slottype ='weeklyspecificdayanytime' AND day =?) OR (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
						"  or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
						"OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND sloton = ?)) AND " +
						"((createdoninms < ? and s.isdeteled ='false') " + " OR (s.isdeteled = 'true' AND s.deletedoninms >= ?))  " + "And holidaysetdays not like '%' || ? || '%' " + getSkipmonths(month)+" holidays NOT LIKE '%' || ? || '%' AND timeinseconds <= ?" + " AND slottype not in ( 'weeklyanytime', 'monthlyanytime',  'adhoc' )and missed = 1) ";
				// 15 values. The extra day comes before the weeklyspecificdayspecifictime day,
				// matching placeholder order.
				args = new String[]{deviceTimeForDb, siteid, scheduleid, dept, day, day, week, day, date, deviceTimeForDb,
						createdon, String.valueOf(deteledon), deviceTimeForDb, day, String.valueOf(timeincls)};

			}}
		else
		{
			String day_checkdate = Global.getCurrTimeFormat(Global.mobtimeFormat5);
			if (day_checkdate.equals(deviceTimeForDb)) {
				// Same as the dept query for today, without the department filter.
				query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,nextslotseconds,locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid  from " +
						"(select " +
						"s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,s.nextslotseconds,s.locationid," +
						"s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation,s.locationid, " +
						"CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed " +
						"from slots s  left join " +
						"(SELECT * FROM " +
						"reportstable where " +
						"scheduledon=?) r ON r.formattedid=s.id " +
						" where s.siteid=? " +
						"And s.scheduleid =? " +
						"AND ((slottype='daily') " +
						" OR (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
						"  or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
						"OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND sloton = ?)) AND " +
						"((createdoninms < ? and s.isdeteled ='false') " + " OR (s.isdeteled = 'true' AND s.deletedoninms >= ?))  " + "And holidaysetdays not like '%' || ? || '%' " + getSkipmonths(month)+" holidays NOT LIKE '%' || ? || '%' AND timeinseconds <= ?" + " AND slottype not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek')and missed = 1) ";
				// 13 values: the dept list minus dept.
				args = new String[]{deviceTimeForDb, siteid, scheduleid, day, week, day, date, deviceTimeForDb,
						createdon, String.valueOf(deteledon), deviceTimeForDb, day, String.valueOf(timeincls)};

			} else {
				// Same as the dept query for other days, without the department filter.
				query = "select  schedulename,slotid,reportname,scheduleid,department,scheduletype,nextslotseconds,locationid,tag,timeinseconds,reporttypeid,id,recordLocation,locationid  from " +
						"(select " +
						"s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype,s.nextslotseconds,s.locationid," +
						"s.tag,s.timeinseconds,s.reporttypeid,r.id,s.recordLocation,s.locationid, " +
						"CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed " +
						"from slots s  left join " +
						"(SELECT * FROM " +
						"reportstable where " +
						"scheduledon=?) r ON r.formattedid=s.id " +
						" where s.siteid=? " +
						"And s.scheduleid =?  " +
						"AND ((slottype='daily') " +
						" OR  (slottype='dailyanytime') " +
						" OR  (slottype ='weeklyspecificdayanytime' AND day =?) OR (slottype ='weeklyspecificdayspecifictime' AND day = ?) " +
						"  or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
						"OR (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR (slottype = 'onetimespecifictime' AND sloton = ?)) AND " +
						"((createdoninms < ? and s.isdeteled ='false') " + " OR (s.isdeteled = 'true' AND s.deletedoninms >= ?))  " + "And holidaysetdays not like '%' || ? || '%' " + getSkipmonths(month)+" holidays NOT LIKE '%' || ? || '%' AND timeinseconds <= ?" + " AND slottype not in ( 'weeklyanytime', 'monthlyanytime',  'adhoc' )and missed = 1) ";
				// 14 values: the dept list minus dept.
				args = new String[]{deviceTimeForDb, siteid, scheduleid, day, day, week, day, date, deviceTimeForDb,
						createdon, String.valueOf(deteledon), deviceTimeForDb, day, String.valueOf(timeincls)};

			}}
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<schedulesecondlayermodel> schedulelist = new ArrayList<schedulesecondlayermodel>();
		try {
			Cursor cursor = db.rawQuery(query,args);
			if (cursor.moveToFirst()){
				do {
					schedulesecondlayermodel model = new schedulesecondlayermodel();
					model.setSchedulename(cursor.getString(0));
					model.setSlotid(cursor.getString(1));
					model.setReportname(cursor.getString(2));
					model.setScheduleid(cursor.getString(3));
					model.setDepartment(cursor.getString(4));
					model.setScheduletype(cursor.getString(5));
					model.setNextslotseconds(cursor.getString(6));
					model.setLocationid(cursor.getString(7));
					model.setTag(cursor.getString(8));
					// timeinseconds is read as an int, unlike the string columns around it.
					model.setTimeinseconds(cursor.getInt(9));
					model.setReporttypeid(cursor.getString(10));
					// Index 11 is r.id. Rows here only pass when missed = 1, which means no report
					// was joined, so this is null.
					model.setSubmittedreportid(cursor.getString(11));
					model.setRecordlocation(cursor.getString(12));
					// Index 13 selects s.locationid again and overwrites the value set from index
					// 7 with the same column.
					model.setLocationid(cursor.getString(13));
					schedulelist.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return schedulelist;
	}
	/**
	 * Returns reports flagged submittedlate = 'true' for one site and schedule. They match on
	 * scheduledon or the weekly, monthly and monthlyspecificweek revision cutoffs. If department
	 * is null, every department is included.
	 */
	public ArrayList<schedulesecondlayermodel> getSubmittedlateslotsSecondlayer(String deviceTimeForDb, String interval,String scheduleid,String siteid,String scheduledonRev_week,String scheduledOnRevMonthly, String scheduledonRev_monthlyspecificweek,String department) {
		String query="";
		String[] args;
		if(department != null) {
			// Reports drive this join. A report with no matching slot is still dropped, because
			// the WHERE tests s.siteid. The column order here differs from
			// getSubmittedSecondlayer: reportobject is index 7 and status is index 10.
			query = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r " +
					"LEFT join slots s ON r.formattedid=s.id " +
					"WHERE r.submittedlate = 'true' and s.siteid=? AND s.department = ? AND s.scheduleid = ? " + "AND " +
					"(scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or" +
					" (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or" +
					" (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))";
			// Positional: siteid, department, scheduleid, then deviceTimeForDb for scheduledon and
			// the three revision cutoffs.
			args = new String[]{siteid, department, scheduleid, deviceTimeForDb, scheduledonRev_week, scheduledOnRevMonthly,
					scheduledonRev_monthlyspecificweek};

		}
		else {
			query = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r " +
					"LEFT join slots s ON r.formattedid=s.id " +
					"WHERE r.submittedlate = 'true' and s.siteid=? AND s.scheduleid = ? " + "AND " +
					"(scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or" +
					" (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or" +
					" (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))";
			// Same as the department branch minus department, so 6 values.
			args = new String[]{siteid, scheduleid, deviceTimeForDb, scheduledonRev_week, scheduledOnRevMonthly,
					scheduledonRev_monthlyspecificweek};

		}
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<schedulesecondlayermodel> schedulelist = new ArrayList<schedulesecondlayermodel>();
		try {
			Cursor cursor = db.rawQuery(query,args);
			if (cursor.moveToFirst()){
				do {
					schedulesecondlayermodel model = new schedulesecondlayermodel();
					model.setSchedulename(cursor.getString(0));
					model.setSlotid(cursor.getString(1));
					model.setReportname(cursor.getString(2));
					model.setScheduleid(cursor.getString(3));
					model.setDepartment(cursor.getString(4));
					model.setScheduletype(cursor.getString(5));
					model.setSubmittedreportid(cursor.getString(6));
					// A null or non-JSON reportobject throws here. That stops reading, and the
					// partial list is returned.
					model.setRepobj(new JSONObject(cursor.getString(7)));
					model.setTag(cursor.getString(8));
					model.setFlagscount(cursor.getString(9));
					// Index 10 is r.status, stored through setOffline as in
					// getSubmittedSecondlayer.
					model.setOffline(cursor.getString(10));
					model.setLocationid(cursor.getString(11));
					schedulelist.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return schedulelist;
	}

}
