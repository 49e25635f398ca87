package com.velranex.trackd.Support;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashMap;

/**
 * Helper for the single trackdDB.db file; every table is created together in onCreate.
 */
public class TrakdDB extends SQLiteOpenHelper {



    // Database Name
	public static final String DATABASE_NAME = "trackdDB.db";
    // User track table name
	public static final String TABLE_USERTRACKDB = "userTrackDb";
    // Database Version
    public static final int DATABASE_VERSION = 88;


    private static TrakdDB sInstance;
    /**
     * Synchronized so two threads reaching the null check together can't build two helpers. Only
     * callers going through here share the instance; the public constructor makes independent
     * ones.
     */
    public static synchronized TrakdDB getInstance(Context context) {
        // Use the application context, so the singleton doesn't
        // hold on to an Activity's context.
        if (sInstance == null) {
            sInstance = new TrakdDB(context.getApplicationContext());
        }
        return sInstance;
    }


    HashMap<String, String> monthsequivalents;
    int count = 1;

    Context mcontext;



    public TrakdDB(Context context) {
        // Nothing is opened or created yet; the file is made on the first getReadableDatabase or
        // getWritableDatabase call. When the stored version differs from DATABASE_VERSION, that
        // open runs the upgrade or downgrade callback instead of onCreate.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Held for the helper's lifetime. Through getInstance this is the application context, but
        // a direct caller's context is kept as passed.
        mcontext=context;


    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has keys or constraints, so duplicate rows are stored as they come. TEXT
        // affinity turns numbers into text, so sorting compares strings and "10" sorts before "9".
        String usersTrack = "CREATE TABLE " + TABLE_USERTRACKDB + " (uid TEXT,logTime TEXT,lat TEXT, long TEXT, accuracy TEXT , batteryLevel TEXT, gpsstatus TEXT, lac TEXT, cid TEXT, speed TEXT,gprsstatus TEXT,mcc TEXT,mnc TEXT,locTime TEXT,gpsStuck TEXT,txnid TEXT)";
        String userLocsReports = "CREATE TABLE " + "reportDb" + " (uid TEXT,reporttypeid TEXT,locationcode TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,scheduleId TEXT,slotId TEXT,departmentId TEXT,starttime TEXT,scheduledOn TEXT,siteId TEXT,userId TEXT,reportId TEXT,status TEXT,temptime TEXT,timeinms TEXT,metadata TEXT)";
        String media_tbl = "CREATE TABLE " + "media" + " (mediafile TEXT,medianame TEXT,metadata TEXT,blankimagevalue TEXT)";
        String comment_tbl = "CREATE TABLE " + "commentDb" + "(uid TEXT,apikey TEXT,reportid TEXT,comment TEXT,txnid TEXT)";
        String refimage_tbl = "CREATE TABLE " + "RefImage" + "(url TEXT,file TEXT)";
        String issuecomment_tbl  = "CREATE TABLE " + "issueComment" + "(uid TEXT,issueid TEXT,comment TEXT,type TEXT,txnid TEXT,isTicket TEXT)";
        String userLocsIssue = "CREATE TABLE " + "issue" + " (uid TEXT,issuetypeid TEXT,departmentid TEXT,locationcode TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,licenceid TEXT,siteId TEXT,flagobj TEXT)";
        String locationTable = "CREATE TABLE locations(locid TEXT,locname TEXT,loccode TEXT,cordinates TEXT,address TEXT,area TEXT,city TEXT,unitname TEXT,incharge TEXT,siteid TEXT,isdisabled TEXT,locobject TEXT)";
        String departmentTable = "CREATE TABLE departments(deptid TEXT,deptname TEXT,isComp TEXT,genDept INTEGER)";
        String issueReadTable = "CREATE TABLE issueRead(uid TEXT,issueid TEXT,txnid TEXT)";
        String issueNotify = "CREATE TABLE issueNotify(issueid TEXT,msg TEXT,txnid TEXT)";
        String shiftTable = "CREATE TABLE shiftRecord (uid TEXT,shiftId TEXT,locId TEXT,time TEXT,lat TEXT,lng TEXT, lac TEXT, cid TEXT,mcc TEXT,mnc TEXT,logType TEXT,txnid TEXT)";
        String shiftRecords = "CREATE TABLE totalShifts(date TEXT)";
        String scheduleNotify = "CREATE TABLE schedules(id TEXT,slotId TEXT,notifyId TEXT)";
        String issuesTable = "CREATE TABLE issueList(id TEXT,issueName TEXT,duedate TEXT,deptid TEXT,deptname TEXT,assignedid TEXT,assignname TEXT,raisedid TEXT,raisedname TEXT,status TEXT)";
        String issueNotificationsTable = "CREATE TABLE issueNotfications(notificationId TEXT,issueId TEXT)";
        String sitesTable = "CREATE TABLE sites(siteid TEXT,name TEXT,enableBeat TEXT,enableGps TEXT,enableSms TEXT)";
        String schedules ="CREATE TABLE schedulestable(scheduleid TEXT,scheduletype TEXT,department TEXT,siteid TEXT,reportTypeId TEXT,scheduleobj TEXT,locations TEXT)";
        // timeinseconds is BIGINT, which takes INTEGER affinity, so it sorts numerically, unlike
        // TEXT time columns such as slottimeinms.
        String slots = "CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)";
        String reportsTables ="CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)";
        // NUMERIC affinity stores timeinms as a number, so ordering drafts by it is numeric.
        String draftslist = "CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)";
        // Same columns as reportstable minus submittedlate, so copying rows between the two must
        // list columns by name rather than rely on position.
        String draftsReportsTables ="CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)";
        String users="CREATE TABLE users(userid TEXT,siteid TEXT,name TEXT,permissions TEXT,departments TEXT,access TEXT,viewerdepartments TEXT,vieweraccess TEXT)";
        String currentuser="CREATE TABLE currentuser(userid TEXT,siteid TEXT,permissions TEXT,name TEXT,alldeptaccess TEXT, departments TEXT,alldeptaccessviewer TEXT, departmentsviewer TEXT,combinedDepts TEXT)";
        String reporttypes="CREATE TABLE reporttypes(id TEXT,name TEXT,isDisabled TEXT,review TEXT,customValues TEXT,fieldGroups TEXT, reportobj TEXT)";
        // An INTEGER column without PRIMARY KEY is not a rowid alias, so id is never filled in
        // automatically and stays null unless the insert sets it.
        String messages = "CREATE TABLE messages(id INTEGER,message_id TEXT,expiry TEXT,createdby TEXT,archived TEXT,department TEXT,sites TEXT,time TEXT,offline TEXT,uid TEXT,label TEXT,type TEXT,attachment TEXT,attachmentreq TEXT,qvalues TEXT,timeinms TEXT,answertype TEXT,users TEXT,question TEXT,percentage TEXT,fraction TEXT,updatedtime TEXT,responsePrivate TEXT,createdtime TEXT,attachmentfiletype TEXT,ccusers TEXT,groupid TEXT,receiverId TEXT)";
        String messagesUsers = "CREATE TABLE messagesUsers(id INTEGER,messageid TEXT,userid TEXT,answered TEXT,read TEXT,delivered TEXT,time TEXT,sync TEXT)";
        // SQLite column names ignore case, so TYPE can be queried as type.
        String responses = "CREATE TABLE responses (id INTEGER ,messageid TEXT,response_id TEXT,response TEXT,userid TEXT,siteId TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,actualtime TEXT,uid TEXT, offlineUri TEXT,responseLog TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT)";
        String largemedia_tbl = "CREATE TABLE " + "largemedia" + " (mediafile TEXT,msguid TEXT,medianame TEXT)";
        String messagenotify = "CREATE TABLE " + "messageNotify" + " (messageid TEXT,msg TEXT)";
        String wordoptions = "CREATE TABLE " + "wordOptions" + "(key TEXT,value TEXT,lang TEXT)";
        String sections = "CREATE TABLE " + "sections" + "(id TEXT,name TEXT,createddate TEXT,datems TEXT)";
        String files = "CREATE TABLE " + "files" + "(id TEXT,sectionid TEXT,file TEXT,createdon TEXT,lastupdated TEXT)";
        String sitegroups = "CREATE TABLE " + "sitegroups" + "(id TEXT,name TEXT,sitelist TEXT)";
        String ticket_table = "CREATE TABLE ticket (uid TEXT,issuetypeid TEXT,departmentid TEXT,locationcode TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,licenceid TEXT,siteId TEXT)";
        String serverreports = "CREATE TABLE serverreportssubmittedtable(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT)";
        String notifications_tbl = "CREATE TABLE notifications(type TEXT,title TEXT,descrp TEXT,siteid TEXT,timeinms TEXT,isTicketIssue TEXT,isnew TEXT,messageobject TEXT,messagetype TEXT,issueid TEXT,sectionid TEXT,sectionname TEXT)";
        String dashboardreports = "CREATE TABLE SchDashreportssubmittedtable(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT)";
        String creategroup = "CREATE TABLE CreateGroup(uid TEXT,groupid TEXT, createdby TEXT,groupname TEXT,createdon TEXT,usersarray TEXT,status TEXT,isgroup TEXT,lastresponse TEXT,timeinmaupdated TEXT,timeinmscreated TEXT,receiverid TEXT,groupidindividual TEXT)";
        String chattable = "CREATE TABLE chats (uid TEXT ,chatid TEXT,response TEXT,receiverid TEXT,senderuserid TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,timeinms TEXT, offlineUri TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT,isgroup TEXT,groupid TEXT,logType TEXT)";
        String holidaysets = "CREATE TABLE holidayset (setid TEXT,date TEXT)";
        String multisitedata = "CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)";
        String multiSiteDeptdata = "CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )";
        String videosdb_tbl = "CREATE TABLE " + "videosdb" + " (mediafile TEXT,coloumalpha TEXT,medianame TEXT)";
        // SQLiteOpenHelper runs onCreate inside one transaction and records the version only on
        // success. If any statement here throws, every table is rolled back and onCreate runs
        // again on the next open.
        db.execSQL(usersTrack);
        db.execSQL(userLocsReports);
        db.execSQL(media_tbl);
        db.execSQL(comment_tbl);
        db.execSQL(refimage_tbl);
        db.execSQL(issuecomment_tbl);
        db.execSQL(userLocsIssue);
        db.execSQL(locationTable);
        db.execSQL(departmentTable);
        db.execSQL(issueReadTable);
        db.execSQL(issueNotify);
        db.execSQL(shiftTable);
        db.execSQL(shiftRecords);
        db.execSQL(scheduleNotify);
        db.execSQL(issuesTable);
        db.execSQL(issueNotificationsTable);
        db.execSQL(sitesTable);
        db.execSQL(schedules);
        db.execSQL(users);
        db.execSQL(currentuser);
        db.execSQL(reporttypes);
        db.execSQL(messages);
        db.execSQL(messagesUsers);
        db.execSQL(responses);
        db.execSQL(largemedia_tbl);
        db.execSQL(messagenotify);
        db.execSQL(wordoptions);
        db.execSQL(sections);
        db.execSQL(files);
        db.execSQL(sitegroups);
        db.execSQL(ticket_table);
        db.execSQL(serverreports);
        db.execSQL(notifications_tbl);
        db.execSQL(dashboardreports);
        db.execSQL(creategroup);
        db.execSQL(chattable);
        db.execSQL(holidaysets);
        db.execSQL(multisitedata);
        db.execSQL(slots);
        db.execSQL(reportsTables);
        db.execSQL(draftslist);
        db.execSQL(draftsReportsTables);
        db.execSQL(multiSiteDeptdata);
        // onCreate only runs when the database file does not exist yet, so a table added here
        // reaches new installs only. Existing files at the same version never see it. Each new
        // table needs both its string above and an execSQL call here.
        db.execSQL(videosdb_tbl);
    }

}
