package com.velranex.trackd.Support;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashMap;
import android.util.Log;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.DataModels.slotmodel;
import java.util.ArrayList;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.HashSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.DataModels.schedulefirstlayermodel;
import java.util.UUID;
import android.content.ContentValues;
import android.net.Uri;
import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.DataModels.DeptGroupData;
import com.velranex.trackd.DataModels.multisitemodel;
import org.json.JSONException;
import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Notifications.notificationsmodel;
import java.util.List;
import com.velranex.trackd.Documents.filesmodel;
import com.velranex.trackd.Documents.sectionsmodel;
import java.util.Iterator;
import com.velranex.trackd.Messaging.responsemodel;
import com.velranex.trackd.Messaging.messagemodel;
import android.database.DatabaseUtils;
import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.DataModels.Schedule;
import java.io.File;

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

    /*
     * This helper migrates the app's SQLite store in place, starting from stored versions 76 through
     * 87. The tables created here have no primary key or index, and nearly all of their columns are
     * TEXT.
     */






    /**
     * SQLiteOpenHelper calls this only when the stored version is below the helper's version. It
     * runs the call inside a transaction and records the new version only if the call returns
     * normally. If anything here throws, every statement already run is rolled back, and the same
     * upgrade is tried again on the next open. Branches test oldVersion for an exact match and do
     * not fall through into each other. Each branch must therefore hold the whole change set from
     * its starting version to the newest schema. A stored version outside 76 to 87 matches no
     * branch and leaves the schema untouched. newVersion is never read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.i("inUpgrade", "yes");
        // This is built on every upgrade call, even when no branch matches.
        SettingsExe exe = new SettingsExe();
        // None of these statements tolerates an object that already exists. CREATE TABLE has no IF
        // NOT EXISTS, and ADD COLUMN fails on a duplicate column name. Each branch must list
        // exactly what its starting version lacks, no more and no less. A step appears in every
        // branch older than the version that first had it. For example, scheduledon on
        // serverreportssubmittedtable is added only in this branch, so 77 and later already carry
        // it. A new schema change has to be added to every branch, and the version being left
        // needs a branch of its own.
        if (oldVersion == 76) {

            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  scheduledon TEXT");
            database.execSQL("CREATE TABLE notifications(type TEXT,title TEXT,descrp TEXT,siteid TEXT,timeinms TEXT,isTicketIssue TEXT,isnew TEXT,messageobject TEXT,messagetype TEXT,issueid TEXT,sectionid TEXT,sectionname TEXT)");
            database.execSQL("ALTER TABLE schedulestable ADD COLUMN  locations TEXT");
            database.execSQL("CREATE TABLE SchDashreportssubmittedtable(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT)");
            database.execSQL("CREATE TABLE CreateGroup(uid TEXT,groupid TEXT, createdby TEXT,groupname TEXT,createdon TEXT,usersarray TEXT,status TEXT,isgroup TEXT,lastresponse TEXT,timeinmaupdated TEXT,timeinmscreated TEXT,receiverid TEXT,groupidindividual TEXT)");
            database.execSQL("ALTER TABLE messages ADD COLUMN groupid TEXT");
            database.execSQL("ALTER TABLE messages ADD COLUMN receiverId TEXT");
            database.execSQL("ALTER TABLE media ADD COLUMN metadata TEXT");
            database.execSQL("ALTER TABLE reportDb ADD COLUMN metadata TEXT");
            database.execSQL("CREATE TABLE holidayset (setid TEXT,date TEXT)");

            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            // SQLite matches column names without regard to case, so queries may refer to the TYPE
            // column as type. logType is the last column, matching the ALTER used in branches
            // where chats already exists.
            database.execSQL("CREATE TABLE chats (uid TEXT ,chatid TEXT,response TEXT,receiverid TEXT,senderuserid TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,timeinms TEXT, offlineUri TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT,isgroup TEXT,groupid TEXT,logType TEXT)");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            // timeinseconds is declared BIGINT and so has integer affinity. slottimeinms,
            // createdoninms, nextslotseconds and the other time columns are TEXT. A number written
            // into a TEXT-affinity column is stored as text and compares as text, so sorting or
            // range tests on those columns follow string order: '1000' sorts before '999'.
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            // The same DDL is repeated in every branch from 76 to 84. All copies must stay
            // identical so that a device ends with the same columns whatever version it started
            // from. cid is declared Text, which SQLite treats the same as TEXT.
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            // This has the same columns as reportstable minus submittedlate, and calctimetaken
            // comes last. The 86 and 87 branches append that column by ALTER where the table
            // already exists.
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            // timeinms is NUMERIC here, unlike the TEXT timeinms in chats, notifications and the
            // report tables. Values written as numbers therefore compare numerically in draftlist.
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given. Every
            // existing locations row receives 'false' and '{}' as stored TEXT values.
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            // The same NOT NULL rule applies here. Each existing users row receives the declared
            // default in both new columns.
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            // This runs after every schema statement in the branch, so the users and locations
            // columns added above already exist when it is called. It is handed the mcontext field
            // of this helper, not the upgrade's database handle.
            exe.LoadUsersinDB(mcontext);
            // This receives the upgrade's own database handle, so its writes belong to the same
            // transaction and roll back with the schema changes if it throws. It runs last in
            // every branch, after the report tables have reached their final set of columns.
            updateOldReports(database);

        }
        else if (oldVersion == 77) {

            // Starting at 77: the same as the 76 branch, minus scheduledon on
            // serverreportssubmittedtable, which 77 already has.
            database.execSQL("CREATE TABLE notifications(type TEXT,title TEXT,descrp TEXT,siteid TEXT,timeinms TEXT,isTicketIssue TEXT,isnew TEXT,messageobject TEXT,messagetype TEXT,issueid TEXT,sectionid TEXT,sectionname TEXT)");
            database.execSQL("ALTER TABLE schedulestable ADD COLUMN  locations TEXT");
            database.execSQL("CREATE TABLE SchDashreportssubmittedtable(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT)");
            database.execSQL("CREATE TABLE CreateGroup(uid TEXT,groupid TEXT, createdby TEXT,groupname TEXT,createdon TEXT,usersarray TEXT,status TEXT,isgroup TEXT,lastresponse TEXT,timeinmaupdated TEXT,timeinmscreated TEXT,receiverid TEXT,groupidindividual TEXT)");
            database.execSQL("ALTER TABLE messages ADD COLUMN groupid TEXT");
            database.execSQL("ALTER TABLE messages ADD COLUMN receiverId TEXT");
            database.execSQL("ALTER TABLE media ADD COLUMN metadata TEXT");
            database.execSQL("ALTER TABLE reportDb ADD COLUMN metadata TEXT");
            database.execSQL("CREATE TABLE holidayset (setid TEXT,date TEXT)");

            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            database.execSQL("CREATE TABLE chats (uid TEXT ,chatid TEXT,response TEXT,receiverid TEXT,senderuserid TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,timeinms TEXT, offlineUri TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT,isgroup TEXT,groupid TEXT,logType TEXT)");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);

        }
        else if (oldVersion == 78) {

            // Starting at 78: notifications already exists, so it is not created here.
            database.execSQL("ALTER TABLE schedulestable ADD COLUMN  locations TEXT");
            database.execSQL("CREATE TABLE SchDashreportssubmittedtable(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT)");
            database.execSQL("CREATE TABLE CreateGroup(uid TEXT,groupid TEXT, createdby TEXT,groupname TEXT,createdon TEXT,usersarray TEXT,status TEXT,isgroup TEXT,lastresponse TEXT,timeinmaupdated TEXT,timeinmscreated TEXT,receiverid TEXT,groupidindividual TEXT)");
            database.execSQL("ALTER TABLE messages ADD COLUMN groupid TEXT");
            database.execSQL("ALTER TABLE messages ADD COLUMN receiverId TEXT");
            database.execSQL("ALTER TABLE media ADD COLUMN metadata TEXT");
            database.execSQL("ALTER TABLE reportDb ADD COLUMN metadata TEXT");
            database.execSQL("CREATE TABLE holidayset (setid TEXT,date TEXT)");

            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            database.execSQL("CREATE TABLE chats (uid TEXT ,chatid TEXT,response TEXT,receiverid TEXT,senderuserid TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,timeinms TEXT, offlineUri TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT,isgroup TEXT,groupid TEXT,logType TEXT)");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");

            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);


        }
        else if (oldVersion == 79) {

            // Starting at 79: schedulestable already has locations, and notifications exists.
            database.execSQL("CREATE TABLE SchDashreportssubmittedtable(uid TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT)");
            database.execSQL("CREATE TABLE CreateGroup(uid TEXT,groupid TEXT, createdby TEXT,groupname TEXT,createdon TEXT,usersarray TEXT,status TEXT,isgroup TEXT,lastresponse TEXT,timeinmaupdated TEXT,timeinmscreated TEXT,receiverid TEXT,groupidindividual TEXT)");
            database.execSQL("ALTER TABLE messages ADD COLUMN groupid TEXT");
            database.execSQL("ALTER TABLE messages ADD COLUMN receiverId TEXT");
            database.execSQL("ALTER TABLE media ADD COLUMN metadata TEXT");
            database.execSQL("ALTER TABLE reportDb ADD COLUMN metadata TEXT");
            database.execSQL("CREATE TABLE holidayset (setid TEXT,date TEXT)");

            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            database.execSQL("CREATE TABLE chats (uid TEXT ,chatid TEXT,response TEXT,receiverid TEXT,senderuserid TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,timeinms TEXT, offlineUri TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT,isgroup TEXT,groupid TEXT,logType TEXT)");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 80) {

            // Starting at 80: SchDashreportssubmittedtable already exists. Here metadata goes onto
            // reportDb before media, and since these are different tables the order has no effect
            // on either one's columns.
            database.execSQL("CREATE TABLE CreateGroup(uid TEXT,groupid TEXT, createdby TEXT,groupname TEXT,createdon TEXT,usersarray TEXT,status TEXT,isgroup TEXT,lastresponse TEXT,timeinmaupdated TEXT,timeinmscreated TEXT,receiverid TEXT,groupidindividual TEXT)");
            database.execSQL("ALTER TABLE messages ADD COLUMN groupid TEXT");
            database.execSQL("ALTER TABLE messages ADD COLUMN receiverId TEXT");
            database.execSQL("CREATE TABLE holidayset (setid TEXT,date TEXT)");

            database.execSQL("ALTER TABLE reportDb ADD COLUMN metadata TEXT");
            database.execSQL("ALTER TABLE media ADD COLUMN metadata TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            database.execSQL("CREATE TABLE chats (uid TEXT ,chatid TEXT,response TEXT,receiverid TEXT,senderuserid TEXT,TYPE TEXT,time TEXT,status TEXT,commentTime TEXT,timeinms TEXT, offlineUri TEXT,synctime TEXT,responsePrivate TEXT,deleteSync TEXT,deletedTime TEXT,isDeleted TEXT,isgroup TEXT,groupid TEXT,logType TEXT)");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 81) {

            // This is the only guarded block in the method. One try covers both statements, so if
            // media already has metadata, the reportDb statement is skipped as well. The error is
            // dropped, not rethrown. The upgrade goes on with the statements below and commits
            // them together with whatever the try managed to run.
            try {
                database.execSQL("ALTER TABLE media ADD COLUMN metadata TEXT");
                database.execSQL("ALTER TABLE reportDb ADD COLUMN metadata TEXT");
            }
            catch (Exception ex)
            {

            }
            // Starting at 81: CreateGroup, holidayset and the messages columns already exist, and
            // chats exists but has no logType.
            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            // At 81, chats already exists but has no logType, so the column is appended instead of
            // the table being created. Older branches create chats with logType as the last
            // column, so both paths end with the same column order.
            database.execSQL("ALTER TABLE chats ADD COLUMN logType TEXT");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 82) {

            // Starting at 82: media and reportDb already have metadata, so this branch needs no
            // guarded block.
            database.execSQL("ALTER TABLE currentuser ADD COLUMN alldeptaccessviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN departmentsviewer TEXT");
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            database.execSQL("ALTER TABLE chats ADD COLUMN logType TEXT");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 83) {


            // Starting at 83: currentuser already has the two viewer columns and lacks only
            // combinedDepts. multisitedata is created further down than in the other branches. Its
            // position does not matter, because no statement in between touches it.
            database.execSQL("ALTER TABLE currentuser ADD COLUMN combinedDepts TEXT");
            database.execSQL("ALTER TABLE chats ADD COLUMN logType TEXT");
            database.execSQL("ALTER TABLE serverreportssubmittedtable ADD COLUMN  siteid TEXT");
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE multisitedata (siteid TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT)");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 84) {

            // Starting at 84: currentuser, chats and serverreportssubmittedtable are already
            // current, and multisitedata lacks only its last two columns, so the remaining work
            // begins with slots and the report tables.
            database.execSQL("CREATE TABLE slots(id TEXT,scheduleid TEXT,slotid TEXT ,locationid TEXT,slottimeinms TEXT,slottype TEXT,scheduletype TEXT,scheduleplan TEXT,skipmonths TEXT,schedulename TEXT,department TEXT,createdon TEXT,createdoninms TEXT,isdeteled TEXT,recordLocation TEXT,holidayset TEXT,reopen TEXT,siteid TEXT,reporttypeid TEXT,day TEXT,week TEXT,date TEXT,sloton TEXT,reviewreport TEXT,timeinseconds BIGINT,holidays TEXT,deletedoninms TEXT,holidaysetdays TEXT,tag TEXT,nextslotseconds TEXT,reportname TEXT,locationcount TEXT)");
            database.execSQL("CREATE TABLE reportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,submittedlate TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("ALTER TABLE multisitedata ADD COLUMN totalsubmittedlate TEXT");
            database.execSQL("ALTER TABLE multisitedata ADD COLUMN totaladhoc TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 85) {


            // At 85, reportstable already exists, so its newer columns are added one by one
            // instead of recreating the table. ADD COLUMN always appends at the end. Adding
            // reviewmandatory, weekOfMonth and submittedlate here, and calctimetaken further down,
            // keeps them in the same relative order as the CREATE TABLE reportstable used by the
            // older branches.
            database.execSQL("ALTER TABLE reportstable ADD COLUMN  reviewmandatory TEXT");
            database.execSQL("ALTER TABLE reportstable ADD COLUMN weekOfMonth TEXT");
            database.execSQL("ALTER TABLE reportstable ADD COLUMN submittedlate TEXT");

            // At 85, draftsreportstable is still created whole, with calctimetaken in its CREATE,
            // so no ALTER for that table follows in this branch.
            database.execSQL("CREATE TABLE draftsreportstable(id TEXT,scheduleid TEXT,reporttypeid TEXT,slotid TEXT,locationid TEXT,locationcode TEXT,submitteddate TEXT,reportobject TEXT,scheduledon TEXT,siteid TEXT,formattedid TEXT,commentscount INTEGER,flagscount INTEGER,reviewed TEXT,ischecked TEXT,reportedbyme TEXT,ismonthlyanytime TEXT,isweeklyanytime TEXT,status TEXT,uid TEXT,customdata TEXT,time TEXT,reportlat TEXT,reportlng TEXT,lac TEXT,cid Text,mcc TEXT,mnc TEXT,txnid TEXT,departmentId TEXT,starttime TEXT,userId TEXT ,temptime TEXT,timeinms TEXT,metadata TEXT ,scheduledonsync TEXT,scheduledonRev TEXT,reviewmandatory TEXT,weekOfMonth TEXT,calctimetaken TEXT)");
            database.execSQL("CREATE TABLE draftlist (deptid TEXT,checklistname TEXT,refid TEXT,time TEXT,user TEXT,scheduleid TEXT,siteid TEXT,draftobj TEXT,timeinms NUMERIC)");
            database.execSQL("ALTER TABLE media ADD COLUMN blankimagevalue TEXT");
            database.execSQL("ALTER TABLE multisitedata ADD COLUMN totalsubmittedlate TEXT");
            database.execSQL("ALTER TABLE multisitedata ADD COLUMN totaladhoc TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            // This must stay after the three reportstable columns added above, so that
            // calctimetaken ends up last, as it is in the CREATE statement.
            database.execSQL("ALTER TABLE reportstable ADD COLUMN calctimetaken TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }
        else if (oldVersion == 86) {


            // At 86, reportstable exists without submittedlate and calctimetaken. The two are
            // appended here and at the calctimetaken line below, in the same order as the CREATE
            // statement.
            database.execSQL("ALTER TABLE reportstable ADD COLUMN submittedlate TEXT");
            // At 86, multisitedata exists without totalsubmittedlate and totaladhoc. Appending
            // them in this order gives the same column order as the CREATE used by the older
            // branches.
            database.execSQL("ALTER TABLE multisitedata ADD COLUMN totalsubmittedlate TEXT");
            database.execSQL("ALTER TABLE multisitedata ADD COLUMN totaladhoc TEXT");
            database.execSQL("CREATE TABLE multisiteDeptdata(departmentId TEXT,deptname TEXT,sitesarray TEXT ,totalToday TEXT,totalScheduleSubmitted TEXT,totalMissed TEXT,totalPending TEXT,totalFlagRaised TEXT,totalIssueOpened TEXT,totalReviewPending TEXT, totalsubmittedlate TEXT,totaladhoc TEXT )");
            database.execSQL("ALTER TABLE issue ADD COLUMN  flagobj TEXT");
            database.execSQL("ALTER TABLE reportstable ADD COLUMN calctimetaken TEXT");
            // At 86, draftsreportstable exists without calctimetaken. The 85 branch instead
            // creates the whole table with calctimetaken already in place.
            database.execSQL("ALTER TABLE draftsreportstable ADD COLUMN calctimetaken TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }

        else if (oldVersion == 87) {


            // Starting at 87: only the two calctimetaken columns, videosdb, and the locations and
            // users columns are left to add.
            database.execSQL("ALTER TABLE reportstable ADD COLUMN calctimetaken TEXT");
            database.execSQL("ALTER TABLE draftsreportstable ADD COLUMN calctimetaken TEXT");
            database.execSQL("CREATE TABLE videosdb (mediafile TEXT,coloumalpha TEXT,medianame TEXT)");
            database.execSQL("ALTER TABLE locations ADD COLUMN  isdisabled TEXT NOT NULL DEFAULT 'false'");
            database.execSQL("ALTER TABLE locations ADD COLUMN  locobject TEXT NOT NULL DEFAULT '{}'");
            database.execSQL("ALTER TABLE users ADD COLUMN  viewerdepartments TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE users ADD COLUMN  vieweraccess TEXT NOT NULL DEFAULT ''");
            exe.LoadUsersinDB(mcontext);
            updateOldReports(database);
        }


    }


        /**
         * True when at least one currentuser row has exactly this permission value. Returns false
         * on any query error.
         */
        public synchronized boolean CheckifUserIssuer(String permission) {

                String selectQuery = "SELECT * FROM currentuser where permissions = ?";
                SQLiteDatabase db = this.getWritableDatabase();
                boolean result = false;
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{permission});
                        result = cursor.moveToFirst();
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return result;

        }

        /**
         * True when a draft with this refid exists. Returns false on any query error.
         */
        public synchronized boolean CheckifDraftsaved(String refid) {

                String selectQuery = "SELECT * FROM draftlist where refid = ?";
                SQLiteDatabase db = this.getWritableDatabase();
                boolean result = false;
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{refid});
                        result = cursor.moveToFirst();
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return result;

        }

        /**
         * Removes every draft row. Always returns "yes", even when the delete fails.
         */
        public String deleteDrafts() {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                String string = "yes";
                String tablename = "DELETE from draftlist ";

                try {
                        sqLiteDatabase.execSQL(tablename);
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
                return string;


        }

        public synchronized void insertDraft(JSONArray jsonArray) {


                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                // All drafts go in one transaction with one compiled statement. A row that throws
                // is skipped and the rest are still committed.
                sqLiteDatabase.beginTransaction();
                String tablename = "INSERT INTO draftlist (deptid,checklistname,refid,time,user,scheduleid,siteid,draftobj,timeinms ) VALUES (?,?,?,?,?,?,?,?,?)";
                SQLiteStatement statement = sqLiteDatabase.compileStatement(tablename);
                int len = jsonArray.length();

                for (int i = 0; i < len; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        try {
                                statement.bindString(1, object.optString("departmentId"));

                                // The checklist name comes from the stored schedule's JSON, not
                                // from the draft itself.
                                String reportobj = getschedulebyId(object.optString("scheduleId")).get("scheduleobj");
                                JSONObject obj = new JSONObject(reportobj);


                                statement.bindString(2, obj.optString("name"));

                                statement.bindString(3, object.optString("reportRefId"));
                                statement.bindString(4, Global.convertTimeFormat((object.optString("time")), Global.svtimeFormat1, Global.mobtimeFormat77));
                                statement.bindString(5, object.optString("userId"));
                                statement.bindString(6, object.optString("scheduleId"));
                                statement.bindString(7, object.optString("siteId"));
                                // The whole source object is kept as JSON text. The getters
                                // rebuild it from column index 7.
                                statement.bindString(8, object + "");
                                // Milliseconds are stored alongside the formatted time so the list
                                // queries can sort newest first.
                                statement.bindString(9, Global.getTimeinMilliseconds(object.optString("time"), Global.svtimeFormat1));
                                statement.execute();
                                // This is skipped when a row throws. The next row still rebinds
                                // all nine parameters before executing.
                                statement.clearBindings();

                        } catch (Exception ex) {
                                ex.printStackTrace();
                        }

                }
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();

        }

        /**
         * Returns an empty draftmodel, never null, when no row matches. If several rows share the
         * refid, the last one read wins.
         */
        public synchronized draftmodel getDraftsbyrefid(String refId) {
                draftmodel obj = new draftmodel();

                String selectQuery = "SELECT  * from draftlist where refid = ?";
                SQLiteDatabase db = this.getWritableDatabase();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{refId});
                        if (cursor.moveToFirst()) {
                                do {
                                        // Indexes follow the column order used by insertDraft:
                                        // deptid, checklistname, refid, time, user, scheduleid,
                                        // siteid, draftobj.
                                        obj.setDepartmentid((cursor.getString(0)));
                                        obj.setChecklistname(cursor.getString(1));
                                        obj.setRefid(cursor.getString(2));
                                        obj.setTime(cursor.getString(3));
                                        obj.setUserid(cursor.getString(4));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);
                                }
                                while (cursor.moveToNext());


                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return obj;
        }

        public synchronized ArrayList<draftmodel> getDraftslist(Set<String> userId) {
                String docuserId = "";
                StringBuilder str = new StringBuilder();
                boolean flag = false;
                // one placeholder per department id
                for (String temp : userId) {
                        str.append(flag ? "," : "").append("?");
                        flag = true;
                }
                docuserId = str + "";
                draftmodel obj = null;

                String selectQuery = "SELECT  * from draftlist where deptid IN (" + docuserId + ") ORDER BY  timeinms DESC";
                SQLiteDatabase db = this.getWritableDatabase();
                ArrayList<draftmodel> taskslist = new ArrayList<draftmodel>();
                try {
                        // If one row's draftobj fails to parse, the loop stops there. The rows
                        // read before it are still returned.
                        Cursor cursor = db.rawQuery(selectQuery, userId.toArray(new String[0]));
                        if (cursor.moveToFirst()) {
                                do {
                                        obj = new draftmodel();
                                        obj.setDepartmentid((cursor.getString(0)));
                                        obj.setChecklistname(cursor.getString(1));
                                        obj.setRefid(cursor.getString(2));
                                        obj.setTime(cursor.getString(3));
                                        obj.setUserid(cursor.getString(4));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);


                                        taskslist.add(obj);
                                }
                                while (cursor.moveToNext());


                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return taskslist;
        }

        /**
         * This behaves the same as getDraftsbyrefid. IN with a single placeholder is just an
         * equality test, and the last matching row wins.
         */
        public synchronized draftmodel getDraftbyId(String refid) {
                draftmodel obj = new draftmodel();

                String selectQuery = "SELECT  * from draftlist where refid IN (?) ";
                SQLiteDatabase db = this.getWritableDatabase();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{refid});
                        if (cursor.moveToFirst()) {
                                do {
                                        obj.setDepartmentid((cursor.getString(0)));
                                        obj.setChecklistname(cursor.getString(1));
                                        obj.setRefid(cursor.getString(2));
                                        obj.setTime(cursor.getString(3));
                                        obj.setUserid(cursor.getString(4));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);


                                }
                                while (cursor.moveToNext());


                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return obj;
        }

        public synchronized ArrayList<slotmodel> getDraftslistDashboard(Set<String> userId) {
                String docuserId = "";
                StringBuilder str = new StringBuilder();
                boolean flag = false;
                // one placeholder per department id
                for (String temp : userId) {
                        str.append(flag ? "," : "").append("?");
                        flag = true;
                }
                docuserId = str + "";
                slotmodel obj = null;

                String selectQuery = "SELECT  * from draftlist where deptid IN (" + docuserId + ") ORDER BY  timeinms DESC";
                SQLiteDatabase db = this.getWritableDatabase();
                ArrayList<slotmodel> taskslist = new ArrayList<slotmodel>();
                try {
                        // Rows come newest first by timeinms. A draftobj that fails to parse ends
                        // the loop, keeping earlier rows.
                        Cursor cursor = db.rawQuery(selectQuery, userId.toArray(new String[0]));
                        if (cursor.moveToFirst()) {
                                do {
                                        obj = new slotmodel();
                                        // The "draft" row type marks these entries apart from
                                        // other slot rows in the dashboard list.
                                        obj.setRowtype("draft");
                                        obj.setDepartment((cursor.getString(0)));
                                        obj.setReportname(cursor.getString(1));
                                        obj.setRefidfordraft(cursor.getString(2));
                                        // Column 3 holds the formatted time string, not a count of
                                        // seconds.
                                        obj.setTimeinseconds(cursor.getString(3));
                                        obj.setUseriddraft(cursor.getString(4));
                                        obj.setScheduleid(cursor.getString(5));
                                        JSONObject draftobj = new JSONObject(cursor.getString(7));
                                        obj.setDraftobj(draftobj);


                                        taskslist.add(obj);
                                }
                                while (cursor.moveToNext());
                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return taskslist;

        }

        /**
         * Always returns "yes", whether or not a row matched or the delete failed.
         */
        public String deleteSubmittedDraftReport(String uid) {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                String deldraft = "DELETE from draftsreportstable where uid = ?";
                try {
                        sqLiteDatabase.execSQL(deldraft, new Object[]{uid});
                } catch (Exception e) {
                        e.printStackTrace();

                }


                return "yes";
        }

        public synchronized void insertOfflineDraftreport(HashMap<String, String> map, String
                dashboardload, String reportId) {

                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                sqLiteDatabase.beginTransaction();
                // Forty placeholders, but 12 to 18, 38 and 39 are never bound, so those columns
                // are stored as NULL. Any required map key that is missing makes bindString throw,
                // and the row is then skipped.
                String tablename = "INSERT INTO draftsreportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,uid,customdata,time,reportlat,reportlng,lac,cid,mcc,mnc,txnid,departmentId,starttime,userId,temptime,timeinms,metadata,scheduledonsync,scheduledonRev,reviewmandatory ,weekOfMonth ,calctimetaken  ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement statement = sqLiteDatabase.compileStatement(tablename);


                try {
                        statement.bindString(1, reportId);
                        statement.bindString(2, map.get("scheduleid"));
                        statement.bindString(3, map.get("reporttypeid"));
                        if (map.get("slotid") != null) {
                                statement.bindString(4, map.get("slotid"));
                        } else statement.bindString(4, "");
                        if (map.get("locationid") != null) {
                                statement.bindString(5, map.get("locationid"));
                        } else statement.bindString(5, "");
                        // An absent or empty location code leaves parameter 6 unbound, so the
                        // column is stored as NULL rather than as an empty string.
                        if (map.get("locationcode") != null && !map.get("locationcode").isEmpty())
                                statement.bindString(6, map.get("locationcode"));

                        statement.bindString(7, Global.convertTimeFormat(map.get("time"), Global.svtimeFormat2, Global.mobtimeFormat5));
                        // The stored report object holds only the user (name, empty last name, id)
                        // and the time in server format, not the full report.
                        JSONObject reportobj = new JSONObject();
                        JSONObject userobj = new JSONObject();
                        userobj.put("firstname", map.get("username"));
                        userobj.put("lastname", "");
                        userobj.put("_id", map.get("userId"));
                        String time = Global.convertTimeFormat(map.get("time"), Global.svtimeFormat2, Global.svtimeFormat1);


                        reportobj.put("userId", userobj);
                        reportobj.put("time", time);


                        statement.bindString(8, reportobj + "");
                        statement.bindString(9, Global.convertTimeFormat(map.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat5));
                        statement.bindString(10, Global.getSiteIdnew());

                        // The formatted id is built by concatenation. For example, scheduleid
                        // "S1", slotid "T2" and no location give "S1T2Nolocation". With a slot, an
                        // empty locationid counts as no location.
                        if (map.get("slotid") != null && !map.get("slotid").isEmpty()) {
                                if (map.get("locationid") != null && !map.get("locationid").isEmpty()) {
                                        statement.bindString(11, map.get("scheduleid") + map.get("slotid") + map.get("locationid"));
                                        // The id is recorded in Global only when dashboardload is
                                        // exactly "false". It is recorded before execute, so it
                                        // stays recorded even if a later bind or the insert fails.
                                        // A null dashboardload throws here and skips the row.
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + map.get("slotid") + map.get("locationid"));
                                        }
                                } else {
                                        statement.bindString(11, map.get("scheduleid") + map.get("slotid") + "Nolocation");
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + map.get("slotid") + "Nolocation");

                                        }
                                }

                        } else {
                                // Without a slot, only a null locationid falls back to
                                // "Nolocation". An empty one gives just the schedule id.
                                if (map.get("locationid") != null) {
                                        statement.bindString(11, map.get("scheduleid") + map.get("locationid"));
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + map.get("locationid"));
                                        }
                                } else {
                                        statement.bindString(11, map.get("scheduleid") + "Nolocation");
                                        if (dashboardload.equals("false")) {
                                                Global.insertReportId(map.get("scheduleid") + "Nolocation");
                                        }
                                }
                        }

                        statement.bindString(19, "offline");
                        statement.bindString(20, map.get("uid"));
                        statement.bindString(21, map.get("customdata"));
                        statement.bindString(22, map.get("time"));
                        statement.bindString(23, map.get("reportlat"));
                        statement.bindString(24, map.get("reportlng"));
                        statement.bindString(25, map.get("lac"));
                        statement.bindString(26, map.get("cid"));
                        statement.bindString(27, map.get("mcc"));
                        statement.bindString(28, map.get("mnc"));
                        // A missing or empty txnid leaves parameter 29 unbound, so it is stored as
                        // NULL.
                        if (map.get("txnid") != null && !map.get("txnid").isEmpty()) {
                                statement.bindString(29, map.get("txnid"));
                        }
                        statement.bindString(30, map.get("departmentid"));
                        statement.bindString(31, map.get("starttime"));
                        statement.bindString(32, map.get("userId"));
                        statement.bindString(33, map.get("temptime"));
                        statement.bindString(34, map.get("timeinms"));
                        statement.bindString(35, map.get("metadata"));
                        statement.bindString(36, map.get("scheduledOn"));
                        statement.bindString(37, Global.convertTimeFormat(map.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat78));
                        statement.bindString(40, map.get("calctimetaken"));


                        statement.execute();
                        statement.clearBindings();
                } catch (Exception e) {
                        e.printStackTrace();
                }


                // This is reached even when the insert threw, so the transaction always commits. A
                // failed row simply leaves nothing behind.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
        }


        public boolean CheckHolidayFromSet(String setid, String formdate) {
                String holidaydate = "";


                // GROUP_CONCAT joins every date in the set into one comma-separated string. An
                // aggregate always returns one row, which is NULL when the set has no dates.
                String selectQuery = "SELECT  GROUP_CONCAT(date)  FROM (SELECT * FROM 'holidayset' where setid = ?) ";
                SQLiteDatabase db = this.getReadableDatabase();
                boolean result = false;
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{setid});


                        if (cursor.moveToFirst()) {
                                do {
                                        holidaydate = cursor.getString(0);

                                } while (cursor.moveToNext());
                        }
                        cursor.close();

                        if (holidaydate != null) {
                                // This is a substring test, so formdate must use the stored date
                                // format. Any shorter string contained in a stored date also
                                // matches.
                                if (holidaydate.contains(formdate)) {
                                        result = true;
                                }

                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }


                return result;
        }

        /**
         * Counts every slot row. Returns 0 for an empty table or on error.
         */
        public int getSlotCount() {

                String selectQuery = "SELECT * from slots";
                SQLiteDatabase db = this.getReadableDatabase();
                int count = 0;
                ArrayList<String> slotlist = new ArrayList<String>();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        if (cursor.moveToFirst()) {
                                count = cursor.getCount();

                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }


                return count;
        }

        /**
         * Returns "0" when no slot matches. If several rows match, the last one read wins. A NULL
         * column gives null.
         */
        public String gettimesinSecondsofSlot(String slotid, String scheduleid) {
                String selectQuery = "SELECT timeinseconds FROM 'slots' where slotid = ? and scheduleid = ?";
                SQLiteDatabase db = this.getReadableDatabase();
                String seconds = "0";
                ArrayList<String> slotlist = new ArrayList<String>();
                try {
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{slotid, scheduleid});

                        if (cursor.moveToFirst()) {
                                do {
                                        seconds = cursor.getString(0);
                                } while (cursor.moveToNext());
                        }
                        cursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return seconds;
        }

    /*
     * Open helper over the 'slots' table and reportstable. The methods shown build schedule dashboard
     * rows from slots left-joined to their reports.
     */


    /**
     * Returns one slotmodel per slot of the schedule that applies to the selected day, ordered by
     * slottimeinms. A slot matched by several reports in the join yields one row per report. Any
     * exception ends the read and returns the rows gathered so far, which may be an empty list.
     */
    public ArrayList<slotmodel> getScheduleDashboardSecondSlots(String scheduleid, String selectedcurrentdate, String siteid,
                                                                String currentday, String currentmonth, String currentdate, String year,
                                                                String defaultdate, int realtimeinseconds, String currenttime, String currentweek,
                                                                long deletedsince, String reviewneeded, String scheduletype, String currentweekofmonth,
                                                                String slotnumber, String selectedpreference){
        ArrayList<slotmodel> results = new ArrayList<>();

        String query = "";
        // A slot is kept if it was created before defaultdate and is not deleted, or if it was
        // deleted at or after deletedsince. The report side takes reports scheduled on the
        // selected date, reports flagged monthly or weekly anytime, and reports for the given week
        // of month.
        String[] args;

        // values are bound as text, matching the quoted literals they replace
        if (selectedpreference != null) {
            // The args must follow the ? order exactly: two time checks, schedule, report date,
            // report week of month, site, department, the per-type matches, the created and
            // deleted cutoffs, then the two holiday patterns. getSkipmonths(year) is pasted as SQL
            // text between the two holiday conditions, so its text must join them into valid SQL,
            // and any ? inside it would shift every later argument.
            query = "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = ? ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = ?                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = ?                           OR isweeklyanytime = 'true') r               ON r.formattedid = s.id  WHERE    s.siteid= ? AND s.department =? AND      ((                           slottype='dailyanytime')         OR       (                           slottype='onetimeanytime'                  AND      sloton =?                  AND      timeinseconds = '0')         OR       (                           slottype='monthlyspecificweek'                  AND      week  =?)         OR       (                           slottype='weeklyanytime')         OR       (                           slottype='weeklyspecificdayanytime'                  AND      day =?)         OR       (                           slottype='monthlyanytime')         OR       (                           slottype='monthlyspecificweekspecificdayanytime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdateanytime'                  AND      `date` =?)         OR       (                           slottype='adhoc')         OR       (                           slottype='daily')         OR       (                           slottype='weeklyspecificdayspecifictime'                  AND      day =?)         OR       (                           slottype='monthlyspecificweekspecificdayspecifictime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdatespecifictime'                  AND      `date` =?)         OR       (                           slottype='onetimespecifictime'                  AND      sloton =?))AND      ((                           createdoninms < ?                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>=?))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%' " + getSkipmonths(year) + " holidays NOT LIKE '%' || ? || '%'))  ORDER BY slottimeinms";
            // These 22 values map as follows. sloton takes selectedcurrentdate. The
            // monthlyspecificweek week takes currentweekofmonth, while the other week matches take
            // currentweek. Day matches take currentday and date matches take currentdate.
            // holidaysetdays is tested against selectedcurrentdate and holidays against
            // currentday.
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(selectedpreference), String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(selectedcurrentdate), String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};
        } else {
            // Same query without the department filter, so the args below hold 21 values instead
            // of 22.
            query = "SELECT   s.*, r.reportobject,r.id,r.ischecked,r.status, CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed,CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted,CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending, r.flagscount, CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) AND r.id IS NULL THEN 1 ELSE 0 end AS pending FROM  (SELECT * from   'slots' where scheduleid = ? ) s  LEFT JOIN (SELECT *                  FROM   reportstable                  WHERE  scheduledon = ?                          OR ismonthlyanytime = 'true'                          OR     weekOfMonth = ?                           OR isweeklyanytime = 'true') r               ON r.formattedid = s.id  WHERE    s.siteid= ? AND      ((                           slottype='dailyanytime')         OR       (                           slottype='onetimeanytime'                  AND      sloton =?                  AND      timeinseconds = '0')         OR       (                           slottype='monthlyspecificweek'                  AND      week  =?)         OR       (                           slottype='weeklyanytime')         OR       (                           slottype='weeklyspecificdayanytime'                  AND      day =?)         OR       (                           slottype='monthlyanytime')         OR       (                           slottype='monthlyspecificweekspecificdayanytime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdateanytime'                  AND      `date` =?)         OR       (                           slottype='adhoc')         OR       (                           slottype='daily')         OR       (                           slottype='weeklyspecificdayspecifictime'                  AND      day =?)         OR       (                           slottype='monthlyspecificweekspecificdayspecifictime'                  AND      `week` =?                  AND      day=?)         OR       (                           slottype='monthlyspecificdatespecifictime'                  AND      `date` =?)         OR       (                           slottype='onetimespecifictime'                  AND      sloton =?))AND      ((                           createdoninms < ?                  AND      isdeteled='false')         OR       (                           isdeteled='true'                  AND      deletedoninms>=?))  And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%'  " + getSkipmonths(year) + " holidays NOT LIKE '%' || ? || '%'))  ORDER BY slottimeinms";
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(currentday), String.valueOf(currentweek), String.valueOf(currentday), String.valueOf(currentdate),
                    String.valueOf(selectedcurrentdate), String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel model = new slotmodel();

                    // s.* fills columns 0 to 31, so the slots table must keep exactly 32 columns.
                    // After it come r.reportobject at 32, r.id 33, r.ischecked 34, r.status 35,
                    // missed 36, submitted 37, reviewpending 38, flagscount 39 and pending 40. A
                    // column added to slots shifts all of these.
                    model.setId(cursor.getString(0));
                    model.setScheduleid(cursor.getString(1));
                    model.setSlotid(cursor.getString(2));
                    model.setLocationid(cursor.getString(3));
                    model.setSlottimeinms(cursor.getString(4));
                    model.setSlottype(cursor.getString(5));
                    model.setScheduletype(cursor.getString(6));
                    model.setScheduleplan(cursor.getString(7));
                    model.setSchedulename(cursor.getString(9));
                    model.setDepartment(cursor.getString(10));
                    model.setCreatedoninms(cursor.getString(12));
                    model.setRecordLocation(cursor.getString(14));
                    model.setReopen(cursor.getString(16));
                    model.setSiteid(cursor.getString(17));
                    model.setReporttypeid(cursor.getString(18));
                    model.setReviewreport(cursor.getString(23));
                    model.setTimeinseconds(cursor.getString(24));
                    model.setTag(cursor.getString(28));
                    model.setNextslotseconds(cursor.getString(29));

                    model.setReportname(cursor.getString(30));
                    // The report object is null when no report joined. An empty JSONObject is
                    // stored instead, so the model never holds null. Malformed JSON throws and
                    // ends the whole read at the outer catch.
                    if (cursor.getString(32) != null) {
                        model.setReportObj(new JSONObject(cursor.getString(32)));
                    } else {
                        model.setReportObj(new JSONObject());
                    }
                    model.setReportid(cursor.getString(33));
                    model.setIsreviewed(cursor.getString(34));
                    model.setSubmittedreportStatus(cursor.getString(35));
                    // missed is 1 for a timed slot whose timeinseconds is at or before
                    // realtimeinseconds and that has no report. submitted is 1 when a report
                    // joined. Both are CASE results, so they are always 0 or 1 and parse cleanly.
                    model.setSchDashmissedcount(Integer.parseInt(cursor.getString(36)));
                    model.setSchDashsubmittedcount(Integer.parseInt(cursor.getString(37)));
                    try {
                        // flagscount is null for a slot with no joined report. parseInt then
                        // throws and the count falls back to 0.
                        model.setSchDashFlagscount(Integer.parseInt(cursor.getString(39)));
                    } catch (Exception e) {
                        model.setSchDashFlagscount(0);
                    }
                    try {
                        // pending is 1 only for a non-adhoc slot that is anytime or still ahead of
                        // realtimeinseconds and has no report.
                        model.setSchDashPendingcount(Integer.parseInt(cursor.getString(40)));
                    } catch (Exception e) {
                        model.setSchDashPendingcount(0);
                    }
                    cursor.getString(29);
                    // "na" means no deadline: the slot is never expired and always submittable.
                    // Any other value must parse as whole seconds. The slot expires once the
                    // current time is strictly past it, so an equal time still allows submission.
                    // A null or non-numeric value throws here and stops the read at the outer
                    // catch.
                    if (cursor.getString(29).equals("na")) {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    } else if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                        model.setCanSubmitChecklist(false);
                        model.setIsexpired(true);
                    } else {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    }
                    results.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Adhoc-only variant. Reports join on scheduleid instead of formattedid, so every matching
     * report of the schedule attaches to every adhoc slot. For example, 2 slots and 3 matching
     * reports give 6 rows, and a slot with no report still gives one row.
     */
    public ArrayList<slotmodel> getScheduleDashboardSecondSlotsAdhoc (String scheduleid, String selectedcurrentdate,String siteid,
                                                                       String currentday,String currentmonth,String currentdate, String year,
                                                                       String defaultdate,int realtimeinseconds,String currenttime,String currentweek,
                                                                       long deletedsince, String reviewneeded,String scheduletype, String currentweekofmonth,
                                                                       String slotnumber, String selectedpreference){
        ArrayList<slotmodel> results=new ArrayList<>();
        String query="";
        String[] args;
        if(selectedpreference!=null) {

            // Only adhoc slots pass, so missed and pending are always 0 here. The holiday clause
            // always passes through its IN list, but its two ? still need values.
            query = "SELECT " +
                    "  s.*, " +
                    "  r.reportobject," +
                    "  r.id," +
                    "  r.ischecked," +
                    "  r.status," +
                    " CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') " +
                    "             and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed," +
                    "             CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted," +
                    "             CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending," +
                    "             r.flagscount," +
                    "             CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) " +
                    "             AND r.id IS NULL THEN 1 ELSE 0 end AS pending " +
                    " FROM " +
                    " (SELECT * from " +
                    "  'slots' where scheduleid = ? ) s " +
                    " LEFT JOIN (SELECT *" +
                    "                 FROM   reportstable " +
                    "                 WHERE  scheduledon = ? " +
                    "                         OR ismonthlyanytime = 'true' " +
                    "                         OR     weekOfMonth = ? " +
                    "                          OR isweeklyanytime = 'true') r " +
                    "              ON r.scheduleid = s.scheduleid " +"WHERE    s.siteid= ?"+" AND s.department = ? AND      ( " +
                    "                          (" +
                    "                           slottype='adhoc'))" +
                    "AND      ((" +
                    "                          createdoninms < ?" +
                    "                 AND      isdeteled='false') " +
                    "        OR       (" +
                    "                          isdeteled='true' " +
                    "                 AND      deletedoninms>=?)) " +
                    " And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%' " +
                    getSkipmonths(year)+" "+"holidays NOT LIKE '%' || ? || '%'))" +
                    " ORDER BY slottimeinms";
            // 11 values in ? order: two time checks, schedule, report date, week of month, site,
            // department, created cutoff, deleted cutoff, and the two holiday patterns.
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(selectedpreference), String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};
        }
        else {

            // Same query without the department filter, so 10 values are bound below.
            query = "SELECT " +
                    "  s.*, " +
                    "  r.reportobject," +
                    "  r.id," +
                    "  r.ischecked," +
                    "  r.status," +
                    " CASE WHEN  ( s.slottype not IN ('adhoc','dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') " +
                    "             and s.timeinseconds <=?) AND r.id IS  NULL THEN 1 ELSE 0 end AS missed," +
                    "             CASE WHEN  r.formattedid IS NOT NULL THEN 1 ELSE 0 END as submitted," +
                    "             CASE WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1 ELSE 0 end as reviewpending," +
                    "             r.flagscount," +
                    "             CASE WHEN s.slottype!='adhoc' AND ( s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>?) " +
                    "             AND r.id IS NULL THEN 1 ELSE 0 end AS pending " +
                    " FROM " +
                    " (SELECT * from " +
                    "  'slots' where scheduleid = ? ) s " +
                    " LEFT JOIN (SELECT *" +
                    "                 FROM   reportstable " +
                    "                 WHERE  scheduledon = ? " +
                    "                         OR ismonthlyanytime = 'true' " +
                    "                         OR     weekOfMonth = ? " +
                    "                          OR isweeklyanytime = 'true') r " +
                    "              ON r.scheduleid = s.scheduleid " +"WHERE    s.siteid= ?"+" AND      ( " +
                    "                          (" +
                    "                           slottype='adhoc'))" +
                    "AND      ((" +
                    "                          createdoninms < ?" +
                    "                 AND      isdeteled='false') " +
                    "        OR       (" +
                    "                          isdeteled='true' " +
                    "                 AND      deletedoninms>=?)) " +
                    " And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc','monthlyspecificweek' )) or (holidaysetdays not like '%' || ? || '%' " +
                    getSkipmonths(year)+" "+"holidays NOT LIKE '%' || ? || '%'))" +
                    " ORDER BY slottimeinms";
            args = new String[]{String.valueOf(realtimeinseconds), String.valueOf(realtimeinseconds), String.valueOf(scheduleid),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentweekofmonth), String.valueOf(siteid),
                    String.valueOf(defaultdate), String.valueOf(deletedsince),
                    String.valueOf(selectedcurrentdate), String.valueOf(currentday)};

        }

        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query,args);
            if(cursor.moveToFirst()){
                do{
                    slotmodel model=new slotmodel();

                    // Same column layout as getScheduleDashboardSecondSlots: slot columns fill 0
                    // to 31, and report and computed columns fill 32 to 40.
                    model.setId(cursor.getString(0));
                    model.setScheduleid(cursor.getString(1));
                    model.setSlotid(cursor.getString(2));
                    model.setLocationid(cursor.getString(3));
                    model.setSlottimeinms(cursor.getString(4));
                    model.setSlottype(cursor.getString(5));
                    model.setScheduletype(cursor.getString(6));
                    model.setScheduleplan(cursor.getString(7));
                    model.setSchedulename(cursor.getString(9));
                    model.setDepartment(cursor.getString(10));
                    model.setCreatedoninms(cursor.getString(12));
                    model.setRecordLocation(cursor.getString(14));
                    model.setReopen(cursor.getString(16));
                    model.setSiteid(cursor.getString(17));
                    model.setReporttypeid(cursor.getString(18));
                    model.setReviewreport(cursor.getString(23));
                    model.setTimeinseconds(cursor.getString(24));
                    model.setTag(cursor.getString(28));
                    model.setNextslotseconds(cursor.getString(29));

                    model.setReportname(cursor.getString(30));
                    if (cursor.getString(32) != null) {
                        model.setReportObj(new JSONObject(cursor.getString(32)));
                    } else {
                        model.setReportObj(new JSONObject());
                    }
                    model.setReportid(cursor.getString(33));
                    model.setIsreviewed(cursor.getString(34));
                    model.setSubmittedreportStatus(cursor.getString(35));
                    model.setSchDashmissedcount(Integer.parseInt(cursor.getString(36)));
                    model.setSchDashsubmittedcount(Integer.parseInt(cursor.getString(37)));
                    try {
                        model.setSchDashFlagscount(Integer.parseInt(cursor.getString(39)));
                    } catch (Exception e) {
                        model.setSchDashFlagscount(0);
                    }
                    try {
                        model.setSchDashPendingcount(Integer.parseInt(cursor.getString(40)));
                    } catch (Exception e) {
                        model.setSchDashPendingcount(0);
                    }
                    cursor.getString(29);
                    // Same expiry rule as above: "na" never expires, otherwise the slot expires
                    // strictly after the stored second. A null value throws and ends the read.
                    if (cursor.getString(29).equals("na")) {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    } else if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                        model.setCanSubmitChecklist(false);
                        model.setIsexpired(true);
                    }else {
                        model.setIsexpired(false);
                        model.setCanSubmitChecklist(true);
                    }
                    results.add(model);
                }while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.i("adhocloccount",""+results.size());
        return results;
    }

    /*
     * Dashboard queries over the 'slots' and 'reportstable' tables. When a query throws, each method
     * returns 0, "0", or the rows gathered up to that point.
     */


    // number of reports stored for the given slot entry
    public int getTwelveamSubmitted(String formattedid) {
        ArrayList<slotmodel> datalist = new ArrayList<>();
        int count = 0;
        // getCount is the size of the whole result, so every pass of the loop stores the same
        // number. When nothing matches, count stays 0.
        String reports = "SELECT * FROM 'reportstable' where formattedid=?";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(reports, new String[]{formattedid});
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getCount();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Total of flagscount over all reports of scheduleid, returned as a decimal string.
     */
    public String getAdhocflagscount(String scheduleid) {
        String flagscount = "0";
        String reports = " SELECT  sum(flagscount) FROM 'reportstable' where scheduleid = ?";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            // A SUM query always returns one row. When no report has this scheduleid, the sum is
            // NULL, parseInt throws, and the catch leaves flagscount at "0".
            Cursor cursor = dbA.rawQuery(reports, new String[]{scheduleid});
            String count;
            if (cursor.moveToFirst()) {
                do {
                    count = Integer.parseInt(cursor.getString(0)) + "";
                    if (count == null) {
                        count = "0";
                    }
                } while (cursor.moveToNext());
            } else {
                count = "0";
            }
            cursor.close();
            flagscount = count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flagscount;
    }

    /**
     * Number of reports stored for scheduleid; 0 when the query fails.
     */
    public int getAdhoccount(String scheduleid) {
        int count = 0;
        String reports = "SELECT * FROM 'reportstable' where scheduleid = ?";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(reports, new String[]{scheduleid});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        }
        return count;
    }


    // number of slots expected on the given date for the given departments
    public double getTotalExpctdDash(String todaydate, String siteidnew, String dayoftheweek, String date, String dateofthemonth, String month, String lastsynctime, String deptstr, String nthweek, long currenttimemillis, String weekday) {
        // The getSkipmonths text sits between two predicates, so it has to begin and end with a
        // boolean connective. deptstr is inserted as is, so it must be a comma-separated list of
        // quoted SQL values.
        double expected = 0;
        // Slot types tied to a day or date are matched against dayoftheweek, nthweek,
        // dateofthemonth or todaydate, and a onetime anytime slot also needs timeinseconds '0'. A
        // slot counts if it was created before lastsynctime and not deleted, or deleted at or
        // after currenttimemillis. Weekly anytime, monthly anytime and adhoc slots skip the
        // holiday checks.
        String slottimes = " select count(*) as totalToday " +
                "   from slots s   where " +
                "s.siteid= '" + siteidnew + "' " +
                "AND ((slottype='dailyanytime')" +
                "   or (slottype='onetimeanytime' AND sloton ='" + todaydate + "' " +
                "and timeinseconds = '0') " +
                "or (slottype='weeklyspecificdayanytime' AND day ='" + dayoftheweek + "') " +
                "or (slottype='monthlyspecificweekspecificdayanytime' " +
                "And `week` ='" + nthweek + "' " +
                "and day='" + dayoftheweek + "') " +
                "or (slottype='monthlyspecificdateanytime' and `date` ='" + dateofthemonth + "') " +
                " OR (slottype='daily')" +
                " or (slottype='weeklyspecificdayspecifictime' AND day ='" + dayoftheweek + "' )" +
                "  or (slottype='monthlyspecificweekspecificdayspecifictime' " +
                "AND `week` ='" + nthweek + "' and day='" + dayoftheweek + "') " +
                "OR (slottype='monthlyspecificdatespecifictime' AND `date` ='" + dateofthemonth + "') " +
                "OR (slottype='onetimespecifictime' AND sloton ='" + todaydate + "')" +
                ")" +
                "and ((createdoninms < '" + lastsynctime + "' and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>='" + currenttimemillis + "')) " +
                "and department IN (" + deptstr + ") " +
                " And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc' ))or (holidaysetdays not like '%" + todaydate + "%' " + getSkipmonths(month) + " holidays NOT LIKE '%" + dayoftheweek + "%'))" +
                "  group by null";

        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(slottimes, null);
            // With group by null, no matching slot yields no row at all, so expected keeps its 0.
            if (cursor.moveToFirst()) {
                do {
                    expected = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            expected = 0;
        }
        return expected;
    }


    //previous day missed slots
    ArrayList<slotmodel> getPreviousdaySlots(ArrayList<slotmodel> slotmodels, String query, String siteidnew, String todaydate,
                                             String dayoftheweek, String nthweek, String date, String lastsynctime,
                                             int timeinseconds, int pasttimeinseconds, int nexttimeinseconds, String userName,
                                             String deptstr, String comptypestr) {
        String previousdaydate, previousday, previousdatenumber, previousmonth, previousweek;
        long previousnine;
        int presenttime;
        previousdaydate = Global.getPreviousday();
        // The previous day's weekday, date number, month and week of the month stand in for
        // today's values in the query.
        previousday = Global.getCurrentDaySchDash(previousdaydate);
        previousdatenumber = Global.getDateNumberSchDash(previousdaydate);
        previousmonth = Global.getSchDashCurrentMonth(previousdaydate);
        previousweek = Global.getSchDashgetnthday(previousdaydate);
        //time
        previousnine = Global.getPreviousdaystarttime();
        // presenttime is a second of the day. Daily slots qualify at or after it; the other timed
        // types qualify only strictly after it.
        presenttime = Global.getNinePMinSeconds();
        // missed is 1 when no report scheduled on the previous day has this slot's id. A deleted
        // slot still shows if it was deleted at or after previousnine.
        String slottimes = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon='" + previousdaydate + "') r ON r.formattedid=s.id where " +
                "s.siteid= '" + siteidnew + "' " +
                "AND (" +
                "((" +
                "(" +
                "slottype='daily' and ((timeinseconds >='" + presenttime + "'))" +
                " ) " +
                "or (slottype='weeklyspecificdayspecifictime' AND day ='" + previousday + "' AND (timeinseconds>'" + presenttime + "') ) " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + previousweek + "' and day='" + previousday + "' AND (timeinseconds>'" + presenttime + "') " +
                " ) " +
                "OR (slottype='monthlyspecificdatespecifictime' AND `date` ='" + previousdatenumber + "' AND (timeinseconds >'" + presenttime + "') " +
                ") " +
                "OR (slottype='onetimespecifictime' AND sloton ='" + previousdaydate + "'" +
                " AND " +
                " (timeinseconds >'" + presenttime + "')) )" +
                "and ((createdoninms < '" + lastsynctime + "' and isdeteled='false') " +
                " OR (isdeteled='true' AND deletedoninms>='" + previousnine + "')) " +
                "and department IN (" + deptstr + ") " +
                "And (" +
                "(holidaysetdays not like '%" + previousdaydate + "%' " + " " + getSkipmonths(previousmonth) + " " +
                " holidays NOT LIKE " +
                "'%" + previousday + "%')) " +
                ")" +
                ")" +
                " group by s.slotid order by slottimeinms";

        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(slottimes, null);
            if (cursor.moveToFirst()) {
                // Permissions are read once, on the first row; when the query returns no rows, the
                // lookup never happens.
                HashMap<String, String> permmap = getCurrentUserPermDeptsnew(Global.getSiteIdnew(), userName);
                String permdepts = "";
                if (permmap.get("alldeptaccess") != null && !permmap.get("alldeptaccess").isEmpty() && permmap.get("alldeptaccess").equals("true")) {
                    permdepts = "true";
                } else if (permmap.get("departments") != null) {
                    permdepts = permmap.get("departments");
                }
                do {
                    int navaliable = 0;
                    slotmodel slots = new slotmodel();
                    boolean allschloccompleted = false;
                    // A Nolocation slot that already has a report stored for its id goes to the
                    // per-location branch instead.
                    if (cursor.getString(3).equals("Nolocation") && getTwelveamSubmitted(cursor.getString(0)) == 0) {
                        if (cursor.getString(29).equals("na"))
                            navaliable = 1;
                        //to check if all the reports in this slot are already synced with the server or not
                        if (checkifreportunsynced(cursor.getString(1), cursor.getString(2))) {
                            slots.setReportunsynced(true);
                        } else {
                            slots.setReportunsynced(false);
                        }
                    } else {
                        String locAllids = getLocationidsfromSlots(cursor.getString(2));
                        int completedlocchecker = 0;
                        Set<String> secondStr = new HashSet<String>();
                        secondStr = Global.getReportIdSet();
                        // An empty locAllids splits into one empty string, so the check then looks
                        // for the key made of scheduleid and slotid alone.
                        String s[] = locAllids.split(",");
                        //just checking if all the reports in this schedule are completed or not
                        for (int i = 0; i < s.length; i++) {
                            String tt = cursor.getString(1) + cursor.getString(2) + s[i];
                            if (!secondStr.contains(cursor.getString(1) + cursor.getString(2) + s[i]))
                                break;
                            completedlocchecker++;
                        }
                        //to check if all the reports in this slot are already synced with the server or not
                        if (checkifreportunsynced(cursor.getString(1), cursor.getString(2))) {
                            slots.setReportunsynced(true);
                        } else {
                            slots.setReportunsynced(false);
                        }
                        if (completedlocchecker == s.length) {
                            allschloccompleted = true;
                        }

                        if (cursor.getString(29).equals("na"))
                            navaliable = 1;
                    }
                    //if reported for all the locations, then don't set missed
                    if (!allschloccompleted) {
                        slots.setRowtype("schedule");
                        slots.setId(cursor.getString(0));
                        slots.setScheduleid(cursor.getString(1));
                        slots.setSlotid(cursor.getString(2));
                        slots.setLocationid(cursor.getString(3));
                        slots.setSlottimeinms(cursor.getString(4));
                        slots.setSlottype(cursor.getString(5));
                        slots.setScheduletype(cursor.getString(6));
                        slots.setScheduleplan(cursor.getString(7));
                        slots.setSchedulename(cursor.getString(9));
                        slots.setDepartment(cursor.getString(10));
                        slots.setCreatedoninms(cursor.getString(12));
                        slots.setRecordLocation(cursor.getString(14));
                        slots.setReopen(cursor.getString(16));
                        slots.setSiteid(cursor.getString(17));
                        slots.setReporttypeid(cursor.getString(18));
                        slots.setReviewreport(cursor.getString(23));
                        slots.setTimeinseconds(cursor.getString(24));
                        slots.setTag(cursor.getString(28) + " (Previous day)");
                        slots.setNextslotseconds(cursor.getString(29));
                        slots.setReportname(cursor.getString(30));
                        // s.* fills columns 0 to 31, so r.status from the join lands at 32 and
                        // missed at 33.
                        slots.setSubmittedreportStatus(cursor.getString(32));

                        slots.setTwelveamchecklist(true);
                        slots.setIsmissedDashboard(1);
                        slots.setShowmissed(true);
                        // permdepts is either "true" for access to all departments, or the stored
                        // departments text, which must hold the slot's department.
                        if (permdepts.equals("true") || Global.containsDeptId(permdepts, cursor.getString(10))) {
                            // navaliable is set only when column 29 holds "na", so only such rows
                            // are added.
                            if (navaliable != 0) {
                                slotmodels.add(slots);
                            }

                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slotmodels;
    }

    /**
     * Slots of the site due on the given date, grouped by scheduleid,
     * with the summed submitted, missed, pending and flag counts of each schedule.
     */

    public ArrayList<slotmodel> getScheduleDashboardSlots(String calendardate, String siteidss, String day, String date1, String date,
                                                          String date2, String lastsynctime, int slotscurrenttimeinseconds, String stringweek,
                                                          String nthweek, long currenttimemillis, String compstring, String compstring1, String stringweek1,
                                                          String desscedatestr) {

        // Reports are joined one per formattedid and taken from calendardate, from week
        // stringweek1, or from any weekly or monthly anytime report. The inner query groups by
        // slotid and the outer one sums per scheduleid. times is the number of distinct slotids in
        // the schedule. Monthly types must also pass getSkipmonths(date2), which is placed after
        // "1", so it too must begin and end with a connective.
        ArrayList<slotmodel> datalist = new ArrayList<>();
        // Per slot, missed is 1 for a timed slot type whose timeinseconds is at or before
        // slotscurrenttimeinseconds and that has no report. pending is 1 for a non-adhoc slot
        // without a report that is either an anytime type or still ahead. Example: a slot at 36000
        // with no report is missed when the current value is 39600, and pending when it is 32400.
        String slottimes = "SELECT   " +
                "schedulename, " +
                "        reportname, " +
                "         id, " +
                "         scheduleid, " +
                "         slotid, " +
                "         Sum(submitted1), " +
                "         Sum(missed1), " +
                "         Sum(pending1), " +
                "         Sum(flagscount1), " +
                "        " +
                " locationcount, " +
                "         slottype , " +
                "        sum(reviewpending1),times,holidayset FROM     " +
                "(    " +
                "select *,Sum(submitted) as submitted1, " +
                "         Sum(missed) as missed1, " +
                "         Sum(pending) as pending1, " +
                "         Sum(flagscount) as flagscount1, " +
                " sum(reviewpending) as reviewpending1 from " +
                "  (    " +
                "SELECT    s.*,  " +
                " CASE WHEN ( s.slottype NOT IN ('adhoc', 'dailyanytime', 'monthlyanytime','weeklyanytime','monthlyspecificweek') AND s.timeinseconds <= '" + slotscurrenttimeinseconds + "') " +
                "   AND  r.id IS NULL THEN 1 " +
                " ELSE 0  " +
                " END AS missed," +
                " CASE  WHEN r.formattedid IS NOT NULL THEN 1 " +
                " ELSE 0  END AS submitted, " +
                " CASE " +
                " WHEN r.reviewmandatory='true' AND r.ischecked='false' THEN 1" +
                " ELSE 0 " +
                " END AS reviewpending," +
                " r.flagscount, " +
                " CASE " +
                " WHEN s.slottype!='adhoc' AND (s.slottype IN ('dailyanytime','monthlyanytime','weeklyanytime','monthlyspecificweek') OR s.timeinseconds>'" + slotscurrenttimeinseconds + "') " +
                "  AND  r.id IS NULL THEN 1 ELSE 0 " +
                " END AS pending,times " +
                "       FROM     " +
                "'slots' s LEFT JOIN (SELECT COUNT(DISTINCT slotid) as times,scheduleid as tmpscheduleid from slots group by scheduleid) stmp ON stmp.tmpscheduleid=s.scheduleid" +
                "             LEFT JOIN     " +
                "                         (     " +
                "                                SELECT *     " +
                "                                FROM   reportstable     " +
                "                                WHERE  scheduledon = '" + calendardate + "'     " +
                "                                OR     ismonthlyanytime = 'true'     " +
                "                                OR     weekOfMonth = '" + stringweek1 + "'     " +
                "                                OR     isweeklyanytime = 'true'group by formattedid ) r     " +
                "                    ON        r.formattedid = s.id     " +
                "                    WHERE     s.siteid= '" + siteidss + "'     " +
                "                    AND       ((     " +
                "                                                 slottype='dailyanytime') " +
                " " +
                "                              OR        (     " +
                "                                                 slottype='onetimeanytime'     " +
                "                                        AND       sloton ='" + calendardate + "'     " +
                "                                        AND       timeinseconds = '0') " +
                " " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificweek'     " +
                "                                        AND       `week` ='" + stringweek1 + "') " +
                "                              OR        (     " +
                "                                                 slottype='weeklyanytime') " +
                "                              OR        (     " +
                "                                                 slottype='weeklyspecificdayanytime'     " +
                "                                        AND       day ='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyanytime') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificweekspecificdayanytime'     " +
                "                                       AND       `week` ='" + nthweek + "'     " +
                "                                        AND       day='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificdateanytime'     " +
                "                                        AND       `date` ='" + date + "') " +
                "                              OR        (     " +
                "                                                 slottype='adhoc') " +
                "                              OR        (     " +
                "                                                 slottype='daily') " +
                "                              OR        (     " +
                "                                                 slottype='weeklyspecificdayspecifictime'     " +
                "                                        AND       day ='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificweekspecificdayspecifictime'     " +
                "                                       AND       `week` ='" + nthweek + "'     " +
                "                                        AND       day='" + day + "') " +
                "                              OR        (     " +
                "                                                 slottype='monthlyspecificdatespecifictime'     " +
                "                                        AND       `date` ='" + date + "') " +
                "                              OR        (     " +
                "                                                 slottype='onetimespecifictime'     " +
                "                                        AND       sloton ='" + calendardate + "'))     " +
                "                    AND       ((     " +
                "                                                 createdoninms < '" + lastsynctime + "'     " +
                "                                        AND       isdeteled='false')     " +
                " " +
                "                              OR        (     " +
                "                                                 isdeteled='true'     " +
                "                                        AND       deletedoninms >='" + currenttimemillis + "' AND       createdoninms <='" + lastsynctime + "')) " +
                "And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%" + calendardate + "%' " + "" + " AND holidays NOT LIKE '%" + day + "%')) " +
                "AND ( " +
                "slottype NOT" +
                " IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') " +
                "OR  "+
                " (  1  " + getSkipmonths(date2) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime'" +
                "  ) " +
                ") " +
                "))  " +
                "                    GROUP BY  slotid                " +
                "    ORDER BY  slottimeinms)GROUP BY scheduleid ORDER BY slottimeinms";

        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(slottimes, null);
            if (cursor.moveToFirst()) {
                do {
                    // Result columns: 0–4 are names and ids, 5–8 are the summed submitted, missed,
                    // pending and flags counts, 9 is locationcount, 10 is slottype, 11 is the
                    // summed reviewpending, 12 is times and 13 is holidayset.
                    slotmodel slots = new slotmodel();
                    slots.setSchedulename(cursor.getString(0));
                    slots.setReportname(cursor.getString(1));
                    slots.setId(cursor.getString(2));
                    slots.setScheduleid(cursor.getString(3));
                    slots.setSlotid(cursor.getString(4));
                    slots.setSchDashsubmittedcount(cursor.getInt(5));
                    slots.setSchDashmissedcount(cursor.getInt(6));
                    slots.setSchDashPendingcount(cursor.getInt(7));
                    slots.setSchDashFlagscount(cursor.getInt(8));
                    slots.setSchDashLocationscount(cursor.getInt(9));
                    slots.setSlottype(cursor.getString(10));

                    slots.setTimes(cursor.getString(12));
                    datalist.add(slots);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datalist;
    }


    /**
     * Slots of the site due on the given date for one location,
     * without the deleted ones, grouped by slotid and ordered by slottimeinms.
     */
    public ArrayList<slotmodel> getlocationFilteredSlots(String calendardate, String siteidss, String day,
                                                         String date, String date1, String date2,
                                                         String lastsynctime, String stringweek, String locationid,
                                                         long currenttimemillis, String stringweek1) {
        ArrayList<slotmodel> slotsandlocations = new ArrayList<>();

        // Same day filter as the schedule dashboard, restricted to locationid. A deleted slot
        // still shows if it was deleted at or after currenttimemillis, and weekly anytime, monthly
        // anytime and adhoc slots ignore holidays.
        String query = "SELECT * FROM 'slots' where siteid= '" + siteidss + "' AND ((slottype='dailyanytime') or (slottype='monthlyspecificweek' AND `week` ='" + stringweek1 + "') or " +
                "(slottype='onetimeanytime' AND sloton ='" + calendardate + "' and timeinseconds = '0') " +
                "or (slottype='weeklyanytime')  or (slottype='weeklyspecificdayanytime' AND day ='" + day + "') or " +
                "(slottype='monthlyanytime') " +
                " or (slottype='monthlyspecificweekspecificdayanytime' And `week` ='" + stringweek + "' and day='" + day + "') or " +
                "(slottype='monthlyspecificdateanytime' and `date` ='" + date1 + "') or " +
                "(slottype='adhoc') " +
                " or (slottype='daily')  OR (slottype='weeklyspecificdayspecifictime' AND day ='" + day + "')  or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + stringweek + "' and day='" + day + "') OR (slottype='monthlyspecificdatespecifictime' AND `date` ='" + date1 + "') " +
                "OR (slottype='onetimespecifictime' AND sloton ='" + calendardate + "')" +
                ") AND ((createdoninms < '" + lastsynctime + "' and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>='" + currenttimemillis + "'))And ((slottype   IN " +
                "('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%" + calendardate + "%' " + " " +
                " AND holidays NOT LIKE '%" + day + "%')) AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  " +
                "" + getSkipmonths(date2) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime'," +
                "'monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) )" +
                "and locationid = '" + locationid + "' group by slotid order by slottimeinms";
        SQLiteDatabase dbA = this.getReadableDatabase();
        try {
            Cursor cursor = dbA.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel slots = new slotmodel();
                    // These indexes follow the column order of the slots table, so they shift if a
                    // column is added or removed before them.
                    slots.setId(cursor.getString(0));
                    slots.setScheduleid(cursor.getString(1));
                    slots.setSlotid(cursor.getString(2));
                    slots.setLocationid(cursor.getString(3));
                    slots.setSlottimeinms(cursor.getString(4));
                    slots.setSlottype(cursor.getString(5));
                    slots.setScheduletype(cursor.getString(6));
                    slots.setScheduleplan(cursor.getString(7));
                    slots.setSchedulename(cursor.getString(9));
                    slots.setDepartment(cursor.getString(10));
                    slots.setCreatedoninms(cursor.getString(12));
                    slots.setRecordLocation(cursor.getString(14));
                    slots.setReopen(cursor.getString(16));
                    slots.setSiteid(cursor.getString(17));
                    slots.setReporttypeid(cursor.getString(18));
                    slots.setReviewreport(cursor.getString(23));
                    slots.setTimeinseconds(cursor.getString(24));
                    slots.setTag(cursor.getString(28));
                    slots.setNextslotseconds(cursor.getString(29));
                    slots.setReportname(cursor.getString(30));
                    slotsandlocations.add(slots);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slotsandlocations;
    }


    // number of slots with a report submitted on the given date for the given departments
    public int getSubmittedTodayCount(String calendardatedashtop, String deptstr, String date1, String date) {
        int todaycount = 0;
        // A report with no matching slot has a NULL slottype, fails the NOT IN test and is not
        // counted. Because of group by s.id, getCount gives the number of distinct slots, not the
        // number of reports.
        String slots = "SELECT * FROM reportstable r left join slots s ON r.formattedid=s.id  where  r.scheduledon='" + calendardatedashtop + "' and departmentId IN (" + deptstr + ")  AND slottype not in ('adhoc','weeklyanytime','monthlyanytime','monthlyspecificweek') And ((slottype   IN ('weeklyanytime','monthlyanytime','adhoc' ))or (holidaysetdays not like '%" + calendardatedashtop + "%' " + "" + getSkipmonths(date1) + " holidays NOT LIKE '%" + date + "%'))      group by s.id";
        SQLiteDatabase dbS = this.getReadableDatabase();
        try {
            Cursor cursor1 = dbS.rawQuery(slots, null);
            if (cursor1.moveToFirst()) {
                do {
                    todaycount = cursor1.getCount();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return todaycount;
    }


    void printtimelogs(int noofhours) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse("13-05-2019");
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        Calendar mycal = java.util.Calendar.getInstance();
        mycal.setTime(date);
        mycal.set(Calendar.HOUR_OF_DAY, 0);
        mycal.set(Calendar.MINUTE, 0);
        long millis = mycal.getTimeInMillis();
        millis = millis + (noofhours * 1000);
        mycal.setTimeInMillis(millis);
        Date nextDate = mycal.getTime();
        Log.i("dashonehourminusin", simpleDateFormat0.format(nextDate));
    }

    void printtimelogs2(int noofhours) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse("13-05-2019");
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        Calendar mycal = java.util.Calendar.getInstance();
        mycal.setTime(date);
        mycal.set(Calendar.HOUR_OF_DAY, 0);
        mycal.set(Calendar.MINUTE, 0);
        long millis = mycal.getTimeInMillis();
        millis = millis + (noofhours * 1000);
        mycal.setTimeInMillis(millis);
        Date nextDate = mycal.getTime();
        Log.i("dashonehourminusin", simpleDateFormat0.format(nextDate));
    }


    public ArrayList<slotmodel> getDashboardSlots(String currentDate,
                                                  String siteid,
                                                  String nameofDay,
                                                  String startTime,
                                                  String currentDateInWeek,
                                                  String currentMonthName, String user,
                                                  int CurrentTimeDashboardInseconds,
                                                  int twelveamCurrentTimeDashboardInseconds,
                                                  int maxTimeToShowReports,
                                                  String userid,
                                                  String accessdepartments,
                                                  String weekoffDays, long minsubmittedTime,
                                                  String weekOfmonth) {


        ArrayList<slotmodel> slots_list = new ArrayList<>();


        if (Global.isTwelvetoThreeAmTimenew()) {
            // previous day's slots are added into slots_list
            getPreviousdaySlots(slots_list, currentDate, siteid, nameofDay, startTime, currentDateInWeek, currentMonthName, user, CurrentTimeDashboardInseconds, twelveamCurrentTimeDashboardInseconds, maxTimeToShowReports, userid, accessdepartments, weekoffDays);
        }
        String selectQuery = " select s.*,r.status, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s left join (SELECT * FROM reportstable where scheduledon=?" +
                " or ismonthlyanytime ='true' or isweeklyanytime='true' or weekOfMonth = ?) r ON r.formattedid=s.id where s.siteid= ?" +
                " AND (( (r.status = 'offline') OR ((slottype='dailyanytime') or (slottype='weeklyanytime') or (slottype='onetimeanytime' AND sloton =?" +
                ") or (slottype='weeklyspecificdayanytime' AND day =?" +
                ") or (slottype='monthlyanytime') or (slottype='monthlyspecificweek' And `week` =?) or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?" +
                ") or (slottype='monthlyspecificdateanytime' and `date` =?) " +
                "OR (slottype='daily' and ((timeinseconds >=?) and (timeinseconds <?))  ) or (slottype='weeklyspecificdayspecifictime' AND day =? AND (timeinseconds>? and timeinseconds<" +
                "?) )  or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=? AND (timeinseconds>? and timeinseconds<" +
                "?)  ) OR (slottype='monthlyspecificdatespecifictime' AND `date` =? AND (timeinseconds>? and timeinseconds<?) ) " +
                "OR (slottype='onetimespecifictime' AND sloton =? AND  (timeinseconds >? and timeinseconds<?) ))" +
                "and ((createdoninms < ? and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>=?)) and department IN (" + accessdepartments +
                ")And ((slottype   IN ('weeklyanytime','monthlyanytime','monthlyspecificweek')) or (holidaysetdays not like '%' || ? || '%'" +
                "  AND holidays NOT LIKE '%' || ? || '%')) AND ( slottype NOT IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  " +
                getSkipmonths(currentMonthName) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) ))) group by s.slotid order by slottimeinms";

        String cur = String.valueOf(CurrentTimeDashboardInseconds);
        String twelve = String.valueOf(twelveamCurrentTimeDashboardInseconds);
        String date = String.valueOf(currentDate);
        String day = String.valueOf(nameofDay);
        String monthWeek = String.valueOf(weekOfmonth);
        String offDays = String.valueOf(weekoffDays);
        String dateInWeek = String.valueOf(currentDateInWeek);
        String[] selectArgs = new String[]{date, monthWeek, String.valueOf(siteid), date, day,
                monthWeek, offDays, day, dateInWeek, cur, twelve, day, cur, twelve,
                offDays, day, cur, twelve, dateInWeek, cur, twelve, date, cur, twelve,
                String.valueOf(user), String.valueOf(minsubmittedTime), date, day};


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                HashMap<String, String> permDeptsallitems = getCurrentUserPermDeptsnew(Global.getSiteIdnew(), userid);
                String alldeptlocatonaccess = "";
                if (permDeptsallitems.get("alldeptaccess") != null) {
                    if (!permDeptsallitems.get("alldeptaccess").isEmpty() &&
                            permDeptsallitems.get("alldeptaccess").equals("true")) {
                        alldeptlocatonaccess = "true";
                    }else{
                        if(permDeptsallitems.get("departments") != null) {
                            alldeptlocatonaccess = permDeptsallitems.get("departments");
                        }
                    }
                }else{
                    if(permDeptsallitems.get("departments") != null) {
                        alldeptlocatonaccess = permDeptsallitems.get("departments");
                    }
                }

                do {
                    slotmodel store = new slotmodel();
                    store.setRowtype("schedule" );
                    store.setId(cursor.getString(0));
                    store.setScheduleid(cursor.getString(1));
                    store.setSlotid(cursor.getString(2));
                    store.setLocationid(cursor.getString(3));
                    store.setSlottimeinms(cursor.getString(4));
                    store.setSlottype(cursor.getString(5));
                    store.setScheduletype(cursor.getString(6));
                    store.setScheduleplan(cursor.getString(7));
                    store.setSchedulename(cursor.getString(9));
                    store.setDepartment(cursor.getString(10));
                    store.setCreatedoninms(cursor.getString(12));
                    store.setRecordLocation(cursor.getString(14));
                    store.setReopen(cursor.getString(16));
                    store.setSiteid(cursor.getString(17));
                    store.setReporttypeid(cursor.getString(18));
                    store.setReviewreport(cursor.getString(23));
                    store.setTimeinseconds(cursor.getString(24));
                    store.setTag(cursor.getString(28));
                    store.setNextslotseconds(cursor.getString(29));
                    store.setReportname(cursor.getString(30));


                    if (cursor.getString(3).equals("Nolocation")) {

                        store.setSubmittedreportStatus(cursor.getString(32));


                    } else {

                        String locationIds = getLocationidsfromSlots(cursor.getString(2));
                        int sub_locations_size = 0;
                        HashSet<String> scheduleidset = new HashSet<String>();
                        scheduleidset = Global.getReportIdSet();

                        // count the locations with a submitted report, stopping at the first one without
                        String[] mySccheduleArray = locationIds.split(",");
                        for (int f = 0; f < mySccheduleArray.length; f++) {

                                    String keyToCompare = cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f];


                                    if (cursor.getString(5).equals("dailyanytime")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {

                                            break;
                                        }
                                    } else if (cursor.getString(5).equals("monthlyanytime") || cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f]
                                        )) {
                                            sub_locations_size++;
                                        } else
                                            break;
                                    } else {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {
                                            break;
                                        }
                                    }


                        }
                        if (checkifreportunsynced(cursor.getString(1), cursor.getString(2))) {

                            store.setReportunsynced(true);

                        } else {
                            store.setReportunsynced(false);
                        }
                        if (sub_locations_size == mySccheduleArray.length) {
                            store.setSubmittedreportStatus("online");

                        } else if (sub_locations_size > 0) {
                            store.setSubmittedreportStatus("partiallysubmitted");
                        } else if (sub_locations_size == 0) {

                            store.setSubmittedreportStatus("submit");
                        }
                    }


                    if(Integer.parseInt(cursor.getString(33)) == 1){

                        store.setIsmissedDashboard(1);
                    }else{
                        store.setIsmissedDashboard(0);
                    }
                    store.setTwelveamchecklist(false);

                    if(Integer.parseInt(cursor.getString(24)) < maxTimeToShowReports
                            && !cursor.getString(24).equals("0")){
                        store.setShowmissed(true);
                    }else{
                        store.setShowmissed(false);
                    }

                    boolean showifcurrenttime;
                    if (cursor.getString(29).equals("na")) {
                        showifcurrenttime = true;
                    } else {
                        if (Global.getCurrentTimeinseconds() > Integer.parseInt(cursor.getString(29))) {
                            showifcurrenttime = false;
                        } else {
                            showifcurrenttime = true;
                        }
                    }

                    if(alldeptlocatonaccess.equals("true") || Global.containsDeptId(alldeptlocatonaccess, cursor.getString(10))) {
                        if (showifcurrenttime) {
                            slots_list.add(store);
                        }
                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return slots_list;
    }




    public boolean checkifreportsubmitted(String formattedid) {

        boolean submittedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where formattedid=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(formattedid)});
            if (cursor.moveToFirst()) {

                submittedornot = true;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return submittedornot;
    }

    public boolean checkifreportsubmitted(String slotid, String currentdate) {

        boolean submittedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where formattedid=? And scheduledon=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(slotid), String.valueOf(currentdate)});
            if (cursor.moveToFirst()) {

                submittedornot = true;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return submittedornot;
    }

    public boolean checkiflocationreportunsynced(String formattedid) {

        boolean unsynced = false;

        String sqlsql = " SELECT * FROM 'reportstable' where formattedid=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(formattedid)});
            if (cursor.moveToFirst()) {
                if (cursor.getString(18) != null && cursor.getString(18).equals("offline")) {
                    unsynced = true;
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unsynced;
    }



    public boolean checkifreportunsynced(String scheduleid, String slotid) {

        boolean reportunsyncedornot = false;

        String sqlsql = " SELECT * FROM 'reportstable' where slotid=? AND scheduleid=? AND status=" + "'offline'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        try {
            cursor = db.rawQuery(sqlsql, new String[]{String.valueOf(slotid), String.valueOf(scheduleid)});
            if (cursor.moveToFirst()) {
                if (cursor.getString(18) != null && cursor.getString(18).equals("offline")) {
                    reportunsyncedornot = true;
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportunsyncedornot;
    }

    public ArrayList<slotmodel> getAllSlots(String currentDate,
                                            String siteid,
                                            String nameofDay,
                                            String startTime,
                                            String currentDateInWeek, String currentMonthName, String user,
                                            String weekoffDays, long minsubmittedTime,
                                            String weekOfmonth) {


        ArrayList<slotmodel> slots_list = new ArrayList<>();
        String selectQuery = "SELECT * FROM 'slots' where siteid= ?" +
                " AND ((slottype='dailyanytime') or (slottype='monthlyspecificweek' And `week` =?) or (slottype='onetimeanytime' AND sloton =? and timeinseconds = '0')" +
                " or (slottype='weeklyanytime')  or (slottype='weeklyspecificdayanytime' AND day =?)" +
                " or (slottype='monthlyanytime')  or (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and day=?)" +
                " or (slottype='monthlyspecificdateanytime' and `date` =?)" +
                " or (slottype='adhoc')  or (slottype='daily')  OR (slottype='weeklyspecificdayspecifictime' AND day =?) " +
                " or (slottype='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day=?)" +
                " OR (slottype='monthlyspecificdatespecifictime' AND `date` =?) " +
                "OR (slottype='onetimespecifictime' AND sloton =?)) " +
                "AND ((createdoninms < ? and isdeteled='false')  OR (isdeteled='true' AND deletedoninms>=?))" +
                "And ((slottype   IN ( 'weeklyanytime','monthlyanytime','monthlyspecificweek')) or (slottype IN ('adhoc')) or (holidaysetdays not like '%' || ? || '%'  AND holidays NOT LIKE '%' || ? || '%')) " +
                "AND ( slottype NOT IN ( 'monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime') OR  (  1  " +
                getSkipmonths(currentMonthName) + " slottype IN ('monthlyanytime','monthlyspecificweek','monthlyspecificweekspecificdayanytime'," +
                "'monthlyspecificdateanytime','monthlyspecificdatespecifictime','monthlyspecificweekspecificdayspecifictime')  ) ) group by slotid order by slottimeinms";

        String date = String.valueOf(currentDate);
        String day = String.valueOf(nameofDay);
        String offDays = String.valueOf(weekoffDays);
        String dateInWeek = String.valueOf(currentDateInWeek);
        String[] selectArgs = new String[]{String.valueOf(siteid), String.valueOf(weekOfmonth), date, day,
                offDays, day, dateInWeek, day, offDays, day, dateInWeek, date,
                String.valueOf(user), String.valueOf(minsubmittedTime), date, day};


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = db.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    slotmodel store = new slotmodel();
                    store.setId(cursor.getString(0));
                    store.setScheduleid(cursor.getString(1));
                    store.setSlotid(cursor.getString(2));
                    store.setLocationid(cursor.getString(3));
                    store.setSlottimeinms(cursor.getString(4));
                    store.setSlottype(cursor.getString(5));
                    store.setScheduletype(cursor.getString(6));
                    store.setScheduleplan(cursor.getString(7));
                    store.setSchedulename(cursor.getString(9));
                    store.setDepartment(cursor.getString(10));
                    store.setCreatedoninms(cursor.getString(12));
                    store.setRecordLocation(cursor.getString(14));
                    store.setReopen(cursor.getString(16));
                    store.setSiteid(cursor.getString(17));
                    store.setReporttypeid(cursor.getString(18));
                    store.setReviewreport(cursor.getString(23));
                    store.setTimeinseconds(cursor.getString(24));
                    store.setTag(cursor.getString(28));
                    store.setNextslotseconds(cursor.getString(29));
                    store.setReportname(cursor.getString(30));


                    if (!cursor.getString(3).equals("Nolocation")) {

                        String locationIds = getLocationidsfromSlots(cursor.getString(2));
                        int sub_locations_size = 0;
                        HashSet<String> scheduleidset = new HashSet<String>();
                        scheduleidset = Global.getReportIdSet();

                        // count the locations with a submitted report, stopping at the first one without
                        String[] mySccheduleArray = locationIds.split(",");
                        for (int f = 0; f < mySccheduleArray.length; f++) {

                            String keyToCompare = cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f];


                                    if (cursor.getString(5).equals("dailyanytime")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {

                                            break;
                                        }
                                    } else if (cursor.getString(5).equals("monthlyanytime") || cursor.getString(5).equals("weeklyanytime") || cursor.getString(5).equals("monthlyspecificweek")) {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f]
                                        )) {
                                            sub_locations_size++;
                                        } else
                                            break;
                                    } else {
                                        if (checkifreportsubmitted(cursor.getString(1) + cursor.getString(2) + mySccheduleArray[f], currentDate)) {
                                            sub_locations_size++;
                                        } else {
                                            break;
                                        }
                                    }


                        }
                        if (sub_locations_size == mySccheduleArray.length) {
                            store.setSubmittedreportStatus("online");

                        } else if (sub_locations_size > 0) {
                            store.setSubmittedreportStatus("partiallysubmitted");
                        } else if (sub_locations_size == 0) {

                            store.setSubmittedreportStatus("submit");
                        }
                    }

                    slots_list.add(store);


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return slots_list;

    }


    public String getLocationidsfromSlots(String slotid) {

        String locationIds = "";

        String selectQuery = "SELECT  GROUP_CONCAT(locationid)  FROM (SELECT * FROM 'slots' where slotid=?) ";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(slotid)});
            if (cursor.moveToFirst()) {
                do {
                    locationIds = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationIds;

    }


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


    /**
     * Lists reports at one site and schedule that need review and are not yet checked, for the
     * picked date or the open weekly or monthly window.
     */
    public ArrayList<schedulesecondlayermodel> getReviewpendingslotsSecondlayer(String scheduledatefromdatepicker, String scheduledatefromstoredpicker, String scheduleid, String siteid, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {
        String selectQuery = "";
        // Values are bound as text, so they compare exactly like quoted literals
        String[] selectionArgs;
        // A null department drops both the filter and its argument, so every department matches.
        // Apart from that, the two branches must keep the same placeholder order.
        if (department != null) {
            // The tests on s.siteid and s.scheduleid drop reports that have no matching slot, even
            // though the join is LEFT. Anytime slots count any report after the window start.
            // monthlyspecificweek uses >=, so it also includes a report on the start value itself.
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.reviewmandatory='true' AND r.ischecked='false' and s.siteid=? AND s.department = ? " +
                    "AND s.scheduleid = ? " +
                    "AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))";
            // String.valueOf on a null String gives the text "null", so a null siteid or date
            // binds that text instead of failing.
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(department), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        } else {
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status,s.locationid FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.reviewmandatory='true' AND r.ischecked='false' and s.siteid=? AND s.scheduleid = ? " +
                    "AND (scheduledon=?   OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?))";
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // The list is returned empty, never null, when nothing matches or the query throws.
        ArrayList<schedulesecondlayermodel> arrayList = new ArrayList<>();
        schedulesecondlayermodel schedulesecondlayermodelclass;
        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {
                    schedulesecondlayermodelclass = new schedulesecondlayermodel();
                    schedulesecondlayermodelclass.setSchedulename(cursor.getString(0));//Schedule name
                    schedulesecondlayermodelclass.setSlotid(cursor.getString(1));//Slot Id
                    schedulesecondlayermodelclass.setReportname(cursor.getString(2));//Report Name
                    schedulesecondlayermodelclass.setScheduleid(cursor.getString(3));//Schedule id
                    schedulesecondlayermodelclass.setDepartment(cursor.getString(4));//department
                    schedulesecondlayermodelclass.setScheduletype(cursor.getString(5));//scheduletype
                    schedulesecondlayermodelclass.setSubmittedreportid(cursor.getString(6));
                    // A reportobject that is not valid JSON throws here. The catch then ends the
                    // scan, and the rows read so far are returned.
                    JSONObject jsonObject = new JSONObject(cursor.getString(7));
                    schedulesecondlayermodelclass.setRepobj(jsonObject);
                    schedulesecondlayermodelclass.setTag(cursor.getString(8));
                    schedulesecondlayermodelclass.setFlagscount(cursor.getString(9));
                    // The status column is what the model keeps as its offline value.
                    schedulesecondlayermodelclass.setOffline(cursor.getString(10));
                    schedulesecondlayermodelclass.setLocationid(cursor.getString(11));
                    arrayList.add(schedulesecondlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Builds a SQL fragment that excludes rows whose skipmonths list holds the given month. It
     * opens and closes with AND, so it must sit between two conditions. month must not be null, or
     * equals throws.
     */
    String getSkipmonths(String month) {
        String skip = "";
        // "0" and "1" also occur inside "10" and "11", so the brackets are turned into commas and
        // the month is matched with a comma on each side. For [1,10,11] the column becomes
        // ,1,10,11, and month "1" matches only the first element.
        if (month.equals("0") || month.equals("1")) {
            skip = " AND REPLACE(REPLACE(skipmonths,'[',','),']',',') not like '%," + month + ",%' AND ";
        } else {
            skip = " AND skipmonths not like '%" + month + "%' AND ";
        }

        return skip;
    }

    /**
     * Lists reports with at least one flag for one site and schedule, using the same date rules as
     * the review list. Review state is not checked here.
     */
    public ArrayList<schedulesecondlayermodel> getFlagslotsSecondlayer(String scheduledatefromdatepicker, String scheduledatefromstoredpicker, String scheduleid, String siteid, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {

        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status  FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id where s.siteid=? AND s.department = ? " +
                    "AND s.scheduleid = ? And (scheduledon=? OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and r.flagscount>0";
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(department), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        } else {
            selectQuery = "SELECT schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype,r.id,r.reportobject,s.tag,r.flagscount,r.status  FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id where s.siteid=? AND s.scheduleid = ? And (scheduledon=? OR  (s.slottype='weeklyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and r.flagscount>0";
            selectionArgs = new String[]{String.valueOf(siteid), String.valueOf(scheduleid), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulesecondlayermodel> arrayList = new ArrayList<>();
        schedulesecondlayermodel schedulesecondlayermodelclass;
        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {
                    schedulesecondlayermodelclass = new schedulesecondlayermodel();
                    schedulesecondlayermodelclass.setSchedulename(cursor.getString(0));//Schedule name
                    schedulesecondlayermodelclass.setSlotid(cursor.getString(1));//Slot Id
                    schedulesecondlayermodelclass.setReportname(cursor.getString(2));//Report Name
                    schedulesecondlayermodelclass.setScheduleid(cursor.getString(3));//Schedule id
                    schedulesecondlayermodelclass.setDepartment(cursor.getString(4));//department
                    schedulesecondlayermodelclass.setScheduletype(cursor.getString(5));//scheduletype
                    schedulesecondlayermodelclass.setSubmittedreportid(cursor.getString(6));
                    JSONObject jsonObject = new JSONObject(cursor.getString(7));
                    schedulesecondlayermodelclass.setRepobj(jsonObject);
                    schedulesecondlayermodelclass.setTag(cursor.getString(8));
                    schedulesecondlayermodelclass.setFlagscount(cursor.getString(9));
                    schedulesecondlayermodelclass.setOffline(cursor.getString(10));
                    // This query selects eleven columns, so locationid is not read and stays
                    // unset.
                    arrayList.add(schedulesecondlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Counts, per schedule, the slots at one site that have a submitted report for the chosen date
     * or the open weekly or monthly window. A slot counts only if it was created before
     * createdoninms and is not deleted, or if it was deleted at or after dateinmilis. This keeps a
     * slot visible for dates before its removal.
     */
    public ArrayList<schedulefirstlayermodel> getSubmittedlotsFirstlayer(String scheduledatefromdatepicker, String siteid, String day, String businessweekday, String date, String weekoftheyear, String createdoninms, int month, String week, String zeroorone, String weeklyfromdate, String monthlyfromdate, long dateinmilis, String monthlyspecificweek, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            // The inner query gives one row per slot, because it groups by r.formattedid and
            // submitted is 1 for every joined report. The outer SUM therefore counts slots with at
            // least one submission, not reports. For example, a schedule whose slot A has two
            // reports and slot B has one gives submittedCount 2.
            selectQuery = "select SUM(submitted) as submittedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype,id from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department, s.scheduletype,s.id, CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted from reportstable r left join slots s ON r.formattedid=s.id where  (r.scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and s.siteid=? And s.department =  ? AND (   (slottype='dailyanytime') or (slottype='weeklyanytime') or (slottype='monthlyspecificweek') " +
                    "or (slottype='onetimeanytime')    or (slottype='monthlyanytime')  or (slottype='weeklyspecificdayanytime' AND day =?) " +
                    "or    (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and " + "day=?)  or    (slottype='monthlyspecificdateanytime' and `date` =?) or (slottype='daily') " +
                    " OR    (slottype ='weeklyspecificdayspecifictime' AND day =?)  or    (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                    "OR    (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR    (slottype = 'onetimespecifictime' AND sloton = ?) " +
                    ") AND (    (createdoninms < ? and s.isdeteled ='false')  OR    (s.isdeteled = 'true' AND s.deletedoninms >= ?) ) AND slottype not in ('adhoc') And submitted>0  group by r.formattedid) group by scheduleid";
            // Arguments are positional and must follow the ? order exactly. day fills four
            // placeholders, week and date fill two each, and scheduledatefromdatepicker is used
            // both for scheduledon and for sloton. A new condition needs its value inserted at the
            // matching index in both branches.
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek), String.valueOf(siteid), String.valueOf(department),
                    String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(scheduledatefromdatepicker),
                    String.valueOf(createdoninms), String.valueOf(dateinmilis)};

        } else {
            selectQuery = "select SUM(submitted) as submittedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype,id from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department, s.scheduletype,s.id, CASE WHEN  r.formattedid IS not NULL THEN 1 ELSE 0 END as submitted from reportstable r left join slots s ON r.formattedid=s.id where  (r.scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?)or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) and s.siteid=? AND (   (slottype='dailyanytime') or (slottype='weeklyanytime') or (slottype='monthlyspecificweek') " +
                    "or (slottype='onetimeanytime')    or (slottype='monthlyanytime')  or (slottype='weeklyspecificdayanytime' AND day =?) " +
                    "or    (slottype='monthlyspecificweekspecificdayanytime' And `week` =? and " + "day=?)  or    (slottype='monthlyspecificdateanytime' and `date` =?) or (slottype='daily') " +
                    " OR    (slottype ='weeklyspecificdayspecifictime' AND day =?)  or    (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` =? and day =?) " +
                    "OR    (slottype ='monthlyspecificdatespecifictime' AND `date` = ?) OR    (slottype = 'onetimespecifictime' AND sloton = ?) " +
                    ") AND (    (createdoninms < ? and s.isdeteled ='false')  OR    (s.isdeteled = 'true' AND s.deletedoninms >= ?) ) AND slottype not in ('adhoc') And submitted>0  group by r.formattedid) group by scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek), String.valueOf(siteid),
                    String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(day), String.valueOf(week), String.valueOf(day), String.valueOf(date), String.valueOf(scheduledatefromdatepicker),
                    String.valueOf(createdoninms), String.valueOf(dateinmilis)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    // Rows with a null scheduleid are skipped, so the list can be shorter than the
                    // cursor.
                    if (cursor.getString(4) != null) {
                        firstlayermodelclass.setSubmittedcount(cursor.getString(0));
                        firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                        firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                        firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                        firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                        firstlayermodelclass.setDepartment(cursor.getString(5));//department
                        firstlayermodelclass.setScheduletype(cursor.getString(6));
                        arrayList.add(firstlayermodelclass);
                    }
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Sums flag counts per schedule across all sites, because there is no siteid filter here. Only
     * reports with flagscount above zero add to the sum.
     */
    public ArrayList<schedulefirstlayermodel> getFlagslots(String scheduledatefromdatepicker, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT sum (r.flagscount),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id  where (scheduledon=?  or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?) ) and r.flagscount>0 and s.department = ? Group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek), String.valueOf(department)};
        } else {
            selectQuery = "SELECT sum (r.flagscount),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r  LEFT join slots s ON r.formattedid=s.id  where (scheduledon=?  or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?) ) and r.flagscount>0 Group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    firstlayermodelclass.setFlagscount(cursor.getString(0));
                    firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                    firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                    firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                    firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                    firstlayermodelclass.setDepartment(cursor.getString(5));//department
                    firstlayermodelclass.setScheduletype(cursor.getString(6));
                    arrayList.add(firstlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Counts adhoc reports per schedule for the exact date only. No weekly or monthly window
     * applies to them here.
     */
    public ArrayList<schedulefirstlayermodel> getAdhocSubmitted(String scheduledatefromdatepicker, String scheduledatefromstoredpicker, String scheduledatefromstoredpicker1, String scheduledatefromstoredpicker2, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE s.slottype='adhoc'" + "AND s.department=? AND (scheduledon=?) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(department), String.valueOf(scheduledatefromdatepicker)};
        } else {
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE s.slottype='adhoc' AND (scheduledon=?) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker)};
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    firstlayermodelclass.setReviewpendingcount(cursor.getString(0));
                    firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                    firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                    firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                    firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                    firstlayermodelclass.setDepartment(cursor.getString(5));//department
                    firstlayermodelclass.setScheduletype(cursor.getString(6));

                    arrayList.add(firstlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Counts late-submitted reports per schedule for the date or window, across all sites. The
     * count is stored as the model's review-pending count.
     */
    public ArrayList<schedulefirstlayermodel> getSubmittedlateslots(String scheduledatefromdatepicker, String weeklyfromdate, String monthlyfromdate, String monthlyspecificweek, String department) {
        String selectQuery = "";
        String[] selectionArgs;
        if (department != null) {
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.submittedlate='true'  And s.department = ?  AND (scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(department), String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        } else {
            // Without a department filter nothing else tests s, so s.id is not null is what keeps
            // reports without a slot out of the count.
            selectQuery = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department,s.scheduletype FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id WHERE r.submittedlate='true' and s.id is not null AND (scheduledon=? or (s.slottype='weeklyanytime' and r.scheduledonRev >?) or (s.slottype='monthlyanytime' and r.scheduledonRev > ?) or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= ?)) group by s.scheduleid";
            selectionArgs = new String[]{String.valueOf(scheduledatefromdatepicker), String.valueOf(weeklyfromdate), String.valueOf(monthlyfromdate), String.valueOf(monthlyspecificweek)};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> arrayList = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {

                    schedulefirstlayermodel firstlayermodelclass = new schedulefirstlayermodel();
                    firstlayermodelclass.setReviewpendingcount(cursor.getString(0));
                    firstlayermodelclass.setSchedulename(cursor.getString(1));//Schedule name
                    firstlayermodelclass.setSlotid(cursor.getString(2));//Slot Id
                    firstlayermodelclass.setReportname(cursor.getString(3));//Report Name
                    firstlayermodelclass.setScheduleid(cursor.getString(4));//Schedule id
                    firstlayermodelclass.setDepartment(cursor.getString(5));//department
                    firstlayermodelclass.setScheduletype(cursor.getString(6));
                    arrayList.add(firstlayermodelclass);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }


    public long getCommentsCount(String scheduledon, String list, String newweeklyscheduledondate, String newmonthscheduledondate, String newmonthlyweekscheduledondate) {
        String query = "SELECT sum (r.commentscount) FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id where (scheduledon='" + scheduledon + "'" +
                "  OR  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + newweeklyscheduledondate + "') or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + newmonthscheduledondate + "') or " +
                "(s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + newmonthlyweekscheduledondate + "'))" +
                "    AND department IN (" + list + ")GROUP BY null";
        SQLiteDatabase db = this.getReadableDatabase();
        long commentsCount = 0;
        try {
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    commentsCount = c.getLong(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            commentsCount = 0;
        }

        return commentsCount;
    }

    public int getFlagsCount(String scheduledon, String list, String newweeklyscheduledondate, String newmonthscheduledondate, String newmonthlyweekscheduledondate) {
        String query = "SELECT sum (r.flagscount) FROM 'reportstable' r LEFT join slots s ON r.formattedid=s.id where (scheduledon='" + scheduledon + "'" +
                " OR  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + newweeklyscheduledondate + "') or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + newmonthscheduledondate + "') or " +
                "(s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + newmonthlyweekscheduledondate + "') )" +
                "  AND department IN (" + list + ") GROUP BY null ";
        SQLiteDatabase db = this.getReadableDatabase();
        int flagsCount = 0;
        try {
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    flagsCount = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            flagsCount = 0;
        }
        return flagsCount;
    }

    public ArrayList<schedulefirstlayermodel> getReviewpendingslots(String scheduledOn, String weeklyanytimeFormat, String monthlyanytimeFormat, String monthlyspecificweekFormat, String department) {
        String selectQueryforprocess;
        if (department != null) {
            selectQueryforprocess = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department," +
                    "s.scheduletype FROM 'reportstable' r LEFT join slots s " +
                    "ON r.formattedid=s.id WHERE r.reviewmandatory='true' " +
                    "AND r.ischecked='false'And s.department ='" + department + "' " +
                    "AND (scheduledon='" + scheduledOn + "' or (s.slottype='weeklyanytime' and r.scheduledonRev >'" + weeklyanytimeFormat + "')" +
                    " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + monthlyanytimeFormat + "')" +
                    " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + monthlyspecificweekFormat + "')) " +
                    "group by s.scheduleid";
        } else {
            selectQueryforprocess = "SELECT COUNT(r.id),schedulename,s.slotid,s.reportname,s.scheduleid,s.department," +
                    "s.scheduletype FROM 'reportstable' r LEFT join slots s " +
                    "ON r.formattedid=s.id WHERE r.reviewmandatory='true' " +
                    "AND r.ischecked='false' AND (scheduledon='" + scheduledOn + "' or " +
                    "(s.slottype='weeklyanytime' and r.scheduledonRev >'" + weeklyanytimeFormat + "')" +
                    " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + monthlyanytimeFormat + "')" +
                    " or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + monthlyspecificweekFormat + "')) " +
                    "group by s.scheduleid";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> reviewcountslist = new ArrayList<>();
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    schedulefirstlayermodel data = new schedulefirstlayermodel();
                    data.setReviewpendingcount(c.getString(0));
                    data.setSchedulename(c.getString(1));
                    data.setSlotid(c.getString(2));
                    data.setReportname(c.getString(3));
                    data.setScheduleid(c.getString(4));
                    data.setDepartment(c.getString(5));
                    data.setScheduletype(c.getString(6));
                    reviewcountslist.add(data);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviewcountslist;
    }

    public int getReviewpendingCount(String scheduledon, String list, String newweeklyscheduledondate, String newmonthscheduledondate, String newmonthlyweekscheduledondate) {
        String selectQueryforprocess = "SELECT COUNT(r.id) FROM 'reportstable' r LEFT join slots s " +
                "ON r.formattedid=s.id WHERE r.reviewmandatory='true' " +
                "AND r.ischecked='false' AND (scheduledon='" + scheduledon + "'" +
                "  OR  (s.slottype='weeklyanytime' and r.scheduledonRev > '" + newweeklyscheduledondate + "')" +
                " or (s.slottype='monthlyanytime' and r.scheduledonRev > '" + newmonthscheduledondate + "')" +
                "  or (s.slottype='monthlyspecificweek' and r.scheduledonRev >= '" + newmonthlyweekscheduledondate + "') " +
                ") AND department IN (" + list + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        int missedcount = 0;
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    missedcount = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            missedcount = 0;
        }
        return missedcount;
    }

    public ArrayList<schedulefirstlayermodel> getMissedslotsfirstlayer(String scheduledOn,
                                                                String siteid, String daynames,
                                                                String slottype, String datesofmonth,
                                                                String skipmonths, String createdoninms, int timeinseconds, String weekofmon, long deletedoninms, String department) {
        String selectQueryforprocess;
        if (department != null) {
            if (Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(scheduledOn)) {
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND s.department ='" + department + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' and day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND s.deletedoninms >= '" + deletedoninms + "'))  " +
                        "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype  not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime'," +
                        "'monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek') And missed>0) " +
                        "group by scheduleid";
            } else {
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid," +
                        "s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join " +
                        "(SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND s.department ='" + department + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' " +
                        "and day ='" + daynames + "')or (slottype ='monthlyspecificdateanytime' AND `date` ='" + datesofmonth + "')" +
                        "or (slottype ='dailyanytime' ) or (slottype ='weeklyspecificdayanytime' AND day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND (s.deletedoninms >= '" + deletedoninms + "'AND s.deletedoninms <= '" + createdoninms + "')))  " +
                        "And holidaysetdays not like '%" + scheduledOn + "%'  " + getSkipmonths(skipmonths) +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype not in ( 'weeklyanytime','monthlyanytime' ,'adhoc') And missed>0) group by scheduleid";

            }
        } else {
            if (Global.getCurrTimeFormat(Global.mobtimeFormat5).equals(scheduledOn)) {
                Log.i("missedexception", "Missedexception1");
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from (select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' and day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND (s.deletedoninms >= '" + deletedoninms + "'AND createdoninms <= '" + createdoninms + "')))  " +
                        "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype  not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime'," +
                        "'monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek') And missed>0) " +
                        "group by scheduleid";
            } else {
                Log.i("missedexception", "Missedexception2");
                selectQueryforprocess = "select SUM(missed) as missedCount,schedulename,slotid,reportname,scheduleid,department,scheduletype from " +
                        "(select s.schedulename,s.slotid,s.scheduleid,s.reportname,s.scheduleid,s.department,s.scheduletype, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s  left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                        "where s.siteid='" + siteid + "' AND ((slottype='daily')  " +
                        "OR (slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  " +
                        "or (slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' " +
                        "and day ='" + daynames + "')or (slottype ='monthlyspecificdateanytime' AND `date` ='" + datesofmonth + "')" +
                        "or (slottype ='dailyanytime' ) or (slottype ='weeklyspecificdayanytime' AND day ='" + daynames + "') " +
                        "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR (slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                        "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND (s.deletedoninms >= '" + deletedoninms + "'AND createdoninms <= '" + createdoninms + "'))) " +
                        "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                        "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= '" + timeinseconds + "' " +
                        "AND slottype not in ( 'weeklyanytime','monthlyanytime' ,'adhoc') And missed>0) group by scheduleid";
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<schedulefirstlayermodel> distinctslotslist = new ArrayList<>();
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    schedulefirstlayermodel data = new schedulefirstlayermodel();
                    data.setMissedcount(c.getString(0));
                    data.setSchedulename(c.getString(1));
                    data.setSlotid(c.getString(2));
                    data.setReportname(c.getString(3));
                    data.setScheduleid(c.getString(4));
                    data.setDepartment(c.getString(5));
                    data.setScheduletype(c.getString(6));
                    distinctslotslist.add(data);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            Log.i("missedexception", "Missedexception");
            e.printStackTrace();
        }
        return distinctslotslist;
    }

    public int getMissedcount(String scheduledOn, String siteid, String daynames,
                       String slottype, String datesofmonth, String skipmonths,
                       String createdoninms, int timeinseconds, String list, String weekofmon,
                       long deletedoninms) {

        String selectQueryforprocess;
        selectQueryforprocess = "select SUM(missed) as missedCount from (select s.schedulename,s.slotid, CASE WHEN  r.formattedid IS NULL THEN 1 ELSE 0 END as missed from slots s " +
                "left join (SELECT * FROM reportstable where scheduledon='" + scheduledOn + "') r ON r.formattedid=s.id  " +
                "where s.siteid='" + siteid + "' AND ((slottype='daily')  OR " +
                "(slottype ='weeklyspecificdayspecifictime' AND day = '" + daynames + "')  or " +
                "(slottype ='monthlyspecificweekspecificdayspecifictime' AND `week` ='" + weekofmon + "' and day ='" + daynames + "') " +
                "OR (slottype ='monthlyspecificdatespecifictime' AND `date` = '" + datesofmonth + "') OR " +
                "(slottype = 'onetimespecifictime' AND sloton = '" + scheduledOn + "')) " +
                "AND ((createdoninms < '" + createdoninms + "' and s.isdeteled ='false')  OR (s.isdeteled = 'true' AND s.deletedoninms >= '" + deletedoninms + "'))  " +
                "And holidaysetdays not like '%" + scheduledOn + "%' " + getSkipmonths(skipmonths) + " " +
                "holidays NOT LIKE '%" + daynames + "%' AND timeinseconds <= " + timeinseconds + " AND department IN (" + list + ") " +
                "AND slottype not in ('dailyanytime','weeklyanytime','weeklyspecificdayanytime','monthlyanytime'," +
                "'monthlyspecificweekspecificdayanytime','monthlyspecificdateanytime','monthlyspecificdateanytime','adhoc','monthlyspecificweek'))";
        SQLiteDatabase db = this.getReadableDatabase();
        int missedcount = 0;
        try {
            Cursor c = db.rawQuery(selectQueryforprocess, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    missedcount = Integer.parseInt(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            missedcount = 0;
        }
        return missedcount;
    }

    public synchronized String getHolidaysetDays(String setid) {
        String distinctslots = "";
        String deleteQuery = "SELECT  GROUP_CONCAT(date)" +
                "  FROM (SELECT * FROM (holidayset) where setid = '" + setid + "')  GROUP BY setid";
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor c = db.rawQuery(deleteQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    distinctslots = c.getString(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {

            e.printStackTrace();
            distinctslots = "";
        }
        return distinctslots;
    }

    public synchronized boolean CheckifReportSubmitted(String formattedid) {
        String deleteQuery = "SELECT * FROM serverreportssubmittedtable where formattedid = '" + formattedid + "'";
        SQLiteDatabase db = getWritableDatabase();
        boolean est = false;
        try {
            Cursor c = db.rawQuery(deleteQuery, null);
            est = c.moveToFirst();


            c.close();
        } catch (Exception e) {

            e.printStackTrace();
            est = false;
        }
        return est;
    }

    public String deleteSlots() {
        String deleteQuery = "DELETE from slots ";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(deleteQuery);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "yes";
    }

    JSONArray getprocessedSkipmonths(JSONArray jsonArray) {
        HashMap<String, String> monthequivalent = Global.getMonthEquivalents();
        JSONArray jsonArray1 = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Log.i("processedmonths", monthequivalent.get(jsonArray.optString(i)));
            jsonArray1.put(monthequivalent.get(jsonArray.optString(i)));
        }
        return jsonArray1;
    }


    // Insert JSON Array in the DATABASE
    public synchronized void insertscheduleslots(JSONArray schedarray) {
        // The 32 placeholders follow this column list; insertsingleSlot binds indices 1 to 32 in
        // the same order, so adding or moving a column means changing both places.
        String INSERT_SINGLE_SLOT = "INSERT INTO slots (id,scheduleid,slotid,locationid,slottimeinms,slottype,scheduletype,scheduleplan,skipmonths,schedulename,department,createdon,createdoninms,isdeteled,recordLocation,holidayset,reopen,siteid,reporttypeid,day,week,date,sloton,reviewreport,timeinseconds,holidays,deletedoninms,holidaysetdays,tag,nextslotseconds,reportname,locationcount) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteDatabase db = this.getWritableDatabase();

        // All inserts share one transaction so the whole batch commits together instead of each
        // execute() committing on its own.
        db.beginTransaction();

        // Compiled once and reused for every row; each insertsingleSlot call rebinds all 32
        // indices before execute().
        SQLiteStatement stmt = db.compileStatement(INSERT_SINGLE_SLOT);
        JSONObject singleSchedule;
        int i = 0;

        // daily = 1 , weekly = 2 , adhoc = 3, monthly = 4, onetime = 5

        try {

            // i is declared outside the loop so the catch below can log the index of the schedule
            // that failed.
            for (i = 0; i < schedarray.length(); i++) {
                singleSchedule = schedarray.optJSONObject(i);

                Log.i("schname",singleSchedule.optString("name"));
                JSONArray slots = singleSchedule.optJSONArray("slots");
                JSONArray locations = singleSchedule.optJSONArray("locations");

                // Slots are sorted per schedule type and plan before inserting, because the
                // next-slot time below is read from the element at k+1 and relies on this order.
                // Types and plans not matched here, such as daily or monthly plans 3 and 4, go
                // through SortSlots with the current time.
                if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("1"))
                    slots = Global.SortMonthlySlots(singleSchedule.optJSONArray("slots"));
                else if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("2")) {
                    slots = Global.SortMonthlyWeeklySlots(singleSchedule.optJSONArray("slots"));
                    Log.i("schname",singleSchedule.optString("name")+"endsort"+slots.length());
                }else if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("2"))
                    slots = Global.SortWeeklySlots(singleSchedule.optJSONArray("slots"));
                else if (slots != null && slots.length() > 0 && singleSchedule.optString("scheduleType").equals("5"))
                    slots = Global.SortSlotsOneTime(singleSchedule.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));
                else if (slots != null && slots.length() > 0)
                    slots = Global.SortSlots(singleSchedule.optJSONArray("slots"), Global.getCurrTimeFormat(Global.mobtimeFormat5));

                Log.i("skipmonths",singleSchedule.optString("skipMonths"));
                // Computed once per schedule and stored on every row of that schedule.
                String holidayset_days = getHolidaysetDays(singleSchedule.optString("holidaySet"));
                if (singleSchedule.optString("scheduleType").equals("3")) {
                    // create a random string for adhoc

                    String randomuid = UUID.randomUUID().toString();
                    if (locations.length() > 0) {
                        for (int j = 0; j < locations.length(); j++) {
                            // Row id is schedule id plus location id, so an adhoc schedule gets
                            // exactly one row per location.
                            insertsingleSlot(stmt, singleSchedule.optString("_id") + locations.optString(j), singleSchedule.optString("_id"), singleSchedule.optString("_id") + randomuid, locations.optString(j), "e",
                                    "adhoc", singleSchedule.optString("scheduleType"),singleSchedule.optString("schedulePlan"),singleSchedule.optString("skipMonths"), singleSchedule.optString("name"), singleSchedule.optJSONArray("departments").optString(0), singleSchedule.optString("createdOn"), Global.getTimeinMilliseconds(singleSchedule.optString("createdOn"), Global.svtimeFormat1), singleSchedule.optString("isDeleted")
                                    , singleSchedule.optString("recordLocation"), singleSchedule.optString("holidaySet"),
                                    singleSchedule.optString("reOpen"), singleSchedule.optString("siteId"), singleSchedule.optString("reportTypeId"), "", "", "", "", 0l, "" + singleSchedule.optJSONArray("holidays"), singleSchedule.optString("deletedOn"),holidayset_days,"Adhoc","na","" + locations.length());
                        }
                    } else {
                        // With no locations, a single row is written with "Nolocation" as the
                        // location and a location count of "0".
                        insertsingleSlot(stmt, singleSchedule.optString("_id") + "Nolocation", singleSchedule.optString("_id"), singleSchedule.optString("_id") + randomuid, "Nolocation", "e",
                                "adhoc", singleSchedule.optString("scheduleType"),singleSchedule.optString("schedulePlan"),singleSchedule.optString("skipMonths"), singleSchedule.optString("name"), singleSchedule.optJSONArray("departments").optString(0), singleSchedule.optString("createdOn"), Global.getTimeinMilliseconds(singleSchedule.optString("createdOn"), Global.svtimeFormat1), singleSchedule.optString("isDeleted")
                                , singleSchedule.optString("recordLocation"), singleSchedule.optString("holidaySet"),
                                singleSchedule.optString("reOpen"), singleSchedule.optString("siteId"), singleSchedule.optString("reportTypeId"), "", "", "", "", 0l, "" + singleSchedule.optJSONArray("holidays"), singleSchedule.optString("deletedOn"),holidayset_days,"Adhoc","na","0");

                    }
                } else {
                    for (int k = 0; k < slots.length(); k++) {
                        // process each slot in the json array
                        JSONObject currentSlot = slots.optJSONObject(k);
                        if (locations.length() > 0) {
                            for (int j = 0; j < locations.length(); j++) {

                                    // The last sorted slot has no successor, so its next-slot
                                    // value is always "na".
                                    if ((k + 1) == slots.length())
                                        processSlot(stmt, singleSchedule, currentSlot, locations.optString(j),holidayset_days,"na","" + locations.length());
                                    else
                                    {
                                        String nextslotseconds = "na";
                                        // The next slot must be timed, meaning its "time" is
                                        // non-empty. An anytime successor gives "na".
                                        if(!slots.optJSONObject(k+1).optString("time").isEmpty())
                                        {
                                            // For one-time slots, the next time is only used when
                                            // both slots fall on the same slotOn.
                                            if(singleSchedule.optString("scheduleType").equals("5"))
                                                nextslotseconds = slots.optJSONObject(k).optString("slotOn").equals(slots.optJSONObject(k+1).optString("slotOn")) ?  Global.getTimeinsecondsOnetime(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("slotOn"))+"" : "na";
                                            else  if(singleSchedule.optString("scheduleType").equals("2")) {
                                                Log.i("SortedSLots", slots.optJSONObject(k).optString("day"));
                                                // Weekly uses "88000" where the other types use
                                                // "na". That covers both an untimed current slot and
                                                // a next slot on a different day.
                                                nextslotseconds = slots.optJSONObject(k).optString("timeStr").isEmpty() ? "88000" : (slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(k+1).optString("timeStr")) + "" : "88000");
                                            }
                                            else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("1"))
                                            {
                                                //check if the date fits
                                                nextslotseconds = slots.optJSONObject(k).optString("date").equals(slots.optJSONObject(k+1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("date")) + "" : "na";

                                            }
                                            else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("2"))
                                            {
                                                //check if the nth week and day fits
                                                if(slots.optJSONObject(k).optString("timeStr").isEmpty())
                                                    nextslotseconds =   "na" ;
                                                else
                                                    nextslotseconds = slots.optJSONObject(k).optString("nthTime").equals(slots.optJSONObject(k+1).optString("nthTime")) && slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k+1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(k+1).optString("timeStr"),Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na";

                                            }
                                            else
                                            {
                                                Log.i("Schedulename",singleSchedule.optString("name"));
                                                nextslotseconds = "na";
                                                try{
                                                    // Any other type takes the next slot's time without
                                                    // a same-day check. A parse failure keeps "na".
                                                    nextslotseconds = Global.getTimeinseconds(slots.optJSONObject(k + 1).optString("timeStr")) + "";
                                                }
                                                catch(Exception e1)
                                                {
                                                    // keep "na" when the time can't be parsed
                                                }
                                            }
                                        }
                                        else
                                            nextslotseconds = "na";

                                        // The next-slot value is recomputed for every location but
                                        // depends only on k, so all location rows of one slot
                                        // share it.
                                        processSlot(stmt, singleSchedule, currentSlot, locations.optString(j),holidayset_days,""+nextslotseconds,"" + locations.length());
                                    }

                            }
                        } else {

                            // No locations: one "Nolocation" row per slot, with the same next-slot
                            // rules as the location branch.
                            if ((k + 1) == slots.length())
                                processSlot(stmt, singleSchedule, currentSlot, "Nolocation",holidayset_days,"na","0");
                            else
                            {
                                String nextslotseconds = "na";
                                if(!slots.optJSONObject(k+1).optString("time").isEmpty())
                                {
                                    if(singleSchedule.optString("scheduleType").equals("5"))
                                        nextslotseconds = slots.optJSONObject(k).optString("slotOn").equals(slots.optJSONObject(k+1).optString("slotOn")) ? Global.getTimeinsecondsOnetime(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("slotOn"))+"" : "na";
                                    else  if(singleSchedule.optString("scheduleType").equals("2")) {
                                        Log.i("SortedSLots", slots.optJSONObject(k).optString("day"));

                                        nextslotseconds = slots.optJSONObject(k).optString("timeStr").isEmpty() ? "88000" : (slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k + 1).optString("day")) ? Global.getTimeinseconds(slots.optJSONObject(k+1).optString("timeStr")) + "" : "88000");
                                    }
                                    else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("1"))
                                    {
                                        //check if the date fits
                                        nextslotseconds = slots.optJSONObject(k).optString("date").equals(slots.optJSONObject(k+1).optString("date")) ? Global.getTimeinsecondsnew(slots.optJSONObject(k+1).optString("timeStr"),slots.optJSONObject(k+1).optString("date")) + "" : "na";

                                    }
                                    else if(singleSchedule.optString("scheduleType").equals("4") && singleSchedule.optString("schedulePlan").equals("2"))
                                    {
                                        //check if the nth week and day fits
                                        if(slots.optJSONObject(k).optString("timeStr").isEmpty())
                                            nextslotseconds =   "na" ;
                                        else
                                            nextslotseconds = slots.optJSONObject(k).optString("nthTime").equals(slots.optJSONObject(k+1).optString("nthTime")) && slots.optJSONObject(k).optString("day").equals(slots.optJSONObject(k+1).optString("day")) ? Global.getTimeinsecondsnewmonthly(slots.optJSONObject(k+1).optString("timeStr"),Global.getCurrTimeFormat(Global.mobtimeFormat5)) + "" : "na";

                                    }
                                    else
                                    {
                                        nextslotseconds = "na";
                                        try{
                                            nextslotseconds = Global.getTimeinseconds(slots.optJSONObject( k +1).optString("timeStr")) + "";
                                        }
                                        catch(Exception e1)
                                        {
                                            // keep "na" when the time can't be parsed
                                        }
                                    }
                                }
                                else
                                    nextslotseconds = "na";

                                processSlot(stmt, singleSchedule, currentSlot, "Nolocation",holidayset_days,""+nextslotseconds,"0");
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("position", i + "");

            e.printStackTrace();

        }
        // This runs even when the loop above threw and was caught, so rows inserted before the
        // failing schedule are committed and the remaining schedules are dropped, not rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Maps one slot of a schedule to the slot_type, schedule_type, day and date fields and the
     * display text, then inserts one row. The row id is the schedule id plus slot id plus
     * location, so the same slot gets one row per location. Adhoc (type 3) never reaches here.
     */
    void processSlot(SQLiteStatement stmt, JSONObject OSchedule, JSONObject OSlot, String location,String holidaysetdays,String nextslotseconds,String locationcount) {
        // daily = 1 ,weekly = 2, adhoc = 3, monthly = 4, onetime = 5
        JSONObject Obj = OSchedule;
        String OSlotid = Obj.optString("_id") + OSlot.optString("_id") + location;
        String weekday = "";
        String monthweekday = "";
        String monthdate = "";
        String oneTimeslotOn = "";
        long slottimeinseconds = 0;
        String slot_type = "";
        String schedule_type = "";
        String lastcompletedtext = "";
        // A non-empty "time" marks a timed slot; otherwise the slot is an anytime slot handled in
        // the else branch.
        if (!OSlot.optString("time").isEmpty()) {
            // for timed slots the slot's time text is stored as the last completed text
            lastcompletedtext = OSlot.optString("timeStr");
            // A timeStr of "0" is treated as no time, so both slot_type and schedule_type stay
            // empty.
            if(lastcompletedtext!=null && !lastcompletedtext.equals("0"))
            {
                try
                {
                    // If parsing fails, slottimeinseconds stays 0 and the row is still written
                    // with slot_type "0".
                    slottimeinseconds = Global.getTimeinseconds(OSlot.optString("timeStr"));
                }
                catch(Exception e)
                {
                    // keep 0 when the time can't be parsed
                }
                    // For timed slots, slot_type holds the time in seconds as text. Type 4 with a
                    // plan other than 1 or 2 matches none of these blocks and keeps empty types.
                    if (Obj.optString("scheduleType").equals("1")) {
                        slot_type = "" + slottimeinseconds;
                        schedule_type = "daily";

                    }
                    if (Obj.optString("scheduleType").equals("2")) {
                        slot_type = "" + slottimeinseconds;
                        weekday = OSlot.optString("day");
                        schedule_type = "weeklyspecificdayspecifictime";
                    }
                    if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("2")) {
                        monthweekday = OSlot.optString("nthTime");
                        weekday = OSlot.optString("day");
                        slot_type = "" + slottimeinseconds;
                        schedule_type = "monthlyspecificweekspecificdayspecifictime";
                    }
                    if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("1")) {
                        monthdate = OSlot.optString("date");
                        slot_type = "" + slottimeinseconds;
                        schedule_type = "monthlyspecificdatespecifictime";
                    }
                    if (Obj.optString("scheduleType").equals("5")) {
                        slot_type = "" + slottimeinseconds;
                        oneTimeslotOn = OSlot.optString("slotOn");
                        schedule_type = "onetimespecifictime";
                    }

            }
            else
            {
                slot_type = "";
                schedule_type="";
            }

        } else {
            // Anytime slots use letter codes for slot_type: "a" daily, "b" one-time, "c" weekly
            // and monthly plan 4, "d" monthly plans 1 to 3. The lastcompletedtext is the period
            // label shown for them.
            if (Obj.optString("scheduleType").equals("1")) {
                //time anytime on daily
                slot_type = "a";
                slottimeinseconds = 0;
                schedule_type = "dailyanytime";
                lastcompletedtext = "Today";
            }
            if (Obj.optString("scheduleType").equals("2")) {
                //time anytime on weekly no specific day
                if (OSlot.optString("day").isEmpty()) {
                    slot_type = "c";
                    schedule_type = "weeklyanytime";
                    lastcompletedtext = "This Week";
                } else {
                    weekday = OSlot.optString("day");
                    slot_type = "c";
                    schedule_type = "weeklyspecificdayanytime";
                    lastcompletedtext = "Today";
                }

            }
            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("3")) {
                //time anytime on monthly plan-3
                slot_type = "d";
                schedule_type = "monthlyanytime";
                lastcompletedtext = "This Month";
            }
            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("2")) {
                //time anytime on monthly plan-2
                monthweekday = OSlot.optString("nthTime");
                weekday = OSlot.optString("day");
                slot_type = "d";
                schedule_type = "monthlyspecificweekspecificdayanytime";
                lastcompletedtext = "Today";
            }

            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("1")) {
                //time-anytime-monthly-plan-1
                slot_type = "d";
                monthdate = OSlot.optString("date");
                schedule_type = "monthlyspecificdateanytime";
                lastcompletedtext = "Today";
            }
            if (Obj.optString("scheduleType").equals("4") && Obj.optString("schedulePlan").equals("4")) {
                //time-anytime-monthly-plan-4
                slot_type = "c";
                // Plan 4 reads "nthWeek", whereas plan 2 reads "nthTime", into the same
                // monthweekday column.
                monthweekday = OSlot.optString("nthWeek");
                schedule_type = "monthlyspecificweek";
                lastcompletedtext = "This Week";
            }
            if (Obj.optString("scheduleType").equals("5")) {
                slot_type = "b";
                oneTimeslotOn = OSlot.optString("slotOn");
                schedule_type = "onetimeanytime";
                lastcompletedtext = "Today";
            }
        }
        // Only the first department is stored. The holidays array is stored as its JSON text, and
        // a missing array becomes the string "null" through concatenation.
        insertsingleSlot(stmt, OSlotid, Obj.optString("_id"), OSlot.optString("_id"), location, slot_type, schedule_type, Obj.optString("scheduleType"),Obj.optString("schedulePlan"),Obj.optString("skipMonths"), Obj.optString("name"), Obj.optJSONArray("departments").optString(0), Obj.optString("createdOn"), Global.getTimeinMilliseconds(Obj.optString("createdOn"), Global.svtimeFormat1), Obj.optString("isDeleted")
                , Obj.optString("recordLocation"), Obj.optString("holidaySet"),
                Obj.optString("reOpen"), Obj.optString("siteId"), Obj.optString("reportTypeId"), weekday, monthweekday, monthdate, oneTimeslotOn, slottimeinseconds, "" + Obj.optJSONArray("holidays"), Obj.optString("deletedOn"),holidaysetdays,lastcompletedtext,nextslotseconds,locationcount);
    }

    /**
     * Binds one row in the column order of the INSERT in insertscheduleslots. bindString throws on
     * a null value. The catch then logs, skips only this row and lets the caller continue. Stale
     * bindings cannot leak into the next row because every index is bound again.
     */
    void insertsingleSlot(SQLiteStatement stmt, String oSlotid, String scheduleid, String sloteid, String location, String slot_type, String schedule_type
            , String scheduletype,String scheduleplan,String skipMonths, String schedulename, String department, String createdon, String createdon_inms, String isDeleted
            , String recordLocation, String holidayset, String reOpen, String siteId, String reporttypeid, String weekday, String monthweekday, String monthdate, String oneTimeslotOn, long slottimeinseconds,String holidays, String deletedOn,String holidaysetdays,String lastcompletedtext,String nextslotseconds,String locationcount) {

        try {

            stmt.bindString(1, oSlotid);
            stmt.bindString(2, scheduleid);
            stmt.bindString(3, sloteid);
            stmt.bindString(4, location);
            stmt.bindString(5, slot_type);
            stmt.bindString(6, schedule_type);
            stmt.bindString(7, scheduletype);
            stmt.bindString(8, scheduleplan);
            stmt.bindString(9, skipMonths);
            stmt.bindString(10, schedulename);
            stmt.bindString(11, department);
            stmt.bindString(12, createdon);
            stmt.bindString(13, createdon_inms);
            stmt.bindString(14, isDeleted);
            // An empty or missing recordLocation is stored as "false".
            if(recordLocation!=null && !recordLocation.isEmpty())
            {
                stmt.bindString(15, recordLocation);
            }
            else
            {
                stmt.bindString(15,"false");
            }
            stmt.bindString(16, holidayset);
            stmt.bindString(17, reOpen);
            stmt.bindString(18, siteId);
            stmt.bindString(19, reporttypeid);
            stmt.bindString(20, weekday);
            stmt.bindString(21, monthweekday);
            stmt.bindString(22, monthdate);
            stmt.bindString(23, oneTimeslotOn);
            // The review flag is looked up by report type id. A missing entry yields null, which
            // makes bindString throw and skips the row.
            stmt.bindString(24, Global.reporttypeReview.get(reporttypeid));
            stmt.bindLong(25, slottimeinseconds);
            stmt.bindString(26, holidays);
            // deletedOn is stored converted to milliseconds; an empty value stays an empty string.
            if(deletedOn!=null && !deletedOn.isEmpty()) {
                stmt.bindString(27, Global.getTimeinMilliseconds(deletedOn,Global.svtimeFormat1));
            }
            else {
                stmt.bindString(27, "");
            }
            stmt.bindString(28, holidaysetdays);
            stmt.bindString(29, lastcompletedtext);
            stmt.bindString(30, nextslotseconds);
            stmt.bindString(31,getreportobj(reporttypeid).optString("name"));
            stmt.bindString(32, locationcount);
            stmt.execute();
            stmt.clearBindings();

        }
        catch (Exception e)
        {
            Log.i("weeklyexception","insertsingleSlot");
            e.printStackTrace();
        }
    }

    /**
     * Returns the fields of the location with this locid, or an empty map when none matches. If
     * several rows match, the last one overwrites the earlier values.
     */
    public synchronized HashMap<String,String> getLocationInfo(String location)
    {
       HashMap<String,String>locmap = new HashMap<>();
       String selectQuery = "SELECT  * FROM locations where locid=?";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The location id is passed as a bound argument, not concatenated into the SQL.
            Cursor c = db.rawQuery(selectQuery, new String[]{location});
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {

                    // SELECT * is read by position, so these indices depend on the column order of
                    // the locations table.
                    locmap.put("locid", c.getString(0));
                    locmap.put("locname", c.getString(1));
                    locmap.put("loccode", c.getString(2));
                    locmap.put("cordinates", c.getString(3));
                    locmap.put("address", c.getString(4));
                    locmap.put("area", c.getString(5));
                    locmap.put("city", c.getString(6));
                    locmap.put("unitname", c.getString(7));
                    locmap.put("incharge", c.getString(8));
                    locmap.put("siteid", c.getString(9));

                } while (c.moveToNext());
            }
            c.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return locmap;
    }

    /*
     * SQLite store for per-site and per-department counts, holiday sets and chat messages. Errors are
     * printed and swallowed, so callers get empty or partial results rather than exceptions.
     */


    /**
     * Always returns "yes", even when the delete failed.
     */
    public String deleteMultisitedata() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String s = "DELETE from multisitedata ";
            db.execSQL(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteMultisiteDeptdata() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String s = "DELETE from multisiteDeptdata ";
            db.execSQL(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized void insertMultisitedata(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement pStmt = db.compileStatement("INSERT INTO multisitedata (siteid,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalIssueOpened,totalReviewPending,totalsubmittedlate,totaladhoc ) VALUES (?,?,?,?,?,?,?,?,?,? )");
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                pStmt.bindString(1, json.optString("_id"));
                pStmt.bindString(2, json.optString("totalToday"));
                pStmt.bindString(3, json.optString("totalScheduleSubmitted"));
                pStmt.bindString(4, json.optString("totalMissed"));
                pStmt.bindString(5, json.optString("totalPending"));
                pStmt.bindString(6, json.optString("totalFlagRaised"));
                pStmt.bindString(7, json.optString("totalIssueOpened"));
                pStmt.bindString(8, json.optString("totalReviewPending"));
                pStmt.bindString(9, json.optString("totalSubmittedLate"));
                pStmt.bindString(10, json.optString("totalAdhocSubmitted"));
                pStmt.execute();
                // The compiled statement is reused for every element, so bindings are cleared
                // after each row.
                pStmt.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The transaction is marked successful even when the loop threw, so rows bound before a
        // bad element stay committed. A missing key binds an empty string, which later makes
        // Integer.parseInt in getMultisitedata throw.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public synchronized void insertMultisiteDeptdata(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement pStmt = db.compileStatement("INSERT INTO multisiteDeptdata (departmentId,deptname,sitesarray,totalToday,totalScheduleSubmitted,totalMissed,totalPending,totalFlagRaised,totalIssueOpened,totalReviewPending,totalsubmittedlate,totaladhoc ) VALUES (?,?,?,?,?,?,?,?,?,?,?,? )");
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                pStmt.bindString(1, json.optString("_id"));
                pStmt.bindString(2, json.optString("name"));
                // If "sites" is absent this stores the text "null". getDeptData then fails
                // building a JSONArray from it, and the list stops at that row.
                pStmt.bindString(3, json.optJSONArray("sites")+"");
                pStmt.bindString(4, json.optString("totalToday"));
                pStmt.bindString(5, json.optString("totalScheduleSubmitted"));
                pStmt.bindString(6, json.optString("totalMissed"));
                pStmt.bindString(7, json.optString("totalPending"));
                pStmt.bindString(8, json.optString("totalFlagRaised"));
                pStmt.bindString(9, json.optString("totalIssueOpened"));
                pStmt.bindString(10, json.optString("totalReviewPending"));
                pStmt.bindString(11, json.optString("totalSubmittedLate"));
                pStmt.bindString(12, json.optString("totalAdhocSubmitted"));
                pStmt.execute();
                pStmt.clearBindings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in insertMultisitedata, rows inserted before a failing element are still committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Returns departments sorted by name, ignoring case. The cursor indexes follow the column
     * order of the INSERT in insertMultisiteDeptdata. Column 1 fills both the group name and the
     * department name.
     */
    public synchronized  ArrayList<DeptGroupData> getDeptData() {
        ArrayList<DeptGroupData> itemlist = new ArrayList<DeptGroupData>();
        String selectQuery = "SELECT * FROM multisiteDeptdata order by deptname COLLATE NOCASE ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    DeptGroupData deptGroupData=new DeptGroupData();
                    deptGroupData.setDeptId(cursor.getString(0));
                    deptGroupData.setGroupname(cursor.getString(1));
                    deptGroupData.setDeptname(cursor.getString(1));
                    // Column 2 holds the sites array serialized as JSON text by
                    // insertMultisiteDeptdata.
                    deptGroupData.setSitesarray(new JSONArray(cursor.getString(2)));
                    deptGroupData.setTotaltoday(Integer.parseInt(cursor.getString(3)));
                    deptGroupData.setTotalsubmitted(Integer.parseInt(cursor.getString(4)));
                    deptGroupData.setMissed(cursor.getString(5));
                    deptGroupData.setPending(cursor.getString(6));
                    deptGroupData.setFlags(cursor.getString(7));
                    deptGroupData.setOpenissues(cursor.getString(8));
                    deptGroupData.setReviewpending(cursor.getString(9));
                    deptGroupData.setSubmittedlate(cursor.getString(10));
                    deptGroupData.setAdhoc(cursor.getString(11));
                    itemlist.add(deptGroupData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemlist;
    }

    /**
     * Returns the site models keyed by site id and, as a side effect, saves the summed counts
     * through Global. Synchronizing on this takes the same lock as the synchronized methods.
     */
    public HashMap<String, multisitemodel> getMultisitedata() {
        synchronized (this) {
            int totalsubmitted = 0, totaltoday = 0, totalmissed = 0;
            int totalflags = 0, totalissues = 0;
            int totalreviewpending = 0, totalsubmittedlate = 0, totaladhoc = 0;

            String selectQuery = "SELECT * FROM multisitedata";
            SQLiteDatabase db = this.getReadableDatabase();

            HashMap<String, multisitemodel> map = new HashMap<String, multisitemodel>();

            try {
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        multisitemodel multi = new multisitemodel();

                        multi.setSiteid(cursor.getString(0));
                        Log.i("totaladhocdb", "0");
                        multi.setTotalToday(Integer.parseInt(cursor.getString(1)));
                        Log.i("totaladhocdb", "1");
                        multi.setTotalScheduleSubmitted(Integer.parseInt(cursor.getString(2)));
                        Log.i("totaladhocdb", "2");
                        multi.setTotalMissed(Integer.parseInt(cursor.getString(3)));
                        Log.i("totaladhocdb", "3");
                        multi.setTotalPending(Integer.parseInt(cursor.getString(4)));
                        Log.i("totaladhocdb", "4");
                        multi.setTotalFlagRaised(Integer.parseInt(cursor.getString(5)));
                        Log.i("totaladhocdb", "5");
                        multi.setTotalIssueOpened(Integer.parseInt(cursor.getString(6)));
                        Log.i("totaladhocdb", "6");
                        multi.setTotalReviewPending(Integer.parseInt(cursor.getString(7)));
                        Log.i("totaladhocdb", "7");
                        Log.i("totaladhocdb", cursor.getString(8));
                        multi.setTotalsubmittedlate(Integer.parseInt(cursor.getString(8)));
                        Log.i("totaladhocdb", "8");
                        multi.setTotaladhoc(Integer.parseInt(cursor.getString(9)));
                        Log.i("totaladhocdb", Integer.parseInt(cursor.getString(9))+"");

                        // Columns are parsed again here. A row with a non-numeric column throws
                        // before it is added to the map or the totals, and reading stops there.
                        totalmissed = totalmissed + Integer.parseInt(cursor.getString(3));
                        totaladhoc = totaladhoc + Integer.parseInt(cursor.getString(9));
                        totalsubmittedlate = totalsubmittedlate + Integer.parseInt(cursor.getString(8));
                        totalreviewpending = totalreviewpending + Integer.parseInt(cursor.getString(7));
                        totalflags = totalflags + Integer.parseInt(cursor.getString(5));
                        totalissues = totalissues + Integer.parseInt(cursor.getString(6));
                        totalsubmitted = totalsubmitted + Integer.parseInt(cursor.getString(2));
                        totaltoday = totaltoday + Integer.parseInt(cursor.getString(1));

                        // Rows are keyed by site id, so a later duplicate replaces the earlier
                        // model, but the running totals still count both rows.
                        map.put(cursor.getString(0), multi);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("totaladhocdb", "Exception");
                e.printStackTrace();
            }
            // The percentage is submitted over today for all sites, truncated toward zero: 45 of
            // 60 gives 75, and it is capped at 100. If totaltoday is 0, a zero submitted count
            // gives NaN, which the int cast turns into 0, and any positive count gives 100. The
            // counts are saved even after an exception, so they can cover only the rows read
            // before it.
            Global.saveallcounts((int) Math.min(100, (double) totalsubmitted / (double) totaltoday * 100.0) + "", totalreviewpending + "", totalissues + "", totalflags + "", totalmissed + "", totaladhoc + "", totalsubmittedlate + "");
            return map;
        }
    }

    /**
     * Each holiday becomes one row pairing the calendar's _id with the holiday's date string.
     */
    public synchronized void insertholidayset(JSONArray calids) {

        SQLiteDatabase db1 = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // One ContentValues is reused for every row. Each insert overwrites both keys, so no value
        // carries over. These inserts run outside any transaction.
        for (int i = 0; i < calids.length(); i++) {
            JSONObject cal = new JSONObject();
            cal = calids.optJSONObject(i);
            // A calendar without a "holidays" array makes holiarray null. The length call below
            // then throws out of the method, and the holidays already inserted stay.
            JSONArray holiarray = cal.optJSONArray("holidays");
            for (int j = 0; j < holiarray.length(); j++) {
                JSONObject holi = new JSONObject();
                holi = holiarray.optJSONObject(j);

                values.put("setid", cal.optString("_id"));
                values.put("date", holi.optString("date"));
                try {
                    db1.insert("holidayset", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public String deleteHoliday(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String s="DELETE from holidayset ";
            db.execSQL(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Matches the date as an exact string, so the caller must use the same format as the "date"
     * values stored by insertholidayset.
     */
    public synchronized boolean checkHoliday(String schid, String date) {
        String selectQuery = "SELECT * FROM holidayset WHERE setid=? AND date= ?";

        boolean isexist = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{schid, date});
            isexist = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isexist;
    }

    public synchronized ArrayList<JSONObject> getofflinedeletechats() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<JSONObject> chatslist = new ArrayList<JSONObject>();
        try {
            // Selects local deletes not yet sent. deleteSync is stored as the text 'false' or
            // 'true', not as a boolean. Column 1 is chatid and column 6 is time, as in
            // getchatsoffline.
            String query = "SELECT * FROM chats WHERE TYPE='delete' AND deleteSync= 'false'";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    JSONObject json=new JSONObject();
                    json.put("groupChatResponseId",cursor.getString(1));
                    json.put("time",cursor.getString(6));
                    chatslist.add(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return chatslist;
    }

    public synchronized void insertAllChats(JSONArray chats, String userid, String isgroup) {
        SQLiteDatabase db = this.getWritableDatabase();
        long timeinms = System.currentTimeMillis() % 1000;
        db.beginTransaction();
        SQLiteStatement pStmt = db.compileStatement("INSERT INTO chats (chatid,response,receiverid,senderuserid,TYPE,time,status,commentTime,timeinms,offlineUri,synctime,responsePrivate,deleteSync,deletedTime,isDeleted,isgroup,groupid,logType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < chats.length(); i++) {
                JSONObject json = chats.optJSONObject(i);
                pStmt.bindString(1, json.optString("_id"));
                // The response array is stored as its JSON text. A missing array is stored as
                // "null".
                pStmt.bindString(2, json.optJSONArray("response") + "");
                pStmt.bindString(3, json.optString("receiverId"));
                pStmt.bindString(4, json.optString("userId"));
                pStmt.bindString(5, json.optString("type"));
                pStmt.bindString(6, json.optString("time"));
                // Rows from the server are marked "online". deleteChat removes only these rows,
                // which keeps locally created "offline" rows.
                pStmt.bindString(7, "online");
                pStmt.bindString(8, Global.convertTimeFormat(json.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                pStmt.bindString(9, getSchCreatedDate(json.optString("time")) + "");
                pStmt.bindString(10, "");
                pStmt.bindString(11, Global.convertTimeFormat(json.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                pStmt.bindString(12, "");
                pStmt.bindString(13, "");
                pStmt.bindString(14, "");
                pStmt.bindString(15, json.optString("isDeleted"));
                pStmt.bindString(16, isgroup);
                // Group chats are keyed by the server groupId. For a direct chat where the local
                // user is A, a message from A to B and a message from B to A both get the key
                // "AB", so both directions read back as one conversation.
                if (isgroup.equals("true")) {
                    pStmt.bindString(17, json.optString("groupId"));
                } else {
                    // direct chats are keyed by the local user's id followed by the other party's id
                    if (json.optString("userId").equals(userid))
                        pStmt.bindString(17, json.optString("userId") + "" + json.optString("receiverId"));
                    else
                        pStmt.bindString(17, json.optString("receiverId") + "" + json.optString("userId"));
                }
                pStmt.bindString(18, json.optString("logType"));
                pStmt.execute();
                pStmt.clearBindings();
            }
            // This runs only when every element is inserted, so any exception rolls back the whole
            // batch. The multisite inserts commit partial batches instead.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    public synchronized void insertchat(HashMap<String, String> map) {

        SQLiteDatabase db1 = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // A key absent from the map gives null, which is stored as NULL in that column.
        values.put("uid", map.get("uid"));
        values.put("response", map.get("response"));
        values.put("receiverid", map.get("receiverid"));
        values.put("senderuserid", map.get("senderuserid"));
        values.put("TYPE", map.get("TYPE"));
        values.put("time", map.get("time"));
        values.put("status", map.get("status"));
        values.put("commentTime", map.get("commentTime"));
        values.put("timeinms", map.get("timeinms"));
        values.put("offlineUri", map.get("offlineUri"));
        values.put("synctime", map.get("synctime"));
        values.put("responsePrivate", map.get("responsePrivate"));
        values.put("deleteSync", map.get("deleteSync"));
        values.put("deletedTime", map.get("deletedTime"));
        values.put("isDeleted", map.get("isDeleted"));
        values.put("isgroup", map.get("isgroup"));
        values.put("groupid", map.get("groupid"));
        values.put("chatid", map.get("chatid"));
        values.put("logType", map.get("logType"));


        try {
            db1.insert("chats", null, values);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns chats still waiting to be sent. Column indexes 0 to 17 follow the table order: uid,
     * chatid, response, and so on. logType is not read here.
     */
    public synchronized ArrayList<ChatModel> getchatsoffline() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ChatModel> chatslist = new ArrayList<ChatModel>();
        try {
            String selectQuery = "SELECT * FROM chats  WHERE status='offline'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatModel chatModel = new ChatModel();
                    chatModel.setUid(cursor.getString(0));
                    chatModel.setChatid(cursor.getString(1));
                    chatModel.setResponse(cursor.getString(2));
                    chatModel.setReceiverid(cursor.getString(3));
                    chatModel.setSenderuserid(cursor.getString(4));
                    chatModel.setTYPE(cursor.getString(5));
                    chatModel.setTime(cursor.getString(6));
                    chatModel.setStatus(cursor.getString(7));
                    chatModel.setCommentTime(cursor.getString(8));
                    chatModel.setTimeinms(cursor.getString(9));
                    // Uri.parse throws on null, so rows without an offline URI keep the model's
                    // default.
                    if (cursor.getString(10) != null)
                        chatModel.setOfflineuri(Uri.parse(cursor.getString(10)));
                    chatModel.setSynctime(cursor.getString(11));
                    chatModel.setResponsePrivate(cursor.getString(12));
                    chatModel.setDeleteSync(cursor.getString(13));
                    chatModel.setDeletedTime(cursor.getString(14));
                    chatModel.setIsDeleted(cursor.getString(15));
                    chatModel.setIsgroup(cursor.getString(16));
                    chatModel.setGroupid(cursor.getString(17));
                    chatslist.add(chatModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatslist;
    }

    /**
     * Returns one conversation ordered by the timeinms column as stored. Like getchatsoffline it
     * fills uid (the delete of a row not yet holding its server id finds it by uid), and it also
     * fills logType from column 18.
     */
    public synchronized ArrayList<ChatModel> getchats(String groupid) {

        String selectQuery = "SELECT * FROM chats  WHERE groupid=? ORDER BY timeinms";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ChatModel> chatslist = new ArrayList<ChatModel>();

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupid});
            if (cursor.moveToFirst()) {
                do {
                    ChatModel chatModel = new ChatModel();
                    chatModel.setUid(cursor.getString(0));
                    chatModel.setChatid(cursor.getString(1));
                    chatModel.setResponse(cursor.getString(2));
                    chatModel.setReceiverid(cursor.getString(3));
                    chatModel.setSenderuserid(cursor.getString(4));
                    chatModel.setTYPE(cursor.getString(5));
                    chatModel.setTime(cursor.getString(6));
                    chatModel.setStatus(cursor.getString(7));
                    chatModel.setCommentTime(cursor.getString(8));
                    chatModel.setTimeinms(cursor.getString(9));
                    if (cursor.getString(10) != null)
                        chatModel.setOfflineuri(Uri.parse(cursor.getString(10)));
                    chatModel.setSynctime(cursor.getString(11));
                    chatModel.setResponsePrivate(cursor.getString(12));
                    chatModel.setDeleteSync(cursor.getString(13));
                    chatModel.setDeletedTime(cursor.getString(14));
                    chatModel.setIsDeleted(cursor.getString(15));
                    chatModel.setIsgroup(cursor.getString(16));
                    chatModel.setGroupid(cursor.getString(17));
                    chatModel.setLogType(cursor.getString(18));
                    chatslist.add(chatModel);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatslist;
    }

    public String updatedeleteChatFrmNotify(String chatid, String comment) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject json = new JSONObject();

        try {
            json.put("values", comment);
            json.put("type", "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces the response with a one-element array in the same JSON layout as server
        // responses. Only comment and feedback rows change. Setting deleteSync to 'true' keeps the
        // row out of getofflinedeletechats.
        String updatetest = "update chats SET response=?,isDeleted='true',deleteSync='true',TYPE='delete',status='online' WHERE chatid=? AND TYPE IN('comments','feedback')";
        try {
            db.execSQL(updatetest, new Object[]{"" + new JSONArray().put(json), chatid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteSyncchat(String chatid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // After this the delete is treated as synced and no longer returned by
        // getofflinedeletechats.
        String updatetest = "update chats SET deleteSync='true' WHERE chatid=? AND TYPE= 'delete'";
        try {
            db.execSQL(updatetest, new Object[]{chatid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    public String deleteChat(String groupid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the synced rows of one conversation. Offline rows for the same groupid
        // remain.
        String delete = "DELETE from chats WHERE status='online'AND groupid=?";
        try {
            db.execSQL(delete, new Object[]{groupid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteallChat() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String delete = "DELETE from chats";
            db.execSQL(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Walks every matching row and keeps the last chatid. Returns an empty string when no row has
     * this uid.
     */
    public synchronized String getchatid(String uid) {
        String selectQuery = "SELECT * FROM chats WHERE uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        String chatid="";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{uid});
            if (cursor.moveToFirst()) {
                do {
                   chatid=cursor.getString(1);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatid;
    }


    public String deleteRchatwithuid(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String delete = "DELETE from chats WHERE uid=?";
        try {
            db.execSQL(delete, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    /*
     * SQLiteOpenHelper over the local groups, chats, notifications and submitted-report tables. Flags
     * are stored as the text 'true'/'false' or 'online'/'offline'. Write methods log exceptions
     * instead of throwing, and the ones returning String always return "yes".
     */



    /**
     * Marks a comment or feedback chat as deleted. The response is replaced with a one-element
     * array in the same shape that getgroupsinChatpage reads with optJSONObject(0). TYPE becomes
     * 'delete', so a second call for the same chatid matches no rows. It always returns "yes",
     * even when the update throws.
     */
    public  String updatedeletechat(String chatid, String deletetime){
        SQLiteDatabase db = this.getWritableDatabase();

        JSONObject res=new JSONObject();
        JSONArray resarray=new JSONArray();
        try {
            res.put("values","You deleted the message");
            res.put("type","text");
            res.put("refAttachment","");
            resarray.put(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String updatesql = "update chats SET response=?"+",isDeleted='true',deletedTime=?,deleteSync='false',TYPE='delete',status='online' "+ "WHERE chatid=? AND TYPE IN('comments','feedback')";

        try {

            // For example, this binds [{"values":"You deleted the
            // message","type":"text","refAttachment":""}].
            db.execSQL(updatesql, new Object[]{""+resarray, String.valueOf(deletetime), String.valueOf(chatid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }
    /**
     * Updates every row sharing this uid and marks it 'online'.
     */
    public  String updatechatid(String chatidupdated,String uid,String timeupmupdated){

        SQLiteDatabase db = this.getWritableDatabase();
        String updatesql = "update chats SET chatid=?"+",status='online',time=? "+ "WHERE uid=?";
        try {
            // String.valueOf on a null String gives "null", so a null argument matches rows whose
            // column holds that text.
            db.execSQL(updatesql, new Object[]{String.valueOf(chatidupdated), String.valueOf(timeupmupdated), String.valueOf(uid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }


    public  String updategroupIdgroups(String groupid,String uid){

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on uid because that is the key a locally created row has before it receives a
        // groupid.
        String updatesql = "update CreateGroup SET groupid=?"+",status='online' "+ "WHERE uid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(groupid), String.valueOf(uid)});
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public  String updateGroupLatestTime(String groupid,String timeupmupdated, String lastresponse){
        SQLiteDatabase db = this.getWritableDatabase();
        // timeinmaupdated is the sort key for getgroupsinChatpage, so changing it moves the group
        // in that list.
        String updatesql = "update CreateGroup SET timeinmaupdated=?, "
                           +"lastresponse=?"+" "+ "WHERE groupid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(timeupmupdated), String.valueOf(lastresponse), String.valueOf(groupid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }



    /**
     * receiverid is bound only for one-to-one rows (isgroup "false"), so it stays NULL for groups.
     * bindString rejects null, so every other argument must be non-null or the row is not
     * inserted.
     */
    public synchronized  void insertgroup(String uid, String groupid, String createdby, String groupname, String createdon, String usersarray, String status, String isgroup, String lastreponse, String timeupdated, String timeinmscreated, String receiverId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        try {
            insert.bindString(1, uid);
            insert.bindString(2, groupid);
            insert.bindString(3, createdby);
            insert.bindString(4, groupname);
            insert.bindString(5, createdon);
            insert.bindString(6, usersarray);
            insert.bindString(7, status);
            insert.bindString(8, isgroup);
            insert.bindString(9, lastreponse);
            insert.bindString(10, timeupdated);
            insert.bindString(11, timeinmscreated);
            if(isgroup.equals("false")){
                insert.bindString(12, receiverId);
            }
            insert.execute();
            insert.clearBindings();
        }catch(Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }



    public synchronized ArrayList<Groupmodel> getgroupsinChatpage(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Groupmodel>  groupmodelArrayList=new ArrayList<>();


        try{


            // The subquery uses a bare MAX() with GROUP BY groupid, so SQLite takes the other chat
            // columns from the row with the largest timeinms. That gives the latest chat per
            // group. Groups with no chats still appear through the LEFT JOIN, but all their c.*
            // columns are NULL.
            Cursor cursor = db.rawQuery("SELECT uid,CreateGroup.groupid,createdby,groupname,createdon,usersarray,status,isgroup,timeinmaupdated,lastresponse,createGroup.receiverid,c.chat_senderuserid,c.chat_receiverid,c.chat_response,c.chat_timeinms,lastresponse,c.groupid,c.chat_type FROM CreateGroup  LEFT JOIN (SELECT receiverid as chat_receiverid,senderuserid as chat_senderuserid,response as chat_response,TYPE as chat_type,MAX(timeinms) as chat_timeinms,groupid FROM 'chats' GROUP BY groupid) c on CreateGroup.groupid=c.groupid ORDER BY  timeinmaupdated DESC", null);


            if(cursor.moveToFirst()){
                do{

                    int mother = cursor.getColumnIndex("chat_response");

                    Groupmodel groupmodel = new Groupmodel();
                    // These indexes follow the SELECT list above, not the table layout. Index 15
                    // repeats lastresponse and 16 is the chat's groupid, so reordering the select
                    // list means renumbering every getString here.
                    groupmodel.setUid(cursor.getString(0));
                    groupmodel.setGroupid(cursor.getString(1));
                    groupmodel.setCreatedby(cursor.getString(2));
                    groupmodel.setGroupname(cursor.getString(3));
                    groupmodel.setCreatedon(cursor.getString(4));
                    groupmodel.setUsersarray(cursor.getString(5));
                    groupmodel.setStatus(cursor.getString(6));
                    groupmodel.setIsgroup(cursor.getString(7));
                    groupmodel.setUpdatedtime(cursor.getString(8));
                    groupmodel.setLastresponse(cursor.getString(9));
                    groupmodel.setReceiverid(cursor.getString(10));

                    String senderid = cursor.getString(11);
                    String receiverid = cursor.getString(12);
                    String chatresponse = cursor.getString(13);


                    try {
                        // groups without any chat have no joined chat row
                        if(cursor.getString(11)!=null){
                            JSONObject latestchat = new JSONObject();
                            latestchat.put("senderid", cursor.getString(11));
                            latestchat.put("receiverid", cursor.getString(12));
                            latestchat.put("latestchattime", cursor.getString(14));
                            latestchat.put("type", cursor.getString(17));
                            // The response column holds a JSON array, and only its first element
                            // is kept. If the text is not JSON, the exception is swallowed and
                            // this row is still added without a lastresponsenew value.
                            latestchat.put("response", new JSONArray(cursor.getString(13)).optJSONObject(0));
                            groupmodel.setLastresponsenew(""+latestchat);
                        }
                        else {
                            groupmodel.setLastresponsenew("");
                        }
                    }catch (Exception ex){

                    }


                    groupmodelArrayList.add(groupmodel);
                }while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupmodelArrayList;
    }




    /**
     * getCount is the total row count. count stays 0 when the table is empty.
     */
    public synchronized int getChatgroupsCount(){
        int count=0;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM CreateGroup", null);
            if(cursor.moveToFirst()){
                count=cursor.getCount();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }



    public synchronized ArrayList<Groupmodel> getgroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Groupmodel>  groupmodelArrayList=new ArrayList<>();
        try{
            // isgroup holds the text 'true' or 'false', as written by insertAllGroup.
            Cursor cursor = db.rawQuery("SELECT * FROM CreateGroup WHERE " + " isgroup = 'true' "+" ORDER BY timeinmscreated DESC", null);
            if(cursor.moveToFirst()){
                do{
                    Groupmodel groupmodel = new Groupmodel();
                    groupmodel.setUid(cursor.getString(0));
                    groupmodel.setGroupid(cursor.getString(1));
                    groupmodel.setCreatedby(cursor.getString(2));
                    groupmodel.setGroupname(cursor.getString(3));
                    groupmodel.setCreatedon(cursor.getString(4));
                    groupmodel.setUsersarray(cursor.getString(5));
                    groupmodel.setStatus(cursor.getString(6));
                    groupmodel.setIsgroup(cursor.getString(7));
                    groupmodel.setLastresponse(cursor.getString(8));
                    groupmodelArrayList.add(groupmodel);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupmodelArrayList;
    }


    public synchronized HashMap<String, String> getgroup(String groupid){
        String query = "SELECT * FROM CreateGroup WHERE "+" groupid =?";
        SQLiteDatabase db = this.getWritableDatabase();

        HashMap<String, String> group=new HashMap<>();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(groupid)});
            if(cursor.moveToFirst()){
                // Positions assume the table columns run uid, groupid, createdby, groupname,
                // createdon, usersarray, status, isgroup. The map is empty when no row matches,
                // and only the first match is read. The "userary" key is read by callers as it
                // stands.
                group.put("groupid",cursor.getString(1));
                group.put("createdby",cursor.getString(2));
                group.put("groupname",cursor.getString(3));
                group.put("createdon",cursor.getString(4));
                group.put("userary",cursor.getString(5));
                group.put("status",cursor.getString(6));
                group.put("isgroup",cursor.getString(7));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return group;
    }
    public synchronized ArrayList<Groupmodel> getgroupsoffline(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Groupmodel>  groupmodelArrayList=new ArrayList<>();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM CreateGroup WHERE " + " status = 'offline' ", null);
            if(cursor.moveToFirst()){
                do{
                    Groupmodel groupmodel = new Groupmodel();
                    groupmodel.setUid(cursor.getString(0));
                    groupmodel.setGroupid(cursor.getString(1));
                    groupmodel.setCreatedby(cursor.getString(2));
                    groupmodel.setGroupname(cursor.getString(3));
                    groupmodel.setCreatedon(cursor.getString(4));
                    groupmodel.setUsersarray(cursor.getString(5));
                    groupmodel.setStatus(cursor.getString(6));
                    groupmodel.setIsgroup(cursor.getString(7));
                    groupmodelArrayList.add(groupmodel);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupmodelArrayList;
    }


    public  synchronized String getGroupUsers(String groupid)
    {
        String users="";
        String query = "SELECT * FROM CreateGroup WHERE "+" groupid = ? ";
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(query, new String[]{String.valueOf(groupid)});
        if(cursor.moveToFirst())
        {
            // Column 5 is the usersarray JSON text. The method returns "" when no group matches.
            users= cursor.getString(5);
        }
        cursor.close();
        return users;
    }


    public  synchronized boolean checkGroupSynced(String uid)
    {
        boolean issynced=false;
        String query = "SELECT * FROM CreateGroup WHERE "+" uid = ? ";
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(query, new String[]{String.valueOf(uid)});
        if(cursor.moveToFirst())
        {
            // The group counts as synced only when its status is 'online'. The method returns
            // false when no row has this uid.
            if(cursor.getString(6).equals("online")){
                issynced= true;
            }
        }
        cursor.close();
        return issynced;
    }



    public  String updateGroupname(String groupid,String groupname){
        SQLiteDatabase db = this.getWritableDatabase();
        String updatesql = "update CreateGroup SET " +" groupname=? WHERE groupid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(groupname), String.valueOf(groupid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }

    public  String updateGroupUser(String groupid,String usersarray){
        SQLiteDatabase db = this.getWritableDatabase();
        String updatesql = "update CreateGroup SET usersarray=?"+" WHERE groupid=?";
        try {
            db.execSQL(updatesql, new Object[]{String.valueOf(usersarray), String.valueOf(groupid)});
        }catch(Exception e){
            e.printStackTrace();

        }
        return "yes";
    }


    public synchronized String getGroupid(String uid){

        String groupid="";
        String query="SELECT * FROM CreateGroup WHERE "+" uid = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(uid)});
        if(cursor.moveToFirst()){
            // Returns "" when no row matches or the groupid is null or empty.
            if(cursor.getString(1)!=null&&!cursor.getString(1).isEmpty()){
                groupid=cursor.getString(1);
            }
        }
        cursor.close();

        return groupid;
    }

    /**
     * Inserts a whole server batch in one transaction. setTransactionSuccessful is reached only
     * after every row executes, so any exception rolls back the entire batch.
     * optBoolean("isGroup") is false when the key is missing, so such entries are stored as
     * one-to-one chats.
     */
    public synchronized void insertAllGroup(JSONArray groups, String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String groupidd="";
        String namm="";
         String crby="";
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO CreateGroup (uid,groupid,createdby,groupname,createdon,usersarray,status,isgroup,lastresponse,timeinmaupdated,timeinmscreated,receiverid,groupidindividual)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");


        try {
            for(int i=0;i<groups.length();i++){
                JSONObject group=groups.getJSONObject(i);
                insert.bindString(1, "");
                if(group.optBoolean("isGroup")) {
                    insert.bindString(2, group.optString("_id"));
                }
                else{
                    if(group.optString("receiverId").equals(uid)){
                        // A one-to-one groupid is the local uid followed by the other party's id.
                        // For example, uid "u1" with createdBy "u2" and receiverId "u1" stores
                        // groupid "u1u2" and receiverid "u2".
                        insert.bindString(2, uid+group.optString("createdBy"));

                    }
                    else{
                        insert.bindString(2, uid+group.optString("receiverId"));

                    }

                    }

                insert.bindString(3, group.optString("createdBy"));

                if(group.optBoolean("isGroup")) {
                        insert.bindString(4, group.optString("name"));
                }
                else{
                    if(group.optString("receiverId").equals(uid) ) {
                        groupidd=group.optString("_id");
                        // These three values are read only by the log in the catch block. They
                        // hold the last one-to-one chat in which this user was the receiver.
                        namm= Global.getUsernameFromUsermap(group.optString("createdBy"));
                        crby=group.optString("createdBy");
                             if(Global.getUsernameFromUsermap(group.optString("createdBy"))!=null){
                                 insert.bindString(4, Global.getUsernameFromUsermap(group.optString("createdBy")));
                             }
                             else {
                                 insert.bindString(4, "No user found");
                             }
                    }
                    else {
                        if(Global.getUsernameFromUsermap(group.optString("receiverId"))!=null){
                            insert.bindString(4,Global.getUsernameFromUsermap(group.optString("receiverId")));
                        }
                        else {
                            insert.bindString(4, "No user found");
                        }
                    }
                }
                  insert.bindString(5, group.optString("updatedOn"));
                // Concatenating a missing array stores the text "null", not an empty string.
                insert.bindString(6, ""+group.optJSONArray("users"));
                    insert.bindString(7, "online");
                    if(group.optBoolean("isGroup"))
                        insert.bindString(8,"true");
                    else
                        insert.bindString(8,"false");
                insert.bindString(9, "");
                 // lastresponse stays "" unless lastResponse is a JSON object.
                 if(group.optJSONObject("lastResponse")!=null){
                     insert.bindString(9,""+group.optJSONObject("lastResponse"));
                 }

                insert.bindString(10, getTimeinMilisecs(group.optString("updatedOn")));
                insert.bindString(11, getTimeinMilisecs(group.optString("createdOn")));
                if(group.optBoolean("isGroup")) {
                    insert.bindString(12, "");
                }
                else{
                    if(group.optString("receiverId").equals(uid)){
                        insert.bindString(12  ,  group.optString("createdBy"));

                    }
                    else{
                        insert.bindString(12,group.optString("receiverId"));

                    }

                }
                // Column 13, groupidindividual, is never bound, so it is inserted as NULL. Column
                // 1, uid, is always "".
                insert.execute();
                insert.clearBindings();

            }
            db.setTransactionSuccessful();

        }catch (Exception e){
            Log.i("exceptioningroupdb", groupidd+" - "+namm+crby);

            e.printStackTrace();
        }

        db.endTransaction();
    }


    /**
     * Removes only rows with status 'online' and keeps 'offline' rows, which are the ones
     * getgroupsoffline returns and checkGroupSynced reports as not synced.
     */
    public String DeleteGroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from CreateGroup WHERE status = 'online' ");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }


    /**
     * Unlike DeleteGroups, this also removes 'offline' rows.
     */
    public String DeleteallGroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{

            db.execSQL("DELETE from CreateGroup");

        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }


    /**
     * New rows get isnew "false", and that value means unread. getNewnotifications counts "false",
     * and UpdateReadForNotifications sets every row to "true".
     */
    public synchronized  void insertnotifications(String type, String title, String siteid, String descrp, String timeinme,String isticketissue,JSONObject messageobject,String messagetype,String issueid,String sectionid,String sectionname){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO notifications (type,title,descrp,siteid,timeinms,isTicketIssue,isnew,messageobject,messagetype,issueid,sectionid,sectionname)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            insert.bindString(1,type);
            insert.bindString(2,title);
            insert.bindString(3,descrp);
            insert.bindString(4,siteid);
            insert.bindString(5,timeinme);
            insert.bindString(6,isticketissue);
            insert.bindString(7,"false");
            // A null messageobject is stored as the text "null", which getnotifications cannot
            // parse as a JSONObject.
            insert.bindString(8,""+messageobject);
            insert.bindString(9,""+messagetype);
            insert.bindString(10,""+issueid);
            insert.bindString(11,""+sectionid);
            insert.bindString(12,""+sectionname);



            insert.execute();
            insert.clearBindings();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public  String UpdateReadForNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Marks every notification read. There is no per-row filter.
        String query = "UPDATE notifications  SET "+"isnew ='true'";
        try{
            db.execSQL(query);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized int getNewnotifications(){
        int count=0;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The query already filters unread rows, so getCount is the unread total. It is 0 when
            // there are none.
            Cursor cursor = db.rawQuery("SELECT * FROM notifications WHERE isnew ='false'", null);
            if(cursor.moveToFirst()){
                count=cursor.getCount();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    public synchronized ArrayList<notificationsmodel> getnotifications(){
        ArrayList<notificationsmodel> notificationsArray=new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM notifications ORDER BY timeinms DESC", null);

            if(cursor.moveToFirst()){

                do{
                    notificationsmodel notification=new notificationsmodel();
                    // Positions assume the table's column order: type, title, descrp, siteid,
                    // timeinms, isTicketIssue, isnew, messageobject, messagetype, issueid,
                    // sectionid, sectionname.
                    notification.setType(cursor.getString(0));
                    notification.setTitle(cursor.getString(1));
                    notification.setText(cursor.getString(2));
                    notification.setSiteid(cursor.getString(3));
                    notification.setTime(cursor.getString(4));
                    notification.setIsTicketissue(cursor.getString(5));
                    notification.setIsnew(cursor.getString(6));
                    // A parse failure here leaves the loop. The caller then gets only the
                    // notifications read before the failing row, and the cursor stays open.
                    notification.setMessageObject(new JSONObject(cursor.getString(7)));
                    notification.setMessagetype(cursor.getString(8));
                    notification.setIssueid(cursor.getString(9));
                    notification.setSectionid(cursor.getString(10));
                    notification.setSectionname(cursor.getString(11));

                    notificationsArray.add(notification);


                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return notificationsArray;
    }

    public String DeleteNotifications(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from notifications");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }

// =================================================Dash Scheduled Submitted Reports Table ===========================================


    public synchronized  void insertSchDashsubmittedreports(JSONArray responsearray){
        // Unlike insertAllGroup, the transaction is marked successful even after an exception, so
        // rows executed before a failure are kept.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT INTO SchDashreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon)" +
                " VALUES (?,?,?,?,?,?,?,?,?)");

        try {

            for (int y=0; y<responsearray.length(); y++){

                JSONObject object = responsearray.optJSONObject(y);
                insert.bindString(1,object.optString("_id"));
                insert.bindString(2,object.optString("scheduleId"));
                insert.bindString(3,object.optString("reportTypeId"));
                insert.bindString(4,object.optString("slotId"));
                // locationId is expected to be an object. When it is missing or not an object, the
                // text "null" is stored.
                if(object.optJSONObject("locationId")!=null){
                    insert.bindString(5,object.optJSONObject("locationId").optString("_id"));
                }
                else {
                    insert.bindString(5,"null");
                }
                insert.bindString(6,object.optString("locationCode"));
                insert.bindString(7,Global.convertTimeFormat(object.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                // The full server object is kept as JSON text alongside the extracted columns.
                insert.bindString(8,""+object);
                insert.bindString(9,Global.convertTimeFormat(object.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5));
                Log.i("subdetrep "+y,Global.convertTimeFormat(object.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));

                insert.execute();
                insert.clearBindings();


            }
        }catch (Exception e){
            e.printStackTrace();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public  String deleteDashSchsubmittedreports(){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE from SchDashreportssubmittedtable");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }


    /**
     * Returns one parsed report object per matching row of SchDashreportssubmittedtable. The array
     * is empty when nothing matches or the query fails.
     */
    public synchronized JSONArray getSchDashsubmittedreports(String scheduleid,String reportTypeId,String slotId,String locationId,String scheduledOn,boolean isWeekly){
        List list=new ArrayList();
        JSONArray jsonArr=new JSONArray();
        String queryin="";
        String[] args;
        // The weekly lookup drops the scheduledOn filter, so reports from any date for the same
        // schedule, slot and location match.
        if(isWeekly){
            queryin="SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
            args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId)};
        }else{
            queryin="SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
            args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId),String.valueOf(scheduledOn)};
        }
        SQLiteDatabase mydb = this.getWritableDatabase();
        try{
            Cursor cursor=mydb.rawQuery(queryin,args);
            if(cursor.moveToFirst()){

                JSONObject jsonObj =new JSONObject();
                do{
                    // Index 7 is read as the stored report JSON, so this depends on the table's
                    // column order. If a row there fails to parse, the loop stops: earlier rows
                    // are returned and later ones are dropped.
                    jsonObj = new JSONObject(cursor.getString(7));
                    jsonArr.put(jsonObj);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArr;
    }

    /**
     * Adhoc lookups match on the date instead of the slot.
     */
    public synchronized JSONArray getSchDashsubmittedAdhocreports(String scheduleId,String reportTypeId,String locationId,String scheduledOn){
        List list=new ArrayList();
        JSONArray jsonArr=new JSONArray();

            String queryin="SELECT * FROM SchDashreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
            String[] args=new String[]{String.valueOf(scheduleId),String.valueOf(reportTypeId),String.valueOf(locationId),String.valueOf(scheduledOn)};

        SQLiteDatabase mydb = this.getWritableDatabase();
        try{
            Cursor cursor=mydb.rawQuery(queryin,args);
            if(cursor.moveToFirst()){

                JSONObject jsonObj =new JSONObject();
                do{
                    jsonObj = new JSONObject(cursor.getString(7));
                    jsonArr.put(jsonObj);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArr;
    }


    /**
     * Returns 1 when the current user has at least one offline report, otherwise 0. It also
     * returns 0 when no user id is found or the query fails.
     */
    public synchronized int checklistofflinedata() {

        int yes=0;
        SQLiteDatabase mydb1 = this.getWritableDatabase();
        String currentOrgCnx=getcurrentuserIdOther(mydb1);
        // With no user id the query is skipped and 0 is returned.
        if(currentOrgCnx==null || currentOrgCnx.isEmpty())
            return  yes;

        String query="SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        try{
            Cursor cursor=mydb1.rawQuery(query,new String[]{currentOrgCnx});
            if(cursor.moveToFirst()){
               yes=1; // yes is offline data present
            }else{
               yes=0;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return yes;
    }

    /**
     * The column positions below follow the draftsreportstable definition. Reading by index breaks
     * if its columns are reordered.
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflineDraftsreports(){
        ArrayList<HashMap<String, String>> reportarray = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase mydb = this.getWritableDatabase();
        String currentOrgCnx=getcurrentuserIdOther(mydb);
        if(currentOrgCnx==null || currentOrgCnx.isEmpty())
            return  reportarray;

        String query="SELECT * FROM draftsreportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        try{
            Cursor cursor=mydb.rawQuery(query,new String[]{currentOrgCnx});
            if(cursor.moveToFirst()){

                do{
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("draftid",cursor.getString(0));
                    map.put("uid",cursor.getString(19));
                    map.put("reporttypeid",cursor.getString(2));
                    map.put("locationcode",cursor.getString(5));
                    map.put("customdata",cursor.getString(20));
                    map.put("time",cursor.getString(21));
                    map.put("reportlat",cursor.getString(22));
                    map.put("reportlng",cursor.getString(23));
                    map.put("lac",cursor.getString(24));
                    map.put("cid",cursor.getString(25));
                    map.put("mcc",cursor.getString(26));
                    map.put("mnc",cursor.getString(27));
                    map.put("txnid",cursor.getString(28));
                    map.put("scheduleId",cursor.getString(1));
                    map.put("slotId",cursor.getString(3));
                    map.put("departmentId",cursor.getString(29));
                    map.put("starttime",cursor.getString(30));
                    map.put("scheduledOn", cursor.getString(35));
                    map.put("siteId",cursor.getString(9)); // draft
                    map.put("userId",cursor.getString(31));
                    // These two indexes sit in their own try, so a table without them still yields
                    // the map, just without these keys. draftsreportstable has no submittedlate
                    // column, so calctimetaken is its last, index 39.
                    try {
                        map.put("metadata", cursor.getString(34));
                        map.put("calctimetaken", cursor.getString(39));
                    }catch (Exception ex){}
                    reportarray.add(map);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return reportarray;
    }

    /**
     * Same mapping as drafts minus draftid, with rows returned oldest first by timeinms.
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflinereports(){
        ArrayList<HashMap<String, String>> reportarray = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase mydb = this.getWritableDatabase();
        String currentOrgCnx=getcurrentuserIdOther(mydb);
        if(currentOrgCnx==null || currentOrgCnx.isEmpty())
            return  reportarray;

        String query="SELECT * FROM reportstable WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
        try{
            Cursor cursor=mydb.rawQuery(query,new String[]{currentOrgCnx});
            if(cursor.moveToFirst()){

                do{
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid",cursor.getString(19));
                    map.put("reporttypeid",cursor.getString(2));
                    map.put("locationcode",cursor.getString(5));
                    map.put("customdata",cursor.getString(20));
                    map.put("time",cursor.getString(21));
                    map.put("reportlat",cursor.getString(22));
                    map.put("reportlng",cursor.getString(23));
                    map.put("lac",cursor.getString(24));
                    map.put("cid",cursor.getString(25));
                    map.put("mcc",cursor.getString(26));
                    map.put("mnc",cursor.getString(27));
                    map.put("txnid",cursor.getString(28));
                    map.put("scheduleId",cursor.getString(1));
                    map.put("slotId",cursor.getString(3));
                    map.put("departmentId",cursor.getString(29));
                    map.put("starttime",cursor.getString(30));
                    map.put("scheduledOn", cursor.getString(35));
                    map.put("siteId",cursor.getString(9)); // report
                    map.put("userId",cursor.getString(31));
                    try {
                        map.put("metadata", cursor.getString(34));
                        map.put("calctimetaken", cursor.getString(40));
                    }catch (Exception ex){}
                    reportarray.add(map);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return reportarray;
    }

    /**
     * Stores a report made without a connection as an offline row in reportstable. msg keys are
     * read exactly as named here, e.g. departmentid is lower case while userId and siteId are
     * mixed case.
     */
    public synchronized void insertOfflinereport(HashMap<String,String> msg,String checkbooleanfromactivity){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertQuery = "INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,uid,customdata,time,reportlat,reportlng,lac,cid,mcc,mnc,txnid,departmentId,starttime,userId,temptime,timeinms,metadata,scheduledonsync,scheduledonRev,calctimetaken) VALUES" +
                " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteStatement statement = db.compileStatement(insertQuery);
        // bindString throws on a null value, so a missing scheduleid, reporttypeid, siteId, uid or
        // other bound key aborts this row before execute. The exception is caught, nothing is
        // inserted, and Global.insertReportId may already have run.
        try {
            // The id starts empty. updateReportIdnew later writes the server id and flips status
            // to online, finding the row by uid.
            statement.bindString(1,"");
            statement.bindString(2,msg.get("scheduleid"));
            statement.bindString(3,msg.get("reporttypeid"));

            if(msg.get("slotid")!= null){
                statement.bindString(4,msg.get("slotid"));
            }else {
                statement.bindString(4,"");
            }
            if(msg.get("locationid")!= null){
                statement.bindString(5,msg.get("locationid"));
            }else {
                statement.bindString(5,"");
            }
            // This is left unbound when null or empty, so the column is stored as NULL. The same
            // holds for txnid and for columns 12 to 18, which are never bound.
            if(msg.get("locationcode")!= null){
                if(!msg.get("locationcode").isEmpty()){
                    statement.bindString(6,msg.get("locationcode"));
                }
            }
            statement.bindString(7, Global.convertTimeFormat(msg.get("time"),Global.svtimeFormat2,Global.mobtimeFormat5));


            JSONObject objectforsubmitobject = new JSONObject();
            JSONObject objectofuser = new JSONObject();
            objectofuser.put("firstname", msg.get("username"));
            objectofuser.put("lastname","");
            objectofuser.put("_id", msg.get("userId"));

            // The same "time" is kept three ways: converted in submitteddate, in svtimeFormat1
            // inside the report object, and raw in the time column.
            String timeformatsv = Global.convertTimeFormat(msg.get("time"),Global.svtimeFormat2,Global.svtimeFormat1);

            objectforsubmitobject.put("userId",objectofuser);
            objectforsubmitobject.put("time",timeformatsv);

            // Column 8 gets a small object holding the user and time in the server's shape, so
            // readers that parse cursor index 7 as JSON also work for offline rows.
            statement.bindString(8, ""+objectforsubmitobject);
            statement.bindString(9, Global.convertTimeFormat(msg.get("scheduledOn"),Global.svtimeFormat2,Global.mobtimeFormat5));

            statement.bindString(10,msg.get("siteId"));
            // The formatted id must be built exactly as in insertServerreports so that ids
            // registered here and ids saved from the server compare equal. Example: scheduleid
            // "s1", slotid "t2" and no location give "s1t2Nolocation"; no slot and locationid "L9"
            // give "s1L9".
            if(msg.get("slotid")!= null && !msg.get("slotid").isEmpty()) {
                if(msg.get("locationid") != null && !msg.get("locationid").isEmpty()){
                    statement.bindString(11,msg.get("scheduleid")+msg.get("slotid")+msg.get("locationid") );
                    // Only the exact string "false" registers the id with Global. Any other value
                    // stores the row without registering it.
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+msg.get("slotid")+msg.get("locationid"));
                    }
                }else{

                    statement.bindString(11,msg.get("scheduleid")+msg.get("slotid")+"Nolocation");
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+msg.get("slotid")+"Nolocation");
                    }
                }
            }else {
                // Only null counts as missing here, so without a slot an empty locationid yields
                // the bare scheduleid, not "Nolocation".
                if(msg.get("locationid") != null){
                    statement.bindString(11,msg.get("scheduleid")+msg.get("locationid"));
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+msg.get("locationid"));
                    }

                }else{
                    statement.bindString(11,msg.get("scheduleid")+"Nolocation");
                    if(checkbooleanfromactivity.equals("false")){
                        Global.insertReportId(msg.get("scheduleid")+"Nolocation");
                    }

                }
            }
            // checklistofflinedata and getOfflinereports select on this offline status.
            statement.bindString(19,"offline");
            statement.bindString(20,msg.get("uid"));
            statement.bindString(21,msg.get("customdata"));
            statement.bindString(22,msg.get("time"));
            statement.bindString(23,msg.get("reportlat"));
            statement.bindString(24,msg.get("reportlng"));
            statement.bindString(25,msg.get("lac"));
            statement.bindString(26,msg.get("cid"));
            statement.bindString(27,msg.get("mcc"));
            statement.bindString(28,msg.get("mnc"));
            if(msg.get("txnid")!= null) {
                if (!(msg.get("txnid")).isEmpty()) {
                    statement.bindString(29, msg.get("txnid"));
                }
            }
            statement.bindString(30,msg.get("departmentid"));
            statement.bindString(31,msg.get("starttime"));
            statement.bindString(32, msg.get("userId"));
            statement.bindString(33, msg.get("temptime"));
            statement.bindString(34, msg.get("timeinms"));
            statement.bindString(35, msg.get("metadata"));
            statement.bindString(36, msg.get("scheduledOn"));
            // scheduledOn is stored raw in scheduledonsync and converted in scheduledonRev,
            // matching what insertServerreports writes to scheduledonRev.
            statement.bindString(37, Global.convertTimeFormat(msg.get("scheduledOn"), Global.svtimeFormat2, Global.mobtimeFormat78));
            statement.bindString(38, msg.get("calctimetaken"));
            statement.execute();
            statement.clearBindings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a caught exception, so whatever executed before the failure is
        // committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Marks the row as synced. A null uid or id is written as the text "null" by String.valueOf.
     */
    public void updateReportIdnew(String uid,String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String update="UPDATE reportstable SET status='online' ,id=? where uid=?";
        try{
            db.execSQL(update,new Object[]{String.valueOf(id),String.valueOf(uid)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void insertServerreports(JSONArray response) {
        JSONObject jsonObj;
        // Ids are cleared before the batch and saved only after the whole loop. If any row throws,
        // saveReportIds is skipped and the id set stays empty, while the rows inserted so far are
        // committed.
        Global.deleteReportIds();

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertQuery = "INSERT INTO reportstable (id,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime,status,departmentId,scheduledonRev,reviewmandatory,weekOfMonth,submittedlate) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertQuery);
        // This is a set, so several reports for the same schedule, slot and location save one id.
        Set<String> set = new HashSet<String>();
        try {
            for (int i = 0; i < response.length(); i++) {
                jsonObj =response.optJSONObject(i);

                statement.bindString(1,jsonObj.optString("_id"));
                statement.bindString(2,jsonObj.optString("scheduleId"));
                statement.bindString(3,jsonObj.optString("reportTypeId"));
                statement.bindString(4,jsonObj.optString("slotId"));
                if(jsonObj.optJSONObject("locationId") != null){
                    statement.bindString(5,jsonObj.optJSONObject("locationId").optString("_id"));
                }else{
                    // A missing location is stored as the text "null". A lookup that passes a null
                    // locationId gets the same text from String.valueOf, so it matches these rows.
                    statement.bindString(5,"null");
                }
                statement.bindString(6,jsonObj.optString("locationCode"));
                statement.bindString(7,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                // The whole server object is kept as text so the lookups can return it unchanged.
                statement.bindString(8,""+jsonObj);
                statement.bindString(9,Global.convertTimeFormat(jsonObj.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5));
                // siteid comes from Global, not from the report JSON.
                statement.bindString(10, Global.getSiteIdnew());
                if(jsonObj.optString("slotId")!= null && !jsonObj.optString("slotId").isEmpty()) {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+jsonObj.optJSONObject("locationId").optString("_id") );
                        set.add(jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+jsonObj.optJSONObject("locationId").optString("_id"));
                    }else{

                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+"Nolocation");
                        set.add(jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+"Nolocation");
                    }
                }else {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optJSONObject("locationId").optString("_id"));
                        set.add(jsonObj.optString("scheduleId")+jsonObj.optJSONObject("locationId").optString("_id"));
                    }else{
                        statement.bindString(11,jsonObj.optString("scheduleId")+"Nolocation");
                        set.add(jsonObj.optString("scheduleId")+"Nolocation");
                    }
                }
                // commentscount is the number of reviews; three entries give 3. A missing reviews
                // array, an unparsable flagsCount or a missing departmentId object throws and ends
                // the batch at that row.
                statement.bindLong(12,jsonObj.optJSONArray("reviews").length());

                Log.i("commentscountindb",""+jsonObj.optJSONArray("reviews").length());
                statement.bindLong(13, Integer.parseInt(jsonObj.optString("flagsCount")));
                statement.bindString(14,jsonObj.optString("reviewed"));
                statement.bindString(15,jsonObj.optString("isChecked"));
                statement.bindString(16,jsonObj.optString("reportedByMe"));
                statement.bindString(17,jsonObj.optString("isMonthlyAnyTime"));
                statement.bindString(18, jsonObj.optString("isWeeklyAnyTime"));
                // Server copies are marked online, which is what deleteserversubmittedreportsnew
                // removes, so offline rows survive a refresh.
                statement.bindString(19, "online");
                statement.bindString(20, jsonObj.optJSONObject("departmentId").optString("_id"));
                statement.bindString(21, Global.convertTimeFormat(jsonObj.optString("scheduledOn"), Global.svtimeFormat1, Global.mobtimeFormat78));
                statement.bindString(22, jsonObj.optString("toBeReviewed"));
                statement.bindString(23,jsonObj.optString("weekOfMonth"));
                statement.bindString(24,jsonObj.optString("submittedLate"));
                Log.i("subdetrep "+i,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));

                statement.execute();
                statement.clearBindings();
            }
            // keep the formatted ids of the submitted reports
            Global.saveReportIds(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();

        db.endTransaction();
    }


    public String deleteserversubmittedreportsnew(){

        SQLiteDatabase mydb=this.getWritableDatabase();
        try{
            // Offline rows are kept. Only server copies and rows already synced by
            // updateReportIdnew are removed.
            mydb.execSQL( "DELETE from reportstable where status = 'online'");
        }catch (Exception e){e.printStackTrace();}
        // Returns "yes" even when the delete fails.
        return "yes";
    }

/**
 * There is no status filter, so offline rows match too. Their index 7 holds the small object built
 * in insertOfflinereport.
 */
public synchronized JSONArray getserversubmittedreportsnew(String scheduleid,String reportTypeId,String slotId,String locationId,String scheduledOn,boolean isWeekly){
    List list=new ArrayList();
    JSONArray jsonArr=new JSONArray();
    String queryin="";
    String[] args;
    if(isWeekly){
        queryin="SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
        args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId)};
    }else{
        queryin="SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
        args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(slotId),String.valueOf(locationId),String.valueOf(scheduledOn)};
    }

    SQLiteDatabase mydb = this.getWritableDatabase();
    try{
        Cursor cursor=mydb.rawQuery(queryin,args);
        if(cursor.moveToFirst()){

            JSONObject jsonObj =new JSONObject();
            do{
                jsonObj = new JSONObject(cursor.getString(7));
                jsonArr.put(jsonObj);
            }while (cursor.moveToNext());
        }
        cursor.close();
    }catch (Exception e){
        e.printStackTrace();
    }
    return jsonArr;
}

    /**
     * Matches on date and location without the slot.
     */
    public synchronized JSONArray getserversubmittedreportsAdhocnew(String scheduleid,String reportTypeId,String locationId,String scheduledOn){
        List list=new ArrayList();
        JSONArray jsonArr=new JSONArray();

        String queryin="SELECT * FROM reportstable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
        String[] args=new String[]{String.valueOf(scheduleid),String.valueOf(reportTypeId),String.valueOf(locationId),String.valueOf(scheduledOn)};


        SQLiteDatabase mydb = this.getWritableDatabase();
        try{
            Cursor cursor=mydb.rawQuery(queryin,args);
            if(cursor.moveToFirst()){

                JSONObject jsonObj =new JSONObject();
                do{
                    jsonObj = new JSONObject(cursor.getString(7));
                    jsonArr.put(jsonObj);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArr;
    }

    /**
     * Copies server reports into serverreportssubmittedtable. The server _id goes into uid, no
     * status is written, and the Global id set is left untouched.
     */
    public synchronized void insertserversubmittedreports(JSONArray response) {
        JSONObject jsonObj;

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String insertQuery = "INSERT INTO serverreportssubmittedtable (uid,scheduleid,reporttypeid,slotid,locationid,locationcode,submitteddate,reportobject,scheduledon,siteid,formattedid,commentscount,flagscount,reviewed,ischecked,reportedbyme,ismonthlyanytime,isweeklyanytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertQuery);
        try {
            for (int i = 0; i < response.length(); i++) {
                jsonObj =response.optJSONObject(i);

                statement.bindString(1,jsonObj.optString("_id"));
                statement.bindString(2,jsonObj.optString("scheduleId"));
                statement.bindString(3,jsonObj.optString("reportTypeId"));
                statement.bindString(4,jsonObj.optString("slotId"));
                if(jsonObj.optJSONObject("locationId") != null){
                    statement.bindString(5,jsonObj.optJSONObject("locationId").optString("_id"));
                }else{
                    // A missing location is stored as the text "null", the same as in
                    // reportstable.
                    statement.bindString(5,"null");
                }
                statement.bindString(6,jsonObj.optString("locationCode"));
                statement.bindString(7,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));
                statement.bindString(8,""+jsonObj);
                statement.bindString(9,Global.convertTimeFormat(jsonObj.optString("scheduledOn"),Global.svtimeFormat1,Global.mobtimeFormat5));
                statement.bindString(10, Global.getSiteIdnew());
                if(jsonObj.optString("slotId")!= null && !jsonObj.optString("slotId").isEmpty()) {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+jsonObj.optJSONObject("locationId").optString("_id") );
                    }else{

                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optString("slotId")+"Nolocation");
                    }
                }else {
                    if(jsonObj.optJSONObject("locationId") != null){
                        statement.bindString(11,jsonObj.optString("scheduleId")+jsonObj.optJSONObject("locationId").optString("_id"));
                    }else{
                        statement.bindString(11,jsonObj.optString("scheduleId")+"Nolocation");
                    }
                }
                statement.bindLong(12,jsonObj.optJSONArray("reviews").length());

                statement.bindLong(13, Integer.parseInt(jsonObj.optString("flagsCount")));
                statement.bindString(14,jsonObj.optString("reviewed"));
                statement.bindString(15,jsonObj.optString("isChecked"));
                statement.bindString(16,jsonObj.optString("reportedByMe"));
                statement.bindString(17,jsonObj.optString("isMonthlyAnyTime"));
                statement.bindString(18, jsonObj.optString("isWeeklyAnyTime"));

                Log.i("subdetrep "+i,Global.convertTimeFormat(jsonObj.optString("time"),Global.svtimeFormat1,Global.mobtimeFormat5));

                statement.execute();
                statement.clearBindings();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();

        db.endTransaction();
    }


    public String deleteserversubmittedreports() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from serverreportssubmittedtable";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized JSONArray getserversubmittedreports(String scheduleid, String reportid, String slotid, String locationid, String scheduledon, boolean withscheduledon) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database;
        database = this.getWritableDatabase();
        JSONArray jsonarray = new JSONArray();
        String query = "";
        String[] args;
        if (withscheduledon) {
            query = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=?";
            args = new String[]{String.valueOf(scheduleid), String.valueOf(reportid), String.valueOf(slotid), String.valueOf(locationid)};
        } else {
            query = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND slotid=? AND locationid=? AND scheduledon=?";
            args = new String[]{String.valueOf(scheduleid), String.valueOf(reportid), String.valueOf(slotid), String.valueOf(locationid), String.valueOf(scheduledon)};
        }

        try {
            Cursor cursor = database.rawQuery(query, args);
            JSONObject json;
            if (cursor.moveToFirst()) {

                json = new JSONObject();
                do {

                    json = new JSONObject(cursor.getString(7));

                    jsonarray.put(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonarray;

    }


    public synchronized JSONArray getserversubmittedreportsAdhoc(String scheduleid, String reportid, String locationid, String scheduledon) {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database;
        database = this.getWritableDatabase();
        JSONArray jsonarray = new JSONArray();


        String query = "SELECT * FROM serverreportssubmittedtable where  scheduleid=? AND reporttypeid=? AND locationid=? AND scheduledon=?";
        String[] args = new String[]{String.valueOf(scheduleid), String.valueOf(reportid), String.valueOf(locationid), String.valueOf(scheduledon)};

        try {
            Cursor cursor = database.rawQuery(query, args);
            JSONObject json;
            if (cursor.moveToFirst()) {

                json = new JSONObject();
                do {

                    json = new JSONObject(cursor.getString(7));

                    jsonarray.put(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonarray;

    }


    public synchronized void insertAllSections(JSONArray allmessages) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO sections (id,name,createddate,datems) VALUES (?,?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);

                stmt.bindString(1, (currentmessage.optString("_id")));
                stmt.bindString(2, (currentmessage.optString("name")));
                stmt.bindString(3, getformatted(currentmessage.optString("createdOn")));
                stmt.bindString(4, "" + getSchCreatedDate(currentmessage.optString("createdOn")));

                stmt.execute();
                stmt.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized void insertAllfiles(JSONArray allmessages) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);

                stmt.bindString(1, (currentmessage.optString("_id")));
                stmt.bindString(2, (currentmessage.optString("sectionId")));
                stmt.bindString(3, (currentmessage + ""));

                stmt.bindString(4, (getSchCreatedDate(currentmessage.optString("createdOn")) + ""));
                stmt.bindString(5, (getSchCreatedDate(currentmessage.optJSONObject("currentVersion").optString("uploadedOn")) + ""));
                stmt.execute();
                stmt.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }


    public synchronized void updateFiles(JSONArray allmessages, String id) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO files (id,sectionid,file,createdon,lastupdated) VALUES (?,?,?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);
                if (id.equals(currentmessage.optString("sectionId"))) {
                    stmt.bindString(1, (currentmessage.optString("_id")));
                    stmt.bindString(2, (currentmessage.optString("sectionId")));
                    stmt.bindString(3, (currentmessage + ""));

                    stmt.bindString(4, (getSchCreatedDate(currentmessage.optString("createdOn")) + ""));
                    stmt.bindString(5, (getSchCreatedDate(currentmessage.optJSONObject("currentVersion").optString("uploadedOn")) + ""));
                    stmt.execute();
                    stmt.clearBindings();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized ArrayList<filesmodel> getfiles(String id) {
        String query;
        ArrayList<filesmodel> al = new ArrayList<filesmodel>();
        query = "SELECT * FROM files where sectionid =?";
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    filesmodel model = new filesmodel();

                    JSONObject currentmessage = new JSONObject(cursor.getString(2));
                    model.setFileid(cursor.getString(0));
                    model.setCreateddate(getformatted(currentmessage.optString("createdOn")));
                    model.setFilename(currentmessage.optString("title"));
                    model.setMaindoc(currentmessage.optJSONObject("currentVersion").optString("fileLink"));

                    model.setSuppdocs(currentmessage.optJSONObject("currentVersion").optJSONArray("attachments"));
                    model.setVersionnumber(currentmessage.optJSONObject("currentVersion").optString("version"));
                    model.setLastupdated(getformatted(currentmessage.optJSONObject("currentVersion").optString("uploadedOn")));
                    al.add(model);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return al;
    }

    public synchronized ArrayList<sectionsmodel> getSsections() {
        String query;
        ArrayList<sectionsmodel> al = new ArrayList<sectionsmodel>();
        query = "SELECT sections.*,COUNT(files.sectionid) as filescount FROM sections LEFT JOIN files on files.sectionid=sections.id GROUP BY sections.id";
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    sectionsmodel model = new sectionsmodel();
                    model.setId(cursor.getString(0));
                    model.setSectionname(cursor.getString(1));
                    model.setCreateddate(cursor.getString(2));
                    model.setCount(cursor.getString(4));
                    al.add(model);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return al;
    }

    public String deleteSections() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from sections";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deletefiles() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from files";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized void insertAllSitegroups(JSONArray allmessages) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO sitegroups (id,name,sitelist) VALUES (?,?,?)");


        try {

            for (int i = 0; i < allmessages.length(); i++) {
                JSONObject currentmessage = allmessages.optJSONObject(i);

                stmt.bindString(1, (currentmessage.optString("_id")));
                stmt.bindString(2, (currentmessage.optString("name")));
                stmt.bindString(3, (currentmessage.optJSONArray("sites") + ""));


                stmt.execute();
                stmt.clearBindings();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized ArrayList<HashMap<String, String>> getSiteGroupsfilter(String filter) {

        ArrayList<HashMap<String, String>> sitegroups = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // filter is a caller-supplied WHERE clause
        String query = "SELECT * FROM sitegroups where " + filter;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> sites = new HashMap<>();

                    sites.put("id", cursor.getString(0));
                    sites.put("name", cursor.getString(1));
                    sites.put("issitegroup", "true");
                    sites.put("sitelist", cursor.getString(2));

                    sitegroups.add(sites);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sitegroups;

    }

    public synchronized ArrayList<HashMap<String, String>> getSiteGroups() {

        ArrayList<HashMap<String, String>> sitegroups = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM sitegroups order by name COLLATE NOCASE ASC";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> sites = new HashMap<>();

                    sites.put("id", cursor.getString(0));
                    sites.put("name", cursor.getString(1));
                    sites.put("issitegroup", "true");
                    sites.put("sitelist", cursor.getString(2));

                    sitegroups.add(sites);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sitegroups;

    }

    public String deleteSiteGroups() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from sitegroups";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deleteWordOptions() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "DELETE from wordOptions";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized void insertAllWordOptions(JSONObject worldOptions) {


        SQLiteDatabase db = this.getWritableDatabase();

        long startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO wordOptions (key,value,lang) VALUES (?,?,?)");

        String key;
        Iterator<String> iterator = worldOptions.keys();

        try {
            for (; iterator.hasNext(); ) {
                key = iterator.next();
                String value = worldOptions.optString(key);
                stmt.bindString(1, (key));
                stmt.bindString(2, (value));
                stmt.bindString(3, ("en"));

                stmt.execute();
                stmt.clearBindings();

            }


        } catch (Exception e) {
            e.printStackTrace();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public synchronized String getWordOption(String key, String lang) {

        String returnword = "";


        String query;

        query = "SELECT * FROM wordOptions WHERE key =? and lang=?";
        SQLiteDatabase db;

        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key), String.valueOf(lang)});
            if (cursor.moveToFirst()) {
                do {
                    returnword = cursor.getString(1);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnword;

    }


    public synchronized void insertMessageNotify(HashMap<String, String> values) {

        SQLiteDatabase database;

        database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("messageid", (values.get("messageid")));
        contentValues.put("msg", (values.get("msg")));
        try {


            database.insert("messageNotify", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public String deleteMessaageNotify(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String deletelargemedia = "DELETE from messageNotify WHERE messageid=?";
            db.execSQL(deletelargemedia, new Object[]{String.valueOf(messageid)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deleteLargeMedia() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String deletelargemedia = "DELETE from largemedia";
            db.execSQL(deletelargemedia);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public synchronized ArrayList<HashMap<String, String>> getMessageNotifyById(String messageid) {

        ArrayList<HashMap<String, String>> answersList = new ArrayList<>();

        String query;

        query = "SELECT * FROM messageNotify WHERE messageid =?";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("msg", cursor.getString(1));

                    answersList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersList;

    }


    public synchronized ArrayList<HashMap<String, String>> getCommentUserById(String messageid, String userid) {

        ArrayList<HashMap<String, String>> commentsList = new ArrayList<>();

        String query;

        query = "SELECT response_id,siteId,userid,commenttime,response FROM responses where messageid =? and userid=? and TYPE='comments' ORDER BY commenttime ASC";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid), String.valueOf(userid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("responseid", cursor.getString(0));
                    mapdata.put("siteId", cursor.getString(1));
                    mapdata.put("userId", cursor.getString(2));
                    mapdata.put("commenttime", cursor.getString(3));
                    mapdata.put("response", cursor.getString(4));
                    commentsList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commentsList;

    }

    public synchronized ArrayList<HashMap<String, String>> getAnswersList(String messageid) {

        ArrayList<HashMap<String, String>> answersList = new ArrayList<>();

        String query;

        query = "SELECT response_id,siteId,userid,commenttime,response,time FROM responses where messageid =? and TYPE='answer' ORDER BY siteId ASC";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("responseid", cursor.getString(0));
                    mapdata.put("siteId", cursor.getString(1));
                    mapdata.put("userId", cursor.getString(2));
                    mapdata.put("commenttime", cursor.getString(3));
                    mapdata.put("response", cursor.getString(4));
                    mapdata.put("time", cursor.getString(5));
                    answersList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersList;

    }

    public synchronized ArrayList<HashMap<String, String>> getMessageDetails(String messageid) {

        ArrayList<HashMap<String, String>> answersList = new ArrayList<>();

        String query;

        query = "SELECT type,answertype,question,qvalues,sites,label,archived FROM messages where message_id =?";

        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> mapdata = new HashMap<>();

                    mapdata.put("type", cursor.getString(0));
                    mapdata.put("answertype", cursor.getString(1));
                    mapdata.put("question", cursor.getString(2));
                    mapdata.put("qvalues", cursor.getString(3));
                    mapdata.put("sites", cursor.getString(4));
                    mapdata.put("label", cursor.getString(5));
                    mapdata.put("archived", cursor.getString(6));
                    answersList.add(mapdata);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersList;

    }

    public synchronized void insertAllresponses(JSONArray messages) {

        SQLiteDatabase db;
        db = this.getWritableDatabase();

        long stopmillis, startmillis;
        startmillis = System.currentTimeMillis() % 1000;


        db.beginTransaction();
        Log.i("stopmillis", startmillis + "start");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO responses (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject currentmessage = messages.optJSONObject(i);
                JSONArray responses = currentmessage.optJSONArray("responses");
                if (responses != null && responses.length() > 0) {
                    for (int k = 0; k < responses.length(); k++) {

                        JSONObject currentresponse = responses.getJSONObject(k);

                        stmt.bindString(1, (currentresponse.optString("messageId")));
                        stmt.bindString(2, (currentresponse.optString("_id")));
                        stmt.bindString(3, currentresponse.optJSONObject("response") + "");

                        stmt.bindString(4, (currentresponse.optString("userId")));
                        stmt.bindString(5, (currentresponse.optString("siteId")));
                        stmt.bindString(6, (currentresponse.optString("type")));
                        stmt.bindString(7, (Global.convertTimeFormat(currentresponse.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5)));
                        stmt.bindString(8, ("online"));
                        stmt.bindString(9, (Global.convertTimeFormat(currentresponse.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2)));
                        stmt.bindString(10, "" + getSchCreatedDate(currentresponse.optString("time")));
                        stmt.bindString(11, ("false"));

                        stmt.execute();
                        stmt.clearBindings();

                    }
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }

        stopmillis = System.currentTimeMillis() % 1000;

        Log.i("stopmillis", stopmillis + "");
        db.endTransaction();

    }

    /*
     * Row readers use fixed getString indices that follow the responses table's column order: 1
     * messageid, 2 response_id, 3 response, 4 userid, 6 TYPE, 7 time, 8 status, 9 commentTime, 10
     * actualtime, 11 uid, 12 offlineUri, 18 isDeleted. Reordering the table's columns shifts every one
     * of them.
     */

    synchronized public void insertAllResponsesSingleMessage(JSONArray response) {
        SQLiteDatabase db = getWritableDatabase();
        long start = System.currentTimeMillis() % 1000;
        // All rows go in one transaction. setTransactionSuccessful is reached only if every row
        // inserts, so any exception, including a null entry in the array, rolls the whole batch
        // back when endTransaction runs.
        db.beginTransaction();
        android.util.Log.i("stopmillis", start + "start");
        SQLiteStatement statement = db.compileStatement("INSERT INTO responses (messageid,response_id,response,userid,siteId,TYPE,time,status,commentTime,actualtime,responseLog,isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject responseObj = response.optJSONObject(i);
                statement.bindString(1, responseObj.optString("messageId"));
                statement.bindString(2, responseObj.optString("_id"));
                // A missing or non-object "response" is stored as the text "null" through the
                // string concatenation.
                statement.bindString(3, (responseObj.optJSONObject("response") + ""));
                statement.bindString(4, responseObj.optString("userId"));
                statement.bindString(5, responseObj.optString("siteId"));
                statement.bindString(6, responseObj.optString("type"));
                // The same server time is stored three ways: column 7 in one mobile format, column
                // 9 in another, and column 10 as getSchCreatedDate's value.
                statement.bindString(7, Global.convertTimeFormat(responseObj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat5));
                // Server rows start as online with responseLog false, so getofflineresponses skips
                // them and getsingleuserresponse can still find them.
                statement.bindString(8, "online");
                statement.bindString(9, Global.convertTimeFormat(responseObj.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                statement.bindString(10, String.valueOf(getSchCreatedDate(responseObj.optString("time"))));
                statement.bindString(11, ("false"));
                statement.bindString(12, responseObj.optString("isDeleted"));
                statement.execute();
                // Clearing the bindings keeps one row's values from carrying over into the next
                // row.
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long stop = System.currentTimeMillis() % 1000;
        android.util.Log.i("stopmillis", "" + stop);
        // endTransaction must run even after an exception, otherwise the database stays locked in
        // an open transaction.
        db.endTransaction();
    }

    synchronized public void insertresponses(HashMap<String, String> queryValues) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageid", queryValues.get("messageid"));
        contentValues.put("response_id", queryValues.get("response_id"));
        contentValues.put("response", queryValues.get("response"));
        contentValues.put("userid", queryValues.get("userid"));
        contentValues.put("siteId", queryValues.get("siteId"));
        contentValues.put("TYPE", queryValues.get("TYPE"));
        contentValues.put("time", queryValues.get("time"));
        contentValues.put("status", queryValues.get("status"));
        contentValues.put("commentTime", queryValues.get("commentTime"));
        contentValues.put("actualtime", queryValues.get("actualtime"));
        contentValues.put("uid", queryValues.get("uid"));
        contentValues.put("offlineUri", queryValues.get("offlineUri"));
        contentValues.put("responseLog", queryValues.get("responseLog"));
        contentValues.put("synctime", queryValues.get("synctime"));
        // isDeleted is always written as "false", whatever the map holds. Keys missing from the
        // map are stored as NULL.
        contentValues.put("isDeleted", "false");
        try {
            db.insert("responses", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String updateCurrentUserOfflineResponse(String messageid, String userID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Once responseLog is 'true', getsingleuserresponse no longer returns these answer rows.
        String selectQuery = "update responses SET responseLog='true' WHERE messageid=? AND userid=? AND TYPE= 'answer'";
        try {
            db.execSQL(selectQuery, new Object[]{messageid, userID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "yes" even when the statement fails or matches no row. The other update and
        // delete methods do the same.
        return "yes";
    }

    public String updateResponse(String uid, String ResponseId, String Response, String SvCreateTime, String mobCreatetime, String mobActualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the local uid. Setting status to online takes the row out of
        // getofflineresponses.
        String selectQuery = "update responses SET response_id=?,response=?,time=?,commentTime=?,actualtime=?,status='online' WHERE uid=? AND TYPE= 'answer'";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId, Response, SvCreateTime, mobCreatetime, mobActualtime, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updateLog(String uid, String ResponseId, String Response, String SvCreateTime, String mobCreatetime, String mobActualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "update responses SET response_id=?,time=?,commentTime=?,actualtime=?,status='online' WHERE uid=? AND TYPE= 'logs'";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId, SvCreateTime, mobCreatetime, mobActualtime, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatechat(String uid, String ResponseId, String Response, String SvCreateTime, String mobCreatetime, String mobActualtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only comments and feedback rows match. Answer and logs rows have their own update
        // methods.
        String selectQuery = "update responses SET response_id=?,response=?,time=?,commentTime=?,actualtime=?,status='online' WHERE uid=? AND TYPE IN ('comments','feedback')";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId, Response, SvCreateTime, mobCreatetime, mobActualtime, uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteFrmNotify(String ResponseId, String Response) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The stored response becomes {"values": Response}.
        JSONObject json = new JSONObject();
        String isDeleted = "true";
        String Deletesync = "true";
        try {
            json.put("values", Response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rows match only while TYPE is still 'comments', and TYPE becomes 'delete', so a repeated
        // call changes nothing. deleteSync 'true' keeps the row out of getofflinedeleteresponses.
        String selectQuery = "update responses SET response=?,isDeleted=?,deleteSync=?,TYPE='delete',status='online' WHERE response_id=? AND TYPE= 'comments'";
        try {
            db.execSQL(selectQuery, new Object[]{json.toString(), isDeleted, Deletesync, ResponseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteresponse(String ResponseId, String Response) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Here the stored response wraps ResponseId, and the Response argument is written to
        // deletedTime.
        JSONObject json = new JSONObject();
        String isDeleted = "true";
        String Deletesync = "false";
        try {
            json.put("values", ResponseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // deleteSync 'false' queues the row for getofflinedeleteresponses until updatedeleteSync
        // marks it.
        String selectQuery = "update responses SET response=?,isDeleted=?,deletedTime=?,deleteSync=?,TYPE='delete',status='online' WHERE response_id=? AND TYPE IN('comments','feedback')";
        try {
            db.execSQL(selectQuery, new Object[]{json.toString(), isDeleted, Response, Deletesync, ResponseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String updatedeleteSync(String ResponseId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows already turned into TYPE 'delete' are affected.
        String selectQuery = "update responses SET deleteSync='true' WHERE response_id=? AND TYPE= 'delete'";
        try {
            db.execSQL(selectQuery, new Object[]{ResponseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    synchronized public String getresponseid(String uid) {
        String responseId = "";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses WHERE uid=?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{uid});
            if (cursor.moveToFirst()) {
                // When several rows share the uid, the last row read wins. Returns "" when none
                // match or on error.
                do {
                    responseId = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    synchronized public JSONObject getsingleuserresponse(String messageid, String userid) {
        JSONObject resultArray = new JSONObject();
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses WHERE userid=? AND messageid=? AND TYPE='answer' AND responseLog='false'";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{userid, messageid});
            if (cursor.moveToFirst()) {
                // The last matching row's JSON is kept. Invalid JSON stops the loop, and the
                // object parsed before that, or an empty one, is returned.
                do {
                    String response = cursor.getString(3);
                    resultArray = new JSONObject(response);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public String getSystemLog(String messageid) {
        String values = "";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses  WHERE messageid=? AND TYPE IN ('systemlogs')  ORDER BY actualtime";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{messageid});
            // Only the first row in actualtime order is read. Returns "" when there is no row or
            // no "values" key.
            if (cursor.moveToFirst()) {
                String response = cursor.getString(3);
                JSONObject response_obj = new JSONObject(response);
                values = response_obj.optString("values");
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    synchronized public ArrayList<responsemodel> getresponsesnew(String messageid, String createdDate) {
        ArrayList<responsemodel> resultArray = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // The header entry is always first, even when no rows match or the query fails. It carries
        // createdDate as its time.
        responsemodel header = new responsemodel();
        header.setType("header");
        header.setTime(createdDate);
        header.setIsDeleted("false");
        resultArray.add(header);
        try {
            String selectQuery = "SELECT * FROM responses  WHERE messageid=? AND TYPE IN ('comments','logs','delete','feedback')  ORDER BY actualtime";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{messageid});
            if (cursor.moveToFirst()) {
                do {
                    responsemodel model = new responsemodel();
                    model.setMessageid(cursor.getString(1));
                    model.setResponse(cursor.getString(3));
                    model.setUserid(cursor.getString(4));
                    model.setType(cursor.getString(6));
                    model.setTime(cursor.getString(7));
                    model.setStatus(cursor.getString(8));
                    model.setCommenttime(cursor.getString(9));
                    model.setActualtime(cursor.getString(10));
                    model.setUid(cursor.getString(11));
                    model.setResponseId(cursor.getString(2));
                    model.setIsDeleted(cursor.getString(18));
                    // Only a stored offlineUri is parsed. Otherwise the model keeps its default.
                    if (cursor.getString(12) != null)
                        model.setOfflineUri(Uri.parse(cursor.getString(12)));
                    resultArray.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public ArrayList<JSONObject> getofflineresponses() {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<JSONObject> resultArray = new ArrayList<>();
        try {
            // These are answer rows not yet confirmed by the server. updateResponse sets them
            // online.
            Cursor c = database.rawQuery("SELECT * FROM responses WHERE status='offline' And TYPE = 'answer'", null);
            if (c.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId", c.getString(1));
                    object.put("type", c.getString(6));
                    object.put("time", c.getString(14));
                    // Invalid response JSON stops the loop, and only the rows built before it are
                    // returned.
                    object.put("response", new JSONObject(c.getString(3)));
                    object.put("uid", c.getString(11));
                    resultArray.add(object);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public ArrayList<JSONObject> getofflinedeleteresponses() {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<JSONObject> resultArray = new ArrayList<>();
        try {
            // Pending deletions. updatedeleteSync removes each one from this list.
            Cursor c = database.rawQuery("SELECT * FROM responses WHERE TYPE='delete' AND deleteSync= 'false'", null);
            if (c.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("messageId", c.getString(1));
                    object.put("type", c.getString(6));
                    object.put("time", c.getString(17));
                    object.put("response", new JSONObject(c.getString(3)));
                    resultArray.add(object);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public ArrayList<responsemodel> getresponses(String messageid) {
        ArrayList<responsemodel> resultArray = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses  WHERE messageid=? ORDER BY actualtime";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{messageid});
            if (cursor.moveToFirst()) {
                do {
                    responsemodel model = new responsemodel();

                    model.setMessageid(cursor.getString(1));
                    model.setResponse(cursor.getString(3));
                    model.setUserid(cursor.getString(4));
                    model.setType(cursor.getString(6));
                    model.setTime(cursor.getString(7));
                    model.setStatus(cursor.getString(8));
                    model.setCommenttime(cursor.getString(9));
                    model.setActualtime(cursor.getString(10));
                    if (cursor.getString(12) != null)
                        model.setOfflineUri(Uri.parse(cursor.getString(12)));
                    resultArray.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    synchronized public String getlastresponseid() {
        String LastResponseid = "";
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM responses WHERE status='online'ORDER BY actualtime", null);
            // moveToLast followed by moveToNext reads exactly one row, the latest by actualtime,
            // so the loop body runs once.
            if (cursor.moveToLast()) {
                do {
                    LastResponseid = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return LastResponseid;
    }

    /**
     * Returns 1 if any row has this response_id, and 0 if none does or the query fails.
     */
    synchronized public int checkResponseinDB(String msgId) {
        int hasTask = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT * FROM responses WHERE response_id=?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{msgId});
            if (cursor.moveToFirst()) {

                hasTask = 1;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasTask;
    }

    synchronized public String checkuidinDB(String responseId) {
        String uid = "";
        // The argument is compared with the uid column. The first match's column 13 is returned,
        // or "" if there is no match.
        String selectQuery = "SELECT * FROM responses WHERE uid=?";
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{responseId});
            if (c.moveToFirst()) {

                uid = c.getString(13);
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    public String deleteUidresponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from responses WHERE uid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteExistingResponse(String messageID, String UserID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from responses WHERE messageid=? AND userid=? AND TYPE='answer'";
        try {
            db.execSQL(deleteQuery, new Object[]{messageID, UserID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteAllresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Offline rows are kept, so unsent local responses survive this clear.
            String deleteQuery = "DELETE from responses WHERE status='online'";
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteResponse(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE from responses WHERE uid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteResponsesByMessageId(String messageid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Offline rows for the message are kept, as in deleteAllresponses.
        String deleteQuery = "DELETE from responses WHERE status='online' AND messageid=?";
        try {
            db.execSQL(deleteQuery, new Object[]{messageid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteresponses() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row, including offline ones still waiting to be sent.
            String deleteQuery = "DELETE from responses";
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    synchronized public void insertAllMessageUsers(JSONArray array) {
        android.util.Log.i("messageUsers", "insertAllMessageUsers");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // One transaction for the whole array. A missing delivered, read or answered object on any
        // user throws and rolls back every row.
        SQLiteStatement statement = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");

        try {

            for (int i = 0; i < array.length(); i++) {

                JSONObject messageobj = array.optJSONObject(i);
                JSONArray userarray = messageobj.optJSONArray("users");

                if (userarray != null) {

                    if (userarray.length() > 0) {
                        for (int j = 0; j < userarray.length(); j++) {
                            JSONObject indexObj = userarray.getJSONObject(j);
                            // id is always bound as an empty string here.
                            statement.bindString(1, "");
                            statement.bindString(2, messageobj.optString("_id"));
                            statement.bindString(3, indexObj.optString("_id"));
                            // matches needs the whole status to be exactly "true".
                            if (indexObj.optJSONObject("delivered").optString("status").matches("true")) {

                                statement.bindString(6, indexObj.optJSONObject("delivered").optString("status"));
                                statement.bindString(7, indexObj.optJSONObject("delivered").optString("time"));
                            } else {

                                statement.bindString(6, indexObj.optJSONObject("delivered").optString("status"));
                            }
                            if (indexObj.optJSONObject("read").optString("status").matches("true")) {

                                statement.bindString(5, indexObj.optJSONObject("read").optString("status"));
                                // The time column is overwritten by each true status in turn:
                                // delivered, then read, then answered. When none is true it stays
                                // unbound, and clearBindings leaves it NULL.
                                statement.bindString(7, indexObj.optJSONObject("read").optString("time"));
                            } else {

                                statement.bindString(5, indexObj.optJSONObject("read").optString("status"));
                            }
                            if (indexObj.optJSONObject("answered").optString("status").matches("true")) {

                                statement.bindString(4, indexObj.optJSONObject("answered").optString("status"));
                                // The answered branch writes read.time again, so the stored time
                                // comes from read.
                                statement.bindString(7, indexObj.optJSONObject("read").optString("time"));
                            } else {

                                statement.bindString(4, indexObj.optJSONObject("answered").optString("status"));
                            }
                            statement.execute();
                            statement.clearBindings();
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long stop = System.currentTimeMillis();
        android.util.Log.e("msg users stop time", "" + (double) stop % 1000);
        db.endTransaction();
    }

    synchronized public void insertMessageUsersSingleMessageOffline(JSONArray array, String msgid) {
        android.util.Log.i("messageUsers", "insertMessageUsersSingleMessageOffline");
        SQLiteDatabase db = getWritableDatabase();
        android.util.Log.e("msgusers offline sttime", "" + (System.currentTimeMillis() % 1000));
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT INTO messagesUsers (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
        try {

            android.util.Log.e("usrrs ", "" + array.length());

            for (int j = 0; j < array.length(); j++) {
                // A null element throws here and rolls back the batch.
                String id = array.opt(j).toString();
                // msgid is bound to the id column, and messageid is left empty.
                statement.bindString(1, msgid);
                statement.bindString(2, "");
                statement.bindString(3, id);
                // Offline recipients start with every flag "false" and an empty time.
                statement.bindString(4, "false");
                statement.bindString(5, "false");
                statement.bindString(6, "false");
                statement.bindString(7, "");
                statement.execute();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.util.Log.e("msgofflinestop time", "" + (System.currentTimeMillis() % 1000));
        db.endTransaction();
    }


    //insert messageusers data offline from msgs alone
    public synchronized void insertMessageUsersSingleMessage(JSONArray mu_array,String msgid) {
        // Logs only the milliseconds within the current second, so start and stop values are not
        // directly comparable across seconds.
        Log.i("messageUsers","insertMessageUsersSingleMessage");
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("msgusers offline sttime",""+System.currentTimeMillis() % 1000);
        db.beginTransaction();
        // All rows go through one transaction and one compiled statement, so a failure on any
        // element rolls back the whole batch, because setTransactionSuccessful is never reached.
        SQLiteStatement stmt = db.compileStatement("INSERT INTO messagesUsers"
                + " (id,messageid,userid,answered,read,delivered,time) VALUES (?,?,?,?,?,?,?)");
        try {

            for(int i=0;i<mu_array.length();i++) {
                JSONObject todo = mu_array.optJSONObject(i);
                stmt.bindString(3, todo.optString("_id"));
                stmt.bindString(1, "");
                stmt.bindString(2, msgid);

                // Statuses are compared as text; only the exact string "true" takes these
                // branches. A missing "answered", "delivered" or "read" object throws
                // NullPointerException, which rolls back the batch.
                if(todo.optJSONObject("answered").optString("status").matches("true")){
                    stmt.bindString(4, todo.optJSONObject("answered").optString("status"));
                    stmt.bindString(7, todo.optJSONObject("read").optString("time"));
                }else{
                    stmt.bindString(4, todo.optJSONObject("answered").optString("status"));
                }
                if(todo.optJSONObject("delivered").optString("status").matches("true")){
                    stmt.bindString(6, todo.optJSONObject("delivered").optString("status"));
                    stmt.bindString(7, todo.optJSONObject("delivered").optString("time"));
                }else{
                    stmt.bindString(6, todo.optJSONObject("delivered").optString("status"));
                }
                // The binds to index 7 run in order, so the last match wins: a true read status
                // overrides the delivered time, which overrides the time bound in the answered
                // branch.
                if(todo.optJSONObject("read").optString("status").matches("true")){
                    stmt.bindString(5, todo.optJSONObject("read").optString("status"));
                    stmt.bindString(7, todo.optJSONObject("read").optString("time"));
                }else{
                    stmt.bindString(5, todo.optJSONObject("read").optString("status"));
                }
                stmt.execute();
                // Clearing bindings means index 7 (time) stays NULL for the next row unless one of
                // the status checks below binds it.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Log.e("msgofflinestop time",""+System.currentTimeMillis() % 1000);
        // endTransaction is outside the try so it runs after a caught failure too; without
        // setTransactionSuccessful it rolls back.
        db.endTransaction();
    }
    public synchronized void insertMessageUsers(HashMap<String,String> muDetail) {
        Log.i("messageUsers","insertMessageUsers");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", muDetail.get("id"));
        values.put("messageid", muDetail.get("messageid"));
        values.put("userid", muDetail.get("userid"));
        values.put("answered",muDetail.get("answered"));
        values.put("read",muDetail.get("read"));
        values.put("delivered",muDetail.get("delivered"));
        values.put("time",muDetail.get("time"));

        try{
            db.insert("messagesUsers", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String updateUsersStats(String msgid,String userid,String answerd,String read,String delivered){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messagesUsers SET answered=?,read=?,delivered=? WHERE messageid=? AND userid=?";
        try{
            db.execSQL(updateQuery, new Object[]{answerd, read, delivered, msgid, userid});
        }catch (Exception e){
            e.printStackTrace();
        }
        // Always returns "yes". Errors are only printed, so callers cannot tell whether the update
        // ran.
        return "yes";
    }


    public String updateDelivered(String msgid,String userid,String delivered,String sync,String time){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM messagesUsers where messageid =? AND userid=?";
        SQLiteDatabase db_select = this.getWritableDatabase();
        try{
            // This is an upsert by (messageid, userid): an existing row gets its sync, delivered
            // and time updated, otherwise a new row is inserted with answered and read set to
            // "false".
            Cursor c = db_select.rawQuery(selectQuery, new String[]{msgid, userid});
            if(c.moveToFirst()){
                String updateQuery="update messagesUsers SET sync=?,delivered=?,time=? WHERE messageid=? AND userid=?";
                try{
                    db.execSQL(updateQuery, new Object[]{sync, delivered, time, msgid, userid});
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                ContentValues values = new ContentValues();
                values.put("messageid", msgid);
                values.put("userid", userid);
                values.put("answered", "false");
                values.put("read", "false");
                values.put("delivered", "true");
                values.put("time", time);
                values.put("sync", sync);
                try{
                    db_select.insert("messagesUsers", null, values);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String updateMsgSyncStatus(String msgsId,String userId,String sync){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messagesUsers SET sync=? WHERE messageid=? AND userid=?";
        try{
            db.execSQL(updateQuery, new Object[]{sync, msgsId, userId});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateRead(String msgid,String userid,String read,String sync,String time){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM messagesUsers where messageid =? AND userid=?";
        SQLiteDatabase db_select = this.getWritableDatabase();
        try{
            // Same upsert as updateDelivered. A newly inserted row is also marked delivered, since
            // a read message counts as delivered.
            Cursor c = db_select.rawQuery(selectQuery, new String[]{msgid, userid});
            if(c.moveToFirst()){
                String updateQuery="update messagesUsers SET sync=?,read=?,time=? WHERE messageid=? AND userid=?";
                try{
                    db.execSQL(updateQuery, new Object[]{sync, read, time, msgid, userid});
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                ContentValues values = new ContentValues();
                values.put("messageid", msgid);
                values.put("userid", userid);
                values.put("answered", "false");
                values.put("read", "true");
                values.put("delivered", "true");
                values.put("time", time);
                values.put("sync", sync);
                try{
                    db_select.insert("messagesUsers", null, values);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteMsgusers(String msgid,String userid){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery="DELETE from messagesUsers WHERE messageid=? AND userid=?";
        try{
            db.execSQL(deleteQuery, new Object[]{msgid, userid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public synchronized HashMap<String,String> getAnsweredUser(String msgid,String userid) {
        String selectQuery = "SELECT * FROM messagesUsers WHERE messageid =? AND userid =?";
        SQLiteDatabase db = this.getWritableDatabase();
        HashMap<String, String> msguser_map = new HashMap<String,String>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{msgid, userid});
            // When several rows match, each overwrites the map, so only the last row is kept. If
            // none match, the map is empty.
            if(c.moveToFirst()){
                do{
                    // Indices assume the column order id, messageid, userid, answered, read,
                    // delivered, time. Reordering the table breaks every reader in this class.
                    msguser_map.put("messageid",c.getString(1));
                    msguser_map.put("userid",c.getString(2));
                    msguser_map.put("answered",c.getString(3));
                    msguser_map.put("read",c.getString(4));
                    msguser_map.put("delivered",c.getString(5));
                }while(c.moveToNext());
            }
            // If rawQuery or iteration throws, the cursor is not closed here; the exception is
            // only printed.
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return msguser_map;
    }
    public synchronized ArrayList<HashMap<String, String>> getAnswered(String msgid) {
        String selectQuery = "SELECT * FROM messagesUsers WHERE messageid =? AND answered ='true'";
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> msguseranswered = new ArrayList<HashMap<String,String>>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{msgid});
            if(c.moveToFirst()){
                do{
                    HashMap<String, String> msguseranswered_map = new HashMap<String,String>();
                    msguseranswered_map.put("messageid",c.getString(1));
                    msguseranswered_map.put("userid",c.getString(2));
                    msguseranswered_map.put("answered",c.getString(3));
                    msguseranswered_map.put("read",c.getString(4));
                    msguseranswered_map.put("delivered",c.getString(5));
                    msguseranswered_map.put("time",c.getString(6));
                    msguseranswered.add(msguseranswered_map);
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return msguseranswered;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllMessageUsers(String msgid) {
        String selectQuery = "SELECT * FROM messagesUsers where messageid =?";
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> message_list = new ArrayList<HashMap<String,String>>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{msgid});
            if(c.moveToFirst()){
                do{
                    HashMap<String, String> message_map = new HashMap<String,String>();
                    message_map.put("messageid",c.getString(1));
                    message_map.put("userid",c.getString(2));
                    message_map.put("answered",c.getString(3));
                    message_map.put("read",c.getString(4));
                    message_map.put("delivered",c.getString(5));
                    message_map.put("time",c.getString(6));
                    message_list.add(message_map);
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return message_list;
    }

    public String updateMsgIdMsgusers(String msgid,String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the row id column. A row inserted with an empty id matches only an empty uid.
        String updateQuery="update messagesUsers SET messageid=? WHERE id=?";
        try{
            db.execSQL(updateQuery, new Object[]{msgid, uid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized ArrayList<HashMap<String, String>> syncStatusMsgUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> syncstatus_mu_list = new ArrayList<HashMap<String,String>>();
        try{
            // Matches only the text 'true'. The maps carry no userid, so rows are identified only
            // by messageid.
            String selectQuery="SELECT * FROM messagesUsers WHERE sync='true'";
            Cursor c = db.rawQuery(selectQuery, null);
            if(c.moveToFirst()){
                do{
                    HashMap<String, String> statusmu_map = new HashMap<String,String>();
                    statusmu_map.put("messageid",c.getString(1));
                    statusmu_map.put("read",c.getString(4));
                    statusmu_map.put("delivered",c.getString(5));
                    statusmu_map.put("time",c.getString(6));
                    syncstatus_mu_list.add(statusmu_map);
                }while(c.moveToNext());
            }
            c.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return syncstatus_mu_list;
    }

    public String deleteAllMsgusers(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery="DELETE from messagesUsers";
        try{
            db.execSQL(deleteQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteMsgusersByMsgId(String msgid){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery="DELETE from messagesUsers  where messageid =?";
        try{
            db.execSQL(deleteQuery, new Object[]{msgid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String deleteMsgusers(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The concatenation yields the literal text 'null', so this keeps rows whose messageid is
        // the string "null", as well as rows with SQL NULL, because a comparison with NULL is
        // never true.
        String deleteQuery="DELETE from messagesUsers  where messageid !='"+null+"'";
        try{
            db.execSQL(deleteQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public synchronized void insertmyMessages(HashMap<String,String> message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_id", message.get("message_id"));
        values.put("expiry", message.get("expiry"));
        values.put("createdby", message.get("createdby"));
        values.put("archived", message.get("archived"));
        values.put("department",message.get("department"));
        values.put("sites",message.get("sites"));
        values.put("time",message.get("time"));
        values.put("offline",message.get("offline"));
        values.put("uid",message.get("uid"));
        values.put("label",message.get("label"));
        values.put("type",message.get("type"));
        values.put("attachment",message.get("attachment"));
        values.put("attachmentreq",message.get("attachmentreq"));
        // The map key "values" is stored in column qvalues, and "receiverid" in receiverId.
        values.put("qvalues",message.get("values"));
        values.put("timeinms",message.get("timeinms"));
        values.put("answertype",message.get("answertype"));
        values.put("users",message.get("users"));
        values.put("question",message.get("question"));
        values.put("percentage",message.get("percentage"));
        values.put("fraction",message.get("fraction"));
        values.put("responsePrivate",message.get("responsePrivate"));
        values.put("createdtime",message.get("createdtime"));
        values.put("attachmentfiletype",message.get("attachmentfiletype"));
        values.put("ccusers",message.get("ccusers"));
        values.put("groupid", message.get("groupid"));
        values.put("receiverId", message.get("receiverid"));

        try{
            db.insert("messages", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public String updateMsgCcusers(String jCcUsers,String messageId){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET ccusers=? WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{jCcUsers, messageId});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public synchronized void insertAllMessages(JSONArray msg_array) {
        SQLiteDatabase db = this.getWritableDatabase();
        double msgUniqueStTime = System.currentTimeMillis();
        Log.e("msg users  start time",""+msgUniqueStTime % 1000);
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO messages"
                + " (message_id,expiry,createdby,archived,department,sites,time,offline,uid,label,type,attachment,attachmentreq,qvalues," +
                "timeinms,answertype,users,question,percentage,fraction,responsePrivate,createdtime,attachmentfiletype,ccusers) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try {

            for(int i=0;i<msg_array.length();i++){
                JSONObject todo = msg_array.getJSONObject(i);
                stmt.bindString(1, todo.optString("_id"));
                if(todo.optString("expiry").isEmpty()){
                    stmt.bindString(2,"");
                }else {
                    stmt.bindString(2, todo.optString("expiry"));
                }
                stmt.bindString(3,todo.optString("createdBy"));
                Log.i("CRTDBY",todo.optString("createdby"));
                stmt.bindString(4, todo.optString("archived"));
                // optJSONArray returns null for a missing key, and ""+null stores the text "null"
                // instead of failing the bind.
                stmt.bindString(5, ""+ todo.optJSONArray("departments"));
                stmt.bindString(6, ""+todo.optJSONArray("sites"));
                stmt.bindString(7, todo.optString("updatedOn"));
                stmt.bindString(8, "online");
                stmt.bindString(9, todo.optString("uid"));
                // Only the first question supplies label, attachment, values and answer type. A
                // missing questions array throws and rolls back the batch.
                stmt.bindString(10,todo.optJSONArray("questions").optJSONObject(0).optString("label"));
                stmt.bindString(11, todo.optString("type"));
                stmt.bindString(12, todo.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
                stmt.bindString(13, todo.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
                stmt.bindString(14, ""+todo.optJSONArray("questions").optJSONObject(0).optJSONArray("values"));
                // getTimeinMilisecs throws NullPointerException when updatedOn matches neither
                // server format, which aborts and rolls back the whole batch.
                stmt.bindString(15, getTimeinMilisecs(todo.optString("updatedOn")));
                stmt.bindString(16, todo.optJSONArray("questions").optJSONObject(0).optString("type"));
                stmt.bindString(17,""+todo.optJSONArray("users"));
                stmt.bindString(18,""+ todo.optJSONArray("questions"));
                int l=todo.optJSONArray("users").length();

                // answeredBy must be a whole number as text. An empty value becomes ".0", which
                // parses as 0.0, but "3.5" becomes "3.5.0" and throws, rolling back the batch.
                double a=Double.parseDouble(todo.optString("answeredBy")+".0");
                double b=Double.parseDouble(l+".0");
                // Example: answeredBy "3" with 4 users gives a=3.0, b=4.0, p=75, stored as "75%"
                // and "3.0 / 4". The cast truncates, so 2 of 3 gives 66.
                int p=(int)((a/b)*100);
                stmt.bindString(19,String.format("%d",p)+"%");
                stmt.bindString(20,a+" / "+l);
                Log.i("resprivate", todo.optString("responsePrivate"));
                stmt.bindString(21,todo.optString("responsePrivate"));
                stmt.bindString(22,todo.optString("time"));
                // optString never returns null, so only the empty check decides. Missing
                // attachmentTypes stores "".
                if(todo.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes")!=null && !todo.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes").isEmpty()) {
                    stmt.bindString(23, "" + todo.optJSONArray("questions").optJSONObject(0).optString("attachmentTypes"));
                }else {
                    stmt.bindString(23, "");
                }
                JSONArray usersArrays=new JSONArray();
                JSONArray ccUsersArr=new JSONArray();
                // Stores only the _id of each cc entry as a JSON array, e.g. two entries with ids
                // a and b become ["a","b"]. A missing or empty ccTo stores "[]".
                ccUsersArr=todo.optJSONArray("ccTo");
                if(ccUsersArr!=null && ccUsersArr.length()>0) {
                    for (int j = 0; j < ccUsersArr.length(); j++) {
                        usersArrays.put(ccUsersArr.optJSONObject(j).optString("_id"));
                    }
                    stmt.bindString(24,  "" + usersArrays);
                }else{
                    stmt.bindString(24,  "" + new JSONArray());
                }
                Log.i("ccuser+",todo.optJSONArray("ccusers")+"-"+i);
                stmt.execute();
                stmt.clearBindings();
            }
            // Reached only when every element binds and executes; any exception above skips it and
            // the batch is discarded.
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        long msgUniqueTimestop = System.currentTimeMillis() % 1000;
        // The transaction is ended before the message users are cleared and rebuilt, so those two
        // steps run even when the message batch was rolled back.
        db.endTransaction();
        // The old message-user rows must be removed before insertAllMessageUsers adds rows for the
        // same messages.
        deleteMsgusers();
        insertAllMessageUsers(msg_array);
    }
    /**
     * Returns epoch milliseconds as a string, read with svtimeFormat1 or else svtimeFormat2. When
     * neither parses, parsed stays null and the return throws NullPointerException.
     */
    String getTimeinMilisecs(String updatedtime) {
        Date parsed = null;
        SimpleDateFormat df = new SimpleDateFormat(Global.svtimeFormat1);
        try {
            parsed = df.parse(updatedtime);
        } catch (ParseException e) {
            try {
                parsed = new SimpleDateFormat(Global.svtimeFormat2).parse(updatedtime);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return parsed.getTime() + "";
    }
    public String updateMsgLatestTimenew(String messageid,String timeInsecs){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET  timeinms=? WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{timeInsecs, messageid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateMsgLatestTime(String messageid,String updatedtime,String timeInsecs){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET time=?, timeinms=? WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{updatedtime, timeInsecs, messageid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateMsgIdMsgs(String msgid,String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are found by uid, not message_id, so this replaces the message id and marks the row
        // online in one statement.
        String updateQuery="update messages SET message_id=?,offline='online' WHERE uid=?";
        try{
            db.execSQL(updateQuery, new Object[]{msgid, uid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    public String updateArchivedMsgId(String msgid){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery="update messages SET archived='true' WHERE message_id=?";
        try{
            db.execSQL(updateQuery, new Object[]{msgid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized HashMap<String,String> CheckMsgSynced(String uid) {
        String selectQuery = "SELECT * FROM messages where uid =?";
        HashMap<String, String> synced = new HashMap<String, String>();
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> message_list = new ArrayList<HashMap<String,String>>();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{uid});
            if(c.moveToFirst()){
                do{
                    synced.put("messageid",c.getString(1));
                    // Index 8 assumes offline is the ninth column of messages. With several rows
                    // for one uid, the last one wins, and an unknown uid gives an empty map.
                    synced.put("offline",c.getString(8));
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return synced;
    }

    public synchronized String getCcUsersFromMsg(String messageId) {
        String ccUsers="";
        String selectQuery = "SELECT * FROM messages where message_id =?";
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor c = db.rawQuery(selectQuery, new String[]{messageId});
            if(c.moveToFirst()){
                // column 25 holds the cc users of the message
                ccUsers=c.getString(25);
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ccUsers;
    }

    /*
     * Local SQLite store for the messages, reporttypes and currentuser tables. Rows are read by column
     * position, so every index below depends on the table column order staying as it is.
     */


    /**
     * Builds one map from the message rows with this id. If several rows match, the last one wins.
     * The map is empty when nothing matches or the query throws.
     */
    public synchronized HashMap<String, String> getMessageById(String selectedmsgId) {


        final String selectQuery = ("SELECT * FROM messages where message_id =?");

        SQLiteDatabase database = this.getWritableDatabase();

        HashMap<String, String> messages = new HashMap<String, String>();

        try{

        // String.valueOf turns a null id into the text "null", so it is matched as that text
        // rather than bound as SQL NULL. The same applies to every String.valueOf bind in this
        // class.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(selectedmsgId)});

        if (cursor.moveToFirst()) {
            do {
                messages.put("messageid",cursor.getString(1));
                messages.put("label",cursor.getString(10));
                messages.put("fraction",cursor.getString(20));
                messages.put("attachment", cursor.getString(12));
                messages.put("createdby", cursor.getString(3));
                messages.put("question", cursor.getString(18));
                messages.put("type", cursor.getString(11));
                messages.put("time",cursor.getString(7));
                // Callers can always read responsePrivate; a NULL column becomes the text "false".
                if(cursor.getString(22) !=null){
                    messages.put("responsePrivate", cursor.getString(22));
                }else {
                    messages.put("responsePrivate", "false");
                }

                // Both branches store the column value, so the attachmenttype key is always
                // present and maps to null when the column is NULL.
                if(cursor.getString(24) ==null) {
                    messages.put("attachmenttype",null);
                }else {
                    messages.put("attachmenttype",cursor.getString(24));
                }

            } while (cursor.moveToNext());
        }
        // The cursor is closed only on the normal path; an exception goes straight to the catch.
        cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return messages;


    }

    //Get the unarchived messages of the given kind, or the archived ones, from the local database
    public synchronized List<messagemodel> getMessages(String type, String trakduser) {

        final String selectQuery;
        String[] selectionArgs = null;
        // type must not be null, because equals is called on it outside the try.
        if(type.equals("all")){
             selectQuery = "SELECT * FROM messages ORDER BY timeinms DESC";


        }else if(type.equals("me")){
             selectQuery = ("SELECT * FROM messages where createdby =? ORDER BY timeinms DESC");
             selectionArgs = new String[]{String.valueOf(trakduser)};

        }else if(type.equals("archived")){

             // archived is stored as the text "true" or "false".
             selectQuery = ("SELECT * FROM messages where archived = 'true' ORDER BY timeinms DESC");

        }else{

             selectQuery = ("SELECT * FROM messages where type =? ORDER BY timeinms DESC");
             selectionArgs = new String[]{String.valueOf(type)};

        }



        SQLiteDatabase database = this.getWritableDatabase();

        List<messagemodel> fetchedmessages = new ArrayList<messagemodel>();

        try {

            // selectionArgs stays null for "all" and "archived", whose queries have no
            // placeholders.
            Cursor cursor = database.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {

                do {
                    messagemodel messagemodel = new messagemodel();
                    messagemodel.setMessage_id(cursor.getString(1));
                    messagemodel.setExpiry(cursor.getString(2));
                    messagemodel.setCreatedby(cursor.getString(3));
                    messagemodel.setArchived(cursor.getString(4));
                    messagemodel.setDepartment(cursor.getString(5));
                    messagemodel.setSites(cursor.getString(6));
                    messagemodel.setTime(cursor.getString(7));
                    messagemodel.setOffline(cursor.getString(8));
                    messagemodel.setUid(cursor.getString(9));
                    messagemodel.setLabel(cursor.getString(10));
                    messagemodel.setType(cursor.getString(11));
                    messagemodel.setAttachment(cursor.getString(12));
                    messagemodel.setAttachmentreq(cursor.getString(13));
                    messagemodel.setValues(cursor.getString(14));
                    messagemodel.setAnswertype(cursor.getString(16));
                    messagemodel.setUserResponse(cursor.getString(17));
                    messagemodel.setQuestion(cursor.getString(18));
                    messagemodel.setUsersanswered(cursor.getString(19));
                    messagemodel.setUserfraction(cursor.getString(20));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setCreatedtime(cursor.getString(23));
                    messagemodel.setAttachmenttype(cursor.getString(24));
                    messagemodel.setCcusers(cursor.getString(25));

                    // A NULL creator in column 3 throws here. The catch then returns only the
                    // messages gathered before that row.
                    if(cursor.getString(3).equals(trakduser)){

                        messagemodel.setCurrentUserAnswered("false");

                    }else {

                        // One extra lookup runs for each message the given user did not create.
                        HashMap<String, String> answereddetails = this.getAnsweredUser(cursor.getString(1), trakduser);

                        // An empty result counts as not answered, the same as an explicit "false".
                        if (answereddetails.size() > 0) {
                            if(answereddetails.get("answered").toString().equals("true")){

                                messagemodel.setCurrentUserAnswered("true");

                            }else {

                                messagemodel.setCurrentUserAnswered("false");

                            }
                        } else {

                            messagemodel.setCurrentUserAnswered("false");

                        }
                    }

                    // Other types list only rows whose column 4 is "false". NULL there throws and
                    // ends the listing early.
                    if(cursor.getString(4).equals("false") || type.equals("archived")) {

                        // Colour codes cycle through 0..3
                        if(count ==4){
                            count =0;
                        }

                        messagemodel.setColorcode(count);

                        // The increment happens only for listed rows, so skipped rows do not shift
                        // the colour sequence.
                        count++;

                        fetchedmessages.add(messagemodel);

                    }

                } while (cursor.moveToNext());

            }

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return fetchedmessages;

    }


 public synchronized List<messagemodel> getMessagesNewdash(String type, String trakduser) {

        String selectQuery = null;
        String[] selectionArgs = null;

     // Only "createdbyothers" sets a query; the filtering below also checks this type.
     if(type.equals("createdbyothers")){

         // Type 'message' rows and the user's own messages are filtered in SQL. Archive and
         // answered state are checked per row afterwards.
         selectQuery = ("SELECT * FROM messages where createdby !=? AND type != 'message' ORDER BY timeinms DESC");
         selectionArgs = new String[]{String.valueOf(trakduser)};

     }
        SQLiteDatabase database = this.getWritableDatabase();

        List<messagemodel> fetchedmessages = new ArrayList<messagemodel>();

        try {

            Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
            Log.i("msgsindash",""+cursor.getCount());
            if (cursor.moveToFirst()) {

                do {
                    messagemodel messagemodel = new messagemodel();
                    messagemodel.setMessage_id(cursor.getString(1));
                    messagemodel.setExpiry(cursor.getString(2));
                    messagemodel.setCreatedby(cursor.getString(3));
                    messagemodel.setArchived(cursor.getString(4));
                    messagemodel.setDepartment(cursor.getString(5));
                    messagemodel.setSites(cursor.getString(6));
                    messagemodel.setTime(cursor.getString(7));
                    messagemodel.setOffline(cursor.getString(8));
                    messagemodel.setUid(cursor.getString(9));
                    messagemodel.setLabel(cursor.getString(10));
                    messagemodel.setType(cursor.getString(11));
                    messagemodel.setAttachment(cursor.getString(12));
                    messagemodel.setAttachmentreq(cursor.getString(13));
                    messagemodel.setValues(cursor.getString(14));
                    messagemodel.setAnswertype(cursor.getString(16));
                    messagemodel.setUserResponse(cursor.getString(17));
                    // Column 18 must hold a JSON array. Any other text throws JSONException, which
                    // ends the listing with the rows collected so far.
                    messagemodel.setQuestion(""+new JSONArray(cursor.getString(18)));
                    messagemodel.setUsersanswered(cursor.getString(19));
                    messagemodel.setUserfraction(cursor.getString(20));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setResponsePrivate(cursor.getString(22));
                    messagemodel.setCreatedtime(cursor.getString(23));
                    messagemodel.setAttachmenttype(cursor.getString(24));
                    messagemodel.setCcusers(cursor.getString(25));

                    // Skip messages where the user is only in copy
                    if(!cursor.getString(25).contains(trakduser)) {


                        HashMap<String, String> answereddetails = new HashMap<String, String>();
                        answereddetails= this.getAnsweredUser(cursor.getString(1), trakduser);

                        if (type.equals("createdbyothers") && cursor.getString(4).equals("false")) {


                            // Only messages the user has not yet answered are added. No row for
                            // the user counts as not answered, as in getMessages.
                            if (!"true".equals(answereddetails.get("answered"))) {

                                fetchedmessages.add(messagemodel);

                            }
                        }



               }

                } while (cursor.moveToNext());

            }

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return fetchedmessages;

    }


    /**
     * Returns the rows still queued as 'offline', one map per row. The map keys are the names the
     * consumer reads.
     */
    public synchronized ArrayList<HashMap<String, String>> getOfflineMessages() {

        SQLiteDatabase database = this.getWritableDatabase();

        ArrayList<HashMap<String, String>> offlinemsg = new ArrayList<HashMap<String, String>>();

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM messages where offline= 'offline' ", null);

            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> msgdetails = new HashMap<String, String>();
                    messagemodel messagemodel = new messagemodel();
                    messagemodel.setMessage_id(cursor.getString(0));
                    msgdetails.put("expiry", cursor.getString(2));
                    msgdetails.put("createdby", cursor.getString(3));

                    msgdetails.put("department", cursor.getString(5));

                    msgdetails.put("sites", cursor.getString(6));

                    msgdetails.put("time", cursor.getString(7));

                    msgdetails.put("uid", cursor.getString(9));

                    msgdetails.put("label", cursor.getString(10));

                    msgdetails.put("type", cursor.getString(11));

                    msgdetails.put("attachment", cursor.getString(12));

                    msgdetails.put("attachmentreq", cursor.getString(13));

                    msgdetails.put("values", cursor.getString(14));

                    msgdetails.put("answertype", cursor.getString(16));

                    // Column 17 is userResponse in getMessages but is keyed "users" here.
                    msgdetails.put("users", cursor.getString(17));

                    msgdetails.put("question", cursor.getString(18));

                    msgdetails.put("responsePrivate", cursor.getString(22));

                    // Keyed attachmentfiletype here, whereas getMessageById uses attachmenttype
                    // for the same column.
                    msgdetails.put("attachmentfiletype",cursor.getString(24));

                    msgdetails.put("ccusers",cursor.getString(25));

                    // Columns 26 and 27 are read only by this method.
                    msgdetails.put("groupid",cursor.getString(26));

                    msgdetails.put("receiverid",cursor.getString(27));


                    offlinemsg.add(msgdetails);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){

            e.printStackTrace();

        }

        return offlinemsg;

    }

    /**
     * Returns 1 if at least one row has this id and 0 otherwise. A query failure also yields 0.
     */
    public synchronized int checkMsginDB(String Msgid) {

        String selectQuery = ("SELECT * FROM messages where message_id=?");

        SQLiteDatabase database = this.getWritableDatabase();

        int msgavailable =0;

        try {


            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(Msgid)});

            if (cursor.moveToFirst()) {
                msgavailable =1;
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return msgavailable;

    }


    //Delete all messages that are not pending offline
    public String deleteAllmessages() {


        SQLiteDatabase database = this.getWritableDatabase();


        try {


            // Rows marked 'offline' survive this delete, so queued messages remain for
            // getOfflineMessages. Rows with any other offline value, including NULL, also remain.
            database.execSQL("DELETE from messages where offline = 'online' ");

        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns "yes" even when the delete threw.
        return "yes";

    }


    public String deleteMessageById(String ids){


        SQLiteDatabase database = this.getWritableDatabase();

        String deleteQuery = "DELETE from messages where message_id =?";


        try {

            // execSQL with bind args keeps the id out of the SQL text.
            database.execSQL(deleteQuery, new Object[]{String.valueOf(ids)});
        }catch (Exception e){

            e.printStackTrace();
        }

        return "yes";

    }



    public String deletemessages() {


        SQLiteDatabase database = this.getWritableDatabase();



        try {


            // Unlike deleteAllmessages, this also removes queued 'offline' rows.
            database.execSQL("DELETE from messages");

        }catch (Exception e){
            e.printStackTrace();
        }

        return "yes";

    }
    public synchronized void insertreporttypes(HashMap<String, String> sitesdetails) {



        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id", sitesdetails.get("id"));

        contentValues.put("name", sitesdetails.get("name"));

        contentValues.put("isDisabled", sitesdetails.get("isDisabled"));

        contentValues.put("review",sitesdetails.get("review"));

        contentValues.put("customValues",sitesdetails.get("customValues"));

        contentValues.put("fieldGroups",sitesdetails.get("fieldGroups"));

        contentValues.put("reportobj",sitesdetails.get("reportobj"));



        try {

            // insert reports a failed row by returning -1 rather than throwing. That result is
            // ignored, so the catch sees only other exceptions.
            database.insert("reporttypes", null, contentValues);

        }catch (Exception e){
            Log.i("inReporttype","insertexcep");


            e.printStackTrace();
        }
    }
    /**
     * Bulk load of report types inside one transaction. One compiled statement is reused for every
     * row, which avoids recompiling the SQL per row.
     */
    public synchronized void insertreporttypesnew(JSONArray reportsArray) {


        SQLiteDatabase db = this.getWritableDatabase();
        // The review cache is replaced before any row is inserted. It ends up holding only the
        // entries processed before a failure, if one occurs.
        Global.reporttypeReview = new HashMap<>();
        db.beginTransaction();

        String sql = "INSERT INTO reporttypes (id,name,isDisabled,review,customValues,fieldGroups,reportobj) VALUES (?,?,?,?,?,?,?)" ;
        SQLiteStatement stmt = db.compileStatement(sql);
         JSONObject object;


        try {


            int len = reportsArray.length();

            for (int i=0; i< len ;i++)
            {
                // optJSONObject gives null for an element that is not an object. The next line
                // then throws and stops the loop.
                object = reportsArray.optJSONObject(i);

                // Missing keys become "" through optString, so bindString is never given null by
                // these calls.
                Global.reporttypeReview.put(object.optString("_id"),object.optString("review"));

                stmt.bindString(1, object.optString("_id"));
                stmt.bindString(2, object.optString("name"));
                stmt.bindString(3, object.optString("isDisabled"));
                stmt.bindString(4, object.optString("review"));
                // A report type without a customValues or fieldGroups array throws here, because
                // optJSONArray returns null. Later entries are not inserted.
                stmt.bindString(5, object.optJSONArray("customValues").toString());
                stmt.bindString(6, object.optJSONArray("fieldGroups").toString());
                stmt.bindString(7, ""+object);

                stmt.execute();
                // Bindings are cleared so no value from one row carries into the next.
                stmt.clearBindings();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // This runs after the catch as well, so rows executed before an exception are committed.
        // It is a partial load rather than a rollback.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes every report type whose id is not in the list.
     */
    public synchronized void removeWebDeletedReporttypes(ArrayList<String> onlineusers){

        StringBuilder mStringBuilder = new StringBuilder();
        // One bind argument per id. Each one gets a matching "?" below.
        Object[] bindArgs = new Object[onlineusers.size()];

        for(int i=0; i<onlineusers.size(); i++)
        {
            mStringBuilder.append("?,");
            bindArgs[i] = String.valueOf(onlineusers.get(i));
        }
        String arr= ""+mStringBuilder;
        // For three ids the text is "?,?,?," and trimming gives "?,?,?". An empty list leaves "",
        // and substring(0, -1) throws StringIndexOutOfBoundsException before the try, so the
        // exception reaches the caller.
        String removeLastcomma = arr.substring(0,arr.length() -1);
        SQLiteDatabase database = this.getWritableDatabase();

        String deleteQuery = "DELETE  FROM reporttypes where id  not in("+removeLastcomma+")";

        try {
            database.execSQL(deleteQuery, bindArgs);
            Log.i("editedlist","truereport");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Returns the stored reportobj JSON for this id, or an empty object when there is no row.
     */
    public synchronized JSONObject getreportobj(String reportsid) {

        String selectQuery = "SELECT * FROM reporttypes where id=?";

        SQLiteDatabase database = this.getWritableDatabase();

        JSONObject reporttype = new JSONObject();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(reportsid)});
            if (cursor.moveToFirst()) {
                do {

                    // Column 6 is parsed as a whole JSON object. Invalid text is caught, and
                    // whatever was parsed before, possibly the empty object, is returned.
                    reporttype = new JSONObject(cursor.getString(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return reporttype;

    }


    /**
     * Same lookup as getreportobj, but returns the separate columns 0 to 5 and leaves out
     * reportobj.
     */
    public synchronized HashMap<String, String> getreporttype(String reportsid) {

         String selectQuery = "SELECT * FROM reporttypes where id=?";

       SQLiteDatabase database = this.getWritableDatabase();

        HashMap<String, String> reporttype = new HashMap<String, String>();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(reportsid)});
            if (cursor.moveToFirst()) {
                do {

                    reporttype.put("id", cursor.getString(0));

                    reporttype.put("name",cursor.getString(1));

                    reporttype.put("isDisabled", cursor.getString(2));

                    reporttype.put("review",cursor.getString(3));

                    reporttype.put("customValues",cursor.getString(4));

                    reporttype.put("fieldGroups",cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return reporttype;

    }


    public String deleteAllreporttypes() {


        SQLiteDatabase database = this.getWritableDatabase();


        try {


            database.execSQL("DELETE from reporttypes");

        }catch (Exception e){

            Log.i("inReporttype","indeleteallreport");
            e.printStackTrace();
        }

        return "yes";

    }
    /**
     * Stores one permission row for a user at a site. A null map value is written as SQL NULL.
     */
    public synchronized void insertUserperm(HashMap<String, String> userdetails) {



        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("userid", userdetails.get("userid"));

        contentValues.put("siteid", userdetails.get("siteid"));

        contentValues.put("permissions", userdetails.get("permissions"));

        contentValues.put("name", userdetails.get("name"));

        contentValues.put("alldeptaccess", userdetails.get("alldeptaccess"));

        contentValues.put("departments", userdetails.get("departments"));

        contentValues.put("alldeptaccessviewer", userdetails.get("alldeptaccessviewer"));

        contentValues.put("departmentsviewer", userdetails.get("departmentsviewer"));

        contentValues.put("combinedDepts", userdetails.get("combinedDepts"));



        try {

            // As with insertreporttypes, a failed insert returns -1 and is not checked.
            database.insert("currentuser", null, contentValues);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsnew(String siteid,String currentuserid) {

        //Get the field department access of the user at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        // The field department access is in columns 4 and 5. If several rows match, the last one
        // wins; with no match the map is empty.
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND (permissions ='fieldviewer' OR permissions ='false' OR permissions ='siteadminfielduser')");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(4));

                    userdetails.put("departments",cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsViewer(String siteid,String currentuserid) {

        //Get the viewer department access of the user at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        // Viewer access is kept in separate columns, 6 and 7, but under the same map keys as the
        // field methods.
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND permissions ='viewer'");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                        userdetails.put("alldeptaccess", cursor.getString(6));

                    userdetails.put("departments",cursor.getString(7));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }
    public synchronized void updateCombinedDeptsFieldUser(String siteidFielduser,String combinedDepts){



        SQLiteDatabase database = this.getWritableDatabase();

        // Matches on siteid only, so every currentuser row for the site is updated whatever its
        // userid or permission. A null combinedDepts is stored as the text "null".
        String updQuery = "UPDATE currentuser SET combinedDepts=? where siteid=?";

        try {
            database.execSQL(updQuery, new Object[]{String.valueOf(combinedDepts), String.valueOf(siteidFielduser)});


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsfieldViewer(String siteid,String currentuserid) {

        //Get the field and viewer department access of a field viewer at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND permissions ='fieldviewer'");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(4));

                    userdetails.put("departments",cursor.getString(5));

                    userdetails.put("alldeptaccessviewer", cursor.getString(6));

                    userdetails.put("departmentsviewer",cursor.getString(7));

                    // Column 8 is inserted as combinedDepts but returned under the key "combined".
                    userdetails.put("combined",cursor.getString(8));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }
    public synchronized HashMap<String, String> getCurrentUserPermDeptsfielduser(String siteid,String currentuserid) {

        //Get the department access of a field user at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND permissions ='false'");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(4));

                    userdetails.put("departments",cursor.getString(5));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized String getSiteperms(String siteid) {

        //Get the permissions stored for the site
        String selectQuery = ("SELECT * FROM currentuser WHERE   siteid =?");
        SQLiteDatabase database = this.getWritableDatabase();
        String permissions ="";

        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {
                    permissions = cursor.getString(2);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return permissions;

    }
    public synchronized HashMap<String, String> getCurrentUserPermDepts(String siteid,String currentuserid) {

        //Get the viewer department access of a viewer or field viewer at the site
        HashMap<String, String> userdetails = new HashMap<String, String>();
        // Both permission kinds return the viewer columns 6 and 7. A field viewer's field access
        // is not included.
        String selectQuery = ("SELECT * FROM currentuser WHERE userid=? AND siteid =? AND (permissions ='fieldviewer' OR permissions ='viewer')");
        SQLiteDatabase database = this.getWritableDatabase();


        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(currentuserid), String.valueOf(siteid)});
            if (cursor.moveToFirst()) {
                do {

                    userdetails.put("alldeptaccess", cursor.getString(6));

                    userdetails.put("departments",cursor.getString(7));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized String getcurrentuserId() {


        //Get Current User UserId from the local database
        String userdetails = null;
        // The id comes from column 0 of the last row. The result is null when the table is empty
        // or the query fails.
        String selectQuery = "SELECT * FROM currentuser";
        SQLiteDatabase database = this.getWritableDatabase();

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    userdetails=cursor.getString(0);


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return userdetails;

    }

    public synchronized JSONArray getcurrentuserSiteIds() {


        //Get the site ids of the current user from the local database

        String selectQuery = "SELECT * FROM currentuser";
        SQLiteDatabase database = this.getWritableDatabase();

        JSONArray siteids = new JSONArray();

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    // One entry per row, duplicates included. A NULL site id becomes the text
                    // "null".
                    siteids.put(""+cursor.getString(1));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return siteids;


    }

    /*
     * SQLite helper for the users, currentuser and schedulestable tables. Reads that go through
     * getString(n) assume the users columns are in the order userid, siteid, name, permissions,
     * departments, access.
     */

	
	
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

    /*
     * Local store for the schedule, site, notification, location and shift tables. Nearly every method
     * catches and prints its own exceptions, so a failed query gives back an empty or null result
     * instead of throwing.
     */


    //Adding schedules in bulk
    public synchronized void insertschedulestablenew(JSONArray arraylist) {
        SQLiteDatabase db = this.getWritableDatabase();
        // All rows go in one transaction with one compiled statement, so a large array costs one
        // commit rather than one per row.
        db.beginTransaction();
        String sql = "INSERT INTO schedulestable (scheduleid,scheduletype,department,siteid,reportTypeId,scheduleobj,locations) VALUES (?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for  (int i=0;i<arraylist.length();i++) {
                JSONObject jsonobj = arraylist.optJSONObject(i);
                String locs ="";
                // Locations are stored as the JSON array text, or as an empty string when the
                // array is empty. getschedulesForlocFiltered matches on this text.
                if(jsonobj.optJSONArray("locations").length()>0){
                    locs =""+ jsonobj.optJSONArray("locations");
                }else{
                    locs ="";
                }
                statement.bindString(1, jsonobj.optString("_id"));
                statement.bindString(2, jsonobj.optString("scheduleType"));
                // Only the first department is kept in its own column. The full list stays inside
                // scheduleobj.
                statement.bindString(3, ""+jsonobj.optJSONArray("departments").opt(0));
                statement.bindString(4, jsonobj.optString("siteId"));
                statement.bindString(5, jsonobj.optString("reportTypeId"));
                // The whole schedule object is stored as text. Readers rebuild it from column
                // index 5.
                statement.bindString(6, ""+jsonobj.toString());
                statement.bindString(7, locs);
                statement.execute();
                // Cleared so that no value from the previous row stays bound before the next one.
                statement.clearBindings();
            }
        }catch (Exception e){e.printStackTrace();}

        // This runs even after an exception in the loop, so rows written before the failing
        // element are committed and the remaining elements are skipped.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //Add schedule
    public synchronized void insertschedulestable(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("scheduleid",map.get("scheduleid"));
        values.put("scheduletype",map.get("scheduletype"));
        values.put("department", map.get("department"));
        values.put("siteid", map.get("siteid"));
        values.put("reportTypeId", map.get("reportTypeId"));
        values.put("scheduleobj",map.get("scheduleobj"));
        values.put("locations",map.get("locations"));

        try{db.insert("schedulestable", null, values);}catch (Exception e){
            e.printStackTrace();
        }
    }
    public synchronized JSONArray getschedulesForlocFiltered(String siteid,String loccode) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=? AND locations LIKE ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This is a substring match on the stored locations JSON. A code "A1" also matches a
            // row listing "A12", and % or _ in loccode act as wildcards.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid, "%"+loccode+"%"});
            if (cursor.moveToFirst()) {

                do {
                    // Index 5 is scheduleobj, matching the column order read in getschedulebyId.
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    public synchronized JSONArray getAdhocschedulesJsonAry(String siteid) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=? AND scheduletype = '3'";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid});
            if (cursor.moveToFirst()) {

                do {
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    //Get all the schedules of a perticular site
    public synchronized JSONArray getschedulesJsonAry(String siteid) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=?";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid});
            if (cursor.moveToFirst()) {

                do {
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    /**
     * Returns the schedules in force at timeinms. A schedule must be created at or before that
     * instant and be either not deleted or deleted at or after it.
     */
    public synchronized JSONArray getschedulesJsonArynew(String siteid,long timeinms) {
        JSONArray scheduleslist = new JSONArray();
        String selectQuery = "SELECT * FROM schedulestable where siteid=? AND ?"+
                " >=  createdontimeinms"+" AND (isdeleted='false'"+
                " OR deletedoninms >=?)";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // timeinms is passed twice, once for the creation bound and once for the deletion
            // bound.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+siteid, ""+timeinms, ""+timeinms});
            if (cursor.moveToFirst()) {

                do {
                    JSONObject jobj = new JSONObject(cursor.getString(5));
                    scheduleslist.put(jobj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleslist;
    }
    //Get schedule details by schedule id; null when there is none
    public synchronized HashMap<String, String> getschedulebyId(String id) {
        HashMap<String, String> schedulmap = null;
        String selectQuery = "SELECT * FROM schedulestable where scheduleid=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The ""+ prefix turns a null id into the text "null". That matches no row, whereas a
            // null bind argument would make rawQuery throw.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+id});
            if (cursor.moveToFirst()) {

                do {
                    schedulmap = new HashMap<String, String>();
                    schedulmap.put("scheduleid", cursor.getString(0));
                    schedulmap.put("scheduletype", cursor.getString(1));
                    schedulmap.put("department", cursor.getString(2));
                    schedulmap.put("siteid", cursor.getString(3));
                    schedulmap.put("reportTypeId", cursor.getString(4));
                    schedulmap.put("scheduleobj", cursor.getString(5));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return schedulmap;
    }
    /**
     * Always returns "yes", whether or not the delete succeeded.
     */
    public  String deleteAllScheduletable() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from schedulestable");
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

//=====================================================schedulestable===================================================

//=====================================================sites================================================
    //Adding sites
    public synchronized void insertSite(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("siteid",map.get("siteid"));
        values.put("name",map.get("name"));
        values.put("enableBeat",map.get("enableBeat"));
        values.put("enableGps", map.get("enableGps"));
        values.put("enableSms", map.get("enableSms"));
        try{db.insert("sites", null, values);}catch (Exception e){
            Log.i("dataexceptions", "insertsite");
            e.printStackTrace();}
    }
    //Adding sites in bulk
    public synchronized void insertSitenew(JSONArray arraylist) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT INTO sites (siteid,name,enableBeat,enableGps,enableSms) VALUES (?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for  (int i=0;i<arraylist.length();i++) {
                JSONObject jsonobj = arraylist.optJSONObject(i);
                statement.bindString(1, jsonobj.optString("_id"));
                statement.bindString(2, jsonobj.optString("name"));
                statement.bindString(3, jsonobj.optString("enableBeat"));
                statement.bindString(4, jsonobj.optString("enableGps"));
                statement.bindString(5, jsonobj.optString("enableSms"));
                statement.execute();
                statement.clearBindings();
            }
        }catch (Exception e){e.printStackTrace();}

        db.setTransactionSuccessful();
        db.endTransaction();
    }
    //Deletes every site whose id is not in the given list
    public synchronized void removeWebDeletedSites(ArrayList<String> sitelist) {


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sitelist.size(); i++) {
            // Single quotes are doubled so each id is a valid SQL literal. For example O'Hare
            // becomes 'O''Hare'.
            sb.append("'"+(""+sitelist.get(i)).replace("'", "''")+"'" + ",");
        }
        String nameString = sb+"";
        // Drops the trailing comma. The list a, b gives 'a','b'.
        nameString = nameString.substring(0, nameString.length() - 1);


        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE  FROM sites where siteid  not in(" + nameString + ")";

        try {
            db.execSQL(selectQuery);
            Log.i("editedlist", "truesites");

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Builds a fragment of OR'd LIKE conditions on a sitelist column, one per permitted site. For
     * sites s1 and s2 it gives "sitelist like '%s1%' or sitelist like '%s1%' or sitelist like
     * '%s2%' ". The repeated first term does not change the OR result. With no permitted sites it
     * returns "".
     */
    public synchronized String getSitesGalleryfilterForGroups(){
        StringBuilder sitelistsb = new StringBuilder();
        // group by gives one row per site even when the user holds several of these permissions on
        // it.
        String selectQuery ="SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                sitelistsb.append("sitelist like '%"+cursor.getString(0)+"%'"+" ");
            }
            // Moving to the first row again restarts the loop there, so the first site is appended
            // a second time, now with "or".
            if (cursor.moveToFirst()) {
                do {
                    sitelistsb.append("or sitelist like '%"+cursor.getString(0)+"%'"+" ");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sitelistsb+"";
    }
    //Get the sites on which the current user has one of the listed permissions, key is sitename value is siteid
    public synchronized HashMap<String,String> getSitesGalleryfilter() {
        HashMap<String,String> sites = new HashMap<String,String>();
        String sitearry= getcurrentuserSiteIds()+"";
            String selectQuery ="SELECT t1.siteid, sites.name from (  SELECT siteid FROM 'currentuser' where permissions in ('siteadmin','siteadminfielduser','viewer','fieldviewer') group by siteid ) t1  LEFT JOIN sites ON sites.siteid = t1.siteid";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    sites.put(cursor.getString(1), cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return sites;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sites;
    }
    //Get all the sites key is sitename value is siteid
    public synchronized HashMap<String,String> getSitesAssignpage() {
        HashMap<String,String> sites = new HashMap<String,String>();
        String sitearry= getcurrentuserSiteIds()+"";
        String selectQuery = "SELECT * FROM sites";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    sites.put(cursor.getString(1), cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return sites;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sites;
    }
    //Get all the sites key is siteid value is sitename
    public synchronized HashMap<String,String> getSitesMap() {
        HashMap<String,String> sites = new HashMap<String,String>();
        String selectQuery = "SELECT * FROM sites";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    sites.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return sites;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sites;
    }
    //Get all the sites keyed by siteid
    public synchronized HashMap<String,HashMap<String,String>> getSitesHashmap(){
        ArrayList<HashMap<String, String>> sitelist = new ArrayList<HashMap<String, String>>();
        HashMap<String,HashMap<String,String>> shm = new HashMap<>();
        String selectQuery = "SELECT * FROM sites ORDER BY name";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    HashMap<String, String> sitedetmap = new HashMap<String, String>();
                    sitedetmap.put("siteid", cursor.getString(0));
                    sitedetmap.put("name", cursor.getString(1));
                    sitedetmap.put("enableBeat", cursor.getString(2));
                    sitedetmap.put("enableGps", cursor.getString(3));
                    sitedetmap.put("enableSms", cursor.getString(4));
                    shm.put( cursor.getString(0),sitedetmap);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            Log.i("hashmaplength","exception");
            e.printStackTrace();
        }
        return shm;
    }
    //Get all the sites in arrayList
    public synchronized ArrayList<HashMap<String, String>> getSites() {
        ArrayList<HashMap<String, String>> sitelist = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT * FROM sites ORDER BY name";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    HashMap<String, String> sitedetmap = new HashMap<String, String>();
                    sitedetmap.put("siteid", cursor.getString(0));
                    sitedetmap.put("name", cursor.getString(1));
                    sitedetmap.put("enableBeat", cursor.getString(2));
                    sitedetmap.put("enableGps", cursor.getString(3));
                    sitedetmap.put("enableSms", cursor.getString(4));
                    sitelist.add(sitedetmap);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        return sitelist;
    }
    //Get site details by using site id
    public HashMap<String, String> getSitebyId(String id) {
        HashMap<String, String> sitemap = new HashMap<String, String>();
        String selectQuery = "SELECT * from sites where siteid=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+id});
            if (cursor.moveToFirst()) {
                do {
                    sitemap.put("siteid", cursor.getString(0));
                    sitemap.put("name", cursor.getString(1));
                    sitemap.put("enableBeat", cursor.getString(2));
                    sitemap.put("enableGps", cursor.getString(3));
                    sitemap.put("enableSms", cursor.getString(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sitemap;
    }
    public String deleteAllSites() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from sites");
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

//=====================================================sites================================================
//=====================================================notifications========================================


    public synchronized void insertIssueNotification(String issueId,String notificationId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notificationId",notificationId);
        values.put("issueId",issueId);
        try{db.insert("issueNotfications", null, values);}catch(Exception e){e.printStackTrace();}
    }

    public synchronized ArrayList<HashMap<String,String>> getAllIssueNotifyIds(){
        ArrayList<HashMap<String,String>> ids = new ArrayList<HashMap<String,String>>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT notificationId FROM issueNotfications";
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {	HashMap<String,String> m = new HashMap<String,String>();
                    m.put("notificationId",cursor.getString(0));
                    ids.add(m);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ids;

    }

    public String deleteIssueNotification(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from issueNotfications where notificationId=?";
        try{
            db.execSQL(query, new Object[]{""+id});
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    /**
     * Returns null when the issue has no notification row.
     */
    public String  getIssueNotificationid(String issueId) {
        SQLiteDatabase dbb = this.getWritableDatabase();
        String selectQuery = "SELECT notificationId from issueNotfications  where issueId=?";
        SQLiteDatabase db = this.getWritableDatabase();
        String notficationid =null;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{""+issueId});

            if (cursor.moveToFirst()) {
                notficationid = cursor.getString(0);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return notficationid;
    }
    public String  deleteAllIssueNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from issueNotfications");
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }
    /**
     * A null code returns null without querying. When several locations share the code, the first
     * row is used.
     */
    public String  getLocId(String locCode) {
        String id = null;
        if(locCode != null) {
            Log.i("loccod",locCode);
            SQLiteDatabase dbb = this.getWritableDatabase();
            String selectQuery = "SELECT locid from locations  where loccode=?";
            SQLiteDatabase db = this.getWritableDatabase();

            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{locCode});

                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }
    /**
     * Restricts the lookup to one site, so the same loccode under a different site is not
     * returned.
     */
    public String  getLocIdNew(String locCode,String siteid) {
        String id = null;
        if(locCode != null) {
            Log.i("loccod",locCode);
            SQLiteDatabase dbb = this.getWritableDatabase();
            String selectQuery = "SELECT locid from locations  where loccode=? AND siteid =?";
            SQLiteDatabase db = this.getWritableDatabase();

            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{locCode, ""+siteid});

                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Stores the ids that link a schedule slot to its notification. getAllNotifyIdsSchedules reads
     * back only notifyId.
     */
    public synchronized void insertSchedule(Schedule s){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id",s.getScheduleId());
        values.put("slotId",s.getSlotId());
        values.put("notifyId",s.getNotifyId());
        try{db.insert("schedules", null, values);}catch(Exception e){e.printStackTrace();}
    }

    public synchronized ArrayList<HashMap<String,String>> getAllNotifyIdsSchedules(){
        ArrayList<HashMap<String,String>> ids = new ArrayList<HashMap<String,String>>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT notifyId FROM schedules";

        try{Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {	HashMap<String,String> m = new HashMap<String,String>();
                    m.put("notifyId",cursor.getString(0));
                    ids.add(m);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ids;

    }

    public  String deleteAllSchedules() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from schedules");
        }catch(Exception e){
            e.printStackTrace();}
        return "yes";
    }

    /**
     * The input map uses the keys shiftid, locid and type. They are stored in the columns shiftId,
     * locId and logType.
     */
    public synchronized void insertShiftRecord(HashMap<String,String> m) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", m.get("uid"));
        values.put("shiftId",m.get("shiftid"));
        values.put("locId", m.get("locid"));
        values.put("time", m.get("time"));
        values.put("lat",m.get("lat"));
        values.put("lng", m.get("lng"));
        values.put("lac", m.get("lac"));
        values.put("cid",m.get("cid"));
        values.put("mcc", m.get("mcc"));
        values.put("mnc", m.get("mnc"));
        values.put("logType", m.get("type"));
        values.put("txnid", m.get("txnid"));
        try{db.insert("shiftRecord", null, values);}catch(Exception e){e.printStackTrace();}
    }

    /**
     * The maps returned here use the keys shiftId, locId and type, not the shiftid and locid that
     * insertShiftRecord reads. The column indexes assume the table's columns are in the same order
     * as the values put by insertShiftRecord.
     */
    public synchronized ArrayList<HashMap<String,String>> getShiftData(){
        ArrayList<HashMap<String, String>> shiftdata = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM shiftRecord";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("uid", cursor.getString(0));
                    map.put("shiftId", cursor.getString(1));
                    map.put("locId", cursor.getString(2));
                    map.put("time", cursor.getString(3));
                    map.put("lat", cursor.getString(4));
                    map.put("lng", cursor.getString(5));
                    map.put("lac", cursor.getString(6));
                    map.put("cid", cursor.getString(7));
                    map.put("mcc", cursor.getString(8));
                    map.put("mnc", cursor.getString(9));
                    map.put("type", cursor.getString(10));
                    map.put("txnid", cursor.getString(11));
                    shiftdata.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return shiftdata;

    }

    /**
     * Removes every shift record carrying this uid, not just one.
     */
    public String deleteshiftRecord(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE from shiftRecord  where uid=?";
        try{
            db.execSQL(query, new Object[]{""+uid});
        }catch(Exception e){
            e.printStackTrace();
        }
        return "yes";
    }

    public  String deleteAllShiftRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DELETE from shiftRecord");
        }catch(Exception e){
            e.printStackTrace();}
        return "yes";
    }

    /*
     * Local SQLite store for issue notifications, read markers, locations, departments and report
     * types. Every method opens the database through getWritableDatabase, even for reads. Failures are
     * printed and swallowed, so callers see an empty list, empty map, null or false instead of an
     * exception. Most methods are synchronized on this helper instance.
     */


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

    /*
     * SQLite helper for departments, tickets, issues, comments, reference images and media lists.
     * Reads return plain maps or lists, and every SQL error is printed and swallowed, so callers get
     * an empty or partial result instead of an exception. Most methods are synchronized on this
     * instance so they never interleave with each other.
     */


    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentsAssignpage() {
        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER BY genDept DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list, keyed by department name
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Keyed by department name (column 1) with the id (column 0) as value, one
                    // single-entry map per row. This is the reverse of the "deptid"/"deptname"
                    // maps the other department readers return.
                    ActMap.put(cursor.getString(1), cursor.getString(0));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }


    public synchronized ArrayList<HashMap<String, String>> getAllDepartmentswithAllusers() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // pseudo department standing for all users, listed first
        HashMap<String, String> ActMap = new HashMap<String, String>();
        ActMap.put("deptid", "786");
        ActMap.put("deptname", "< All Users >");
        ActMap.put("isComp", "no");
        ActList.add(ActMap);


        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap1 = new HashMap<String, String>();
                    ActMap1.put("deptid", cursor.getString(0));
                    ActMap1.put("deptname", cursor.getString(1));
                    ActMap1.put("isComp", cursor.getString(2));

                    ActList.add(ActMap1);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;

    }

    /**
     * Getting all department ids
     **/
    public synchronized Set<String> getAllDepartmentsSet() {

        // A set drops the ORDER BY order and collapses duplicate ids.
        Set<String> ActList = new HashSet<String>();



        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public synchronized ArrayList<HashMap<String, String>> getAllDepartments() {
        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM departments ORDER By genDept DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Column indexes assume departments is laid out as deptid, deptname, isComp,
                    // because the query selects *.
                    ActMap.put("deptid", cursor.getString(0));
                    ActMap.put("deptname", cursor.getString(1));
                    ActMap.put("isComp", cursor.getString(2));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    /***
     * Delete all departments
     ***/
    public String deleteAllDepartment() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deletedDept = "DELETE from departments";
        try {
            db.execSQL(deletedDept);
        }catch (Exception  e){
            e.printStackTrace();
        }
        // Returns "yes" whether or not the delete succeeded, since errors are only printed. The
        // same holds for every other delete method here.
        return "yes";
    }
    public synchronized void updateDepartment(String uid, String deptname, String isComp) {
        String selectQuery = "";
        SQLiteDatabase db = this.getWritableDatabase();

        selectQuery = "UPDATE departments SET deptname=?,isComp=? where deptid=?";
        try {
            // Bind order must follow the placeholders: name, flag, then the id in the WHERE
            // clause.
            db.execSQL(selectQuery, new Object[]{deptname, isComp, uid});
        }catch (Exception  e){
            e.printStackTrace();
        }

    }
    public synchronized void insertTicketData(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", map.get("uid"));
        values.put("issuetypeid", map.get("issuetypeid"));
        values.put("departmentid", map.get("departmentid"));
        values.put("locationcode", map.get("locationcode"));
        values.put("customdata", map.get("customdata"));
        values.put("time", map.get("time"));
        values.put("reportlat", map.get("reportlat"));
        values.put("reportlng", map.get("reportlng"));
        values.put("lac", map.get("lac"));
        values.put("cid", map.get("cid"));
        values.put("mcc", map.get("mcc"));
        values.put("mnc", map.get("mnc"));
        values.put("txnid", map.get("txnid"));
        values.put("licenceid", map.get("licenceid"));
        values.put("siteId", map.get("siteId"));




        // Inserting Row
        try {
            // insert reports a failed row by returning -1 instead of throwing, so this catch only
            // sees other errors. Keys absent from the map are stored as NULL.
            db.insert("ticket", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public String deleteticketData(String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from ticket  where uid=?";
        try {
            // Removes every ticket row with this uid. Zero matches is not an error.
            db.execSQL(selectQuery, new Object[]{uid});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";


    }

    public synchronized ArrayList<HashMap<String, String>> getticketData() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM ticket";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Indexes 0 to 14 rely on the ticket table columns being in the same order as
                    // the keys written by insertTicketData.
                    ActMap.put("uid", cursor.getString(0));
                    ActMap.put("issuetypeid", cursor.getString(1));
                    ActMap.put("departmentid", cursor.getString(2));
                    ActMap.put("locationcode", cursor.getString(3));
                    ActMap.put("customdata", cursor.getString(4));
                    ActMap.put("time", cursor.getString(5));
                    ActMap.put("reportlat", cursor.getString(6));
                    ActMap.put("reportlng", cursor.getString(7));
                    ActMap.put("lac", cursor.getString(8));
                    ActMap.put("cid", cursor.getString(9));
                    ActMap.put("mcc", cursor.getString(10));
                    ActMap.put("mnc", cursor.getString(11));
                    ActMap.put("txnid", cursor.getString(12));
                    ActMap.put("licenceid", cursor.getString(13));
                    ActMap.put("siteId", cursor.getString(14));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public synchronized void insertIssueData(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", map.get("uid"));
        values.put("issuetypeid", map.get("issuetypeid"));
        values.put("departmentid", map.get("departmentid"));
        values.put("locationcode", map.get("locationcode"));
        values.put("customdata", map.get("customdata"));
        values.put("time", map.get("time"));
        values.put("reportlat", map.get("reportlat"));
        values.put("reportlng", map.get("reportlng"));
        values.put("lac", map.get("lac"));
        values.put("cid", map.get("cid"));
        values.put("mcc", map.get("mcc"));
        values.put("mnc", map.get("mnc"));
        values.put("txnid", map.get("txnid"));
        values.put("licenceid", map.get("licenceid"));
        values.put("siteId", map.get("siteId"));
        values.put("flagobj", map.get("flagobj"));

        // Inserting Row
        try {
            // Same fields as a ticket plus flagobj. A failed row returns -1 rather than throwing.
            db.insert("issue", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public synchronized ArrayList<HashMap<String, String>> getIssueData() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM issue";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Indexes 0 to 15 rely on the issue table column order, with flagobj last.
                    ActMap.put("uid", cursor.getString(0));
                    ActMap.put("issuetypeid", cursor.getString(1));
                    ActMap.put("departmentid", cursor.getString(2));
                    ActMap.put("locationcode", cursor.getString(3));
                    ActMap.put("customdata", cursor.getString(4));
                    ActMap.put("time", cursor.getString(5));
                    ActMap.put("reportlat", cursor.getString(6));
                    ActMap.put("reportlng", cursor.getString(7));
                    ActMap.put("lac", cursor.getString(8));
                    ActMap.put("cid", cursor.getString(9));
                    ActMap.put("mcc", cursor.getString(10));
                    ActMap.put("mnc", cursor.getString(11));
                    ActMap.put("txnid", cursor.getString(12));
                    ActMap.put("licenceid", cursor.getString(13));
                    ActMap.put("siteId", cursor.getString(14));
                    ActMap.put("flagobj", cursor.getString(15));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }
    public String deleteissueData(String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from issue  where uid=?";
        try {
            // Removes all issue rows with this uid. An unknown uid deletes nothing and still
            // returns "yes".
            db.execSQL(selectQuery, new Object[]{uid});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";


    }

    public String deleteAllissueData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from issue";
        try {
            db.execSQL(selectQuery);
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";
    }

    public synchronized void insertissuecomment(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", map.get("uid"));
        values.put("issueid", map.get("issueid"));
        values.put("comment",map.get("comment"));
        values.put("type",map.get("type"));
        values.put("txnid", map.get("txnid"));
        values.put("isTicket", map.get("isTicket"));


        // Inserting Row
        try {
            db.insert("issueComment", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public synchronized ArrayList<HashMap<String, String>> getissuecomment() {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        // Select All Query
        String selectQuery = "SELECT * FROM issueComment";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Indexes 0 to 5 rely on the issueComment column order matching the keys in
                    // insertissuecomment.
                    ActMap.put("uid", cursor.getString(0));
                    ActMap.put("issueid", cursor.getString(1));
                    ActMap.put("comment", cursor.getString(2));
                    ActMap.put("type", cursor.getString(3));
                    ActMap.put("txnid", cursor.getString(4));
                    ActMap.put("isTicket", cursor.getString(5));

                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public String deleteissuecomment(String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches comments by their own uid column, not by issueid.
        String selectQuery = "DELETE from issueComment  where uid=?";
        try {
            db.execSQL(selectQuery, new Object[]{uid});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";


    }

    public String deleteAllIssuecomment() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deletelargeimage = "DELETE from issueComment";
        try {
            db.execSQL(deletelargeimage);
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";

    }

    public synchronized void DeleteRefImageFiles() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT  * FROM RefImage", null);
            // deleting the stored file of every row
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 of RefImage holds the file path. Files go before the rows because
                    // once the rows are deleted the paths are gone; a missing file only makes
                    // delete() return false.
                    File file = new File(cursor.getString(1));
                    file.delete();

                }
                while (cursor.moveToNext());
            }


            cursor.close();
            // Reached only if every row was read without an exception, so a failure mid-loop keeps
            // the rows even though some files may already be gone.
            deleteAllRefImage();

        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public synchronized void insertRefImage(HashMap<String, String> map){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("file",map.get("file"));
            values.put("url",map.get("url"));
            db.insert("RefImage", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }
    }

    public void updateFile(String url,String file) {
        String selectQuery = "";
        SQLiteDatabase db = this.getWritableDatabase();

        selectQuery = "UPDATE RefImage SET file=? where url=?";
        try {
            // Arguments follow the placeholders: the new file first, then the url that selects the
            // row.
            db.execSQL(selectQuery, new Object[]{file, url});
        }catch (Exception  e){
            e.printStackTrace();
        }

    }



    public synchronized ArrayList<HashMap<String, String>> getRefImage(String file) {

        ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM RefImage where file=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{file});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> ActMap = new HashMap<String, String>();
                    // Column 0 of RefImage is read as the url and column 1 as the file.
                    // insertRefImage uses named columns, so it does not depend on this order.
                    ActMap.put("url", cursor.getString(0));
                    ActMap.put("file", cursor.getString(1));
                    ActList.add(ActMap);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }


    public synchronized ArrayList<HashMap<String, String>> getRefImageByUrl(String url) {

            ArrayList<HashMap<String, String>> ActList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only the file column is selected, so index 0 is always the file path.
            Cursor cursor = db.query("RefImage", new String[]{"file"}, "url = ?", new String[]{url}, null, null, null);

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> ActMap = new HashMap<String, String>();
                        ActMap.put("file", cursor.getString(0));
                        ActList.add(ActMap);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
            return ActList;
    }

    public String deleteAllRefImage() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "DELETE from RefImage ";
        try {
            db.execSQL(selectQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "yes";

    }




    public synchronized void insertlargeMediaChecklist(String medianame) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediafile", medianame);
        // New rows start as 'uncompressed', which is what getUnCompressedVideoMedia filters on.
        values.put("coloumalpha", "uncompressed");
        // Same rule as the other media inserts: "/x/y.mp4" gives "y.mp4", and a path without '/'
        // is kept whole. A null argument throws before the try and reaches the caller.
        String name= medianame.substring(medianame.lastIndexOf("/") + 1);
        values.put("medianame", name);

        // Inserting Row
        try {
            db.insert("videosdb", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    public void updateVideoCompressed(String medianame, String videofile) {
        String selectQuery = "";
        SQLiteDatabase db = this.getWritableDatabase();
        // The literal 'compresed' must stay spelled exactly as the filter in
        // getCompressedVideoMedia, or updated rows will no longer be found there. Rows are matched
        // by medianame and get a new mediafile path, so afterwards deleteVideofile must be given
        // that new path.
        selectQuery = "UPDATE videosdb SET coloumalpha='compresed',mediafile=? where medianame=?";
        try {
            db.execSQL(selectQuery, new Object[]{videofile, medianame});
        }catch (Exception  e){
            e.printStackTrace();
        }

    }


    public String deleteVideofile(String medianame) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the mediafile column, not medianame, so the full stored path is expected here
        // despite the parameter name.
        String selectQuery = "DELETE from videosdb where mediafile=?";
        try {
            db.execSQL(selectQuery, new Object[]{medianame});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";

    }




    public synchronized ArrayList<String> getUnCompressedVideoMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        // Rows marked by insertlargeMediaChecklist and not yet passed through
        // updateVideoCompressed.
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'uncompressed'";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Returns only the first column of each videosdb row.
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }


    public synchronized ArrayList<String> getCompressedVideoMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM videosdb where coloumalpha= 'compresed'";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }

        return ActList;
    }


    public synchronized ArrayList<String> getVideoMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM videosdb";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public  synchronized void insertlargeMedia(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediafile", map.get("mediafile"));
        String name=map.get("mediafile");
        // Derives medianame from the path, e.g. "/m/v.3gp" gives "v.3gp". A null mediafile throws
        // here, outside the try.
        String medianame= name.substring(name.lastIndexOf("/")+1);
        values.put("medianame", medianame);
        values.put("msguid", map.get("msguid"));
        // Logs the full path before inserting, even if the insert later fails.
        Log.i("Videolinks2",name);

        // Inserting Row
        try {
            db.insert("largemedia", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }



    public  synchronized void insertlargemedianew(HashMap<String, String> map) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The row is committed only if setTransactionSuccessful runs. A failed bind or execute
        // skips it, and endTransaction then rolls the insert back.
        db.beginTransaction();
        String name=map.get("mediafile");
       // Keeps the text after the last '/', e.g. "/a/b/clip.mp4" gives "clip.mp4". With no '/' the
       // index is -1 + 1 = 0, so the whole string is kept. A null mediafile throws before the try.
       String namme= name.substring(name.lastIndexOf("/")+1);

        String INSERT_ROW_SQL = "INSERT INTO largemedia (mediafile,msguid,medianame) VALUES (?,?,?)";
        SQLiteStatement statement = db.compileStatement(INSERT_ROW_SQL);





            try {
                // bindString rejects a null value, so a missing mediafile or msguid throws here
                // and the insert is rolled back.
                statement.bindString(1, map.get("mediafile"));
                statement.bindString(2, map.get("msguid"));
                statement.bindString(3, namme);

                statement.execute();
                statement.clearBindings();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }

        db.endTransaction();


    }



    public synchronized int isLargeMediaSynced(String medname) {
        ArrayList<String> ActList = new ArrayList<String>();

        String selectQuery = "SELECT * FROM largemedia WHERE medianame=?";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{medname});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Only the row count is used. Zero means no largemedia row has this medianame,
                    // and it is also returned when the query fails.
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }

        // The count can exceed 1 when the same medianame was inserted more than once.
        return ActList.size();
    }



    public synchronized String getlargeMediaByUid(String msguid){
        String result="false";
        String selectQuery = "SELECT * FROM largemedia where msguid=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{msguid});
            if (cursor.moveToFirst()) {
                // Returns the string "true" if any row matches, else "false". A failed query also
                // gives "false".
                result = "true";
            }
            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return result;
    }

    public synchronized ArrayList<String> getlargeMedia() {

        ArrayList<String> ActList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM largemedia";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Returns only the first column of each largemedia row.
                    ActList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception  e){
            e.printStackTrace();
        }
        return ActList;
    }

    public String deleteLargeMediafile(String mediafile) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the full stored path, so a bare medianame will not match.
        String selectQuery = "DELETE from largemedia where mediafile=?";
        try {
            db.execSQL(selectQuery, new Object[]{mediafile});
        }catch (Exception  e){
            e.printStackTrace();
        }
        return "yes";

    }

    public synchronized void insertMedia(HashMap<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediafile", map.get("mediafile"));
        String name=map.get("mediafile");
        // Same derivation as above; only the path and its last segment are stored.
        String medianame= name.substring(name.lastIndexOf("/")+1);
        values.put("medianame", medianame);

        // Inserting Row
        try {
            db.insert("media", null, values);
        }catch (Exception  e){
            e.printStackTrace();
        }

    }

    /*
     * SQLite helper for the media, userTrackDb, reportDb, commentDb, currentuser and slots tables.
     * Reads pick columns by position, so each index below depends on the table's column order. Most
     * methods catch and print SQL errors, so a failed query yields an empty result instead of
     * throwing.
     */


    public synchronized void insertMediawithMetaData(HashMap<String, String> mediamap, String metadata,String blankimgvalue) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("mediafile", mediamap.get("mediafile"));
        String tempmedianame = mediamap.get("mediafile");
        // The stored name is the text after the last "/". For example, "/sdcard/a/b.jpg" becomes
        // "b.jpg". With no slash, lastIndexOf gives -1, so +1 keeps the whole string. A null
        // mediafile throws here, before the try, and nothing is written.
        values.put("medianame", tempmedianame.substring(tempmedianame.lastIndexOf("/") + 1));
        values.put("metadata", metadata);
        values.put("blankimagevalue", blankimgvalue);
        try {
            db.insert("media", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the number of media rows with this file name, not a flag. 0 means the name is not in
     * the table.
     */
    public synchronized int isMediaSynced(String medianame) {
        ArrayList<String> medianames = new ArrayList<>();
        String selectQuery = "SELECT * FROM media WHERE medianame = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(medianame)});
            if (cursor.moveToFirst()) {
                do {
                    medianames.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return medianames.size();
    }

    public synchronized ArrayList<HashMap<String, String>> getMediaforSYnc() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        String selectQuery = "SELECT * FROM media";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Column 0 is returned under the key "bloburl".
                    map.put("bloburl", cursor.getString(0));

                    // Columns 2 and 3 are read separately, so a failure on either one drops just
                    // that key and still keeps the row.
                    try {
                        map.put("metadata", cursor.getString(2));
                    } catch (Exception e) {
                    }

                    try {
                        map.put("blankimagevalue", cursor.getString(3));
                    } catch (Exception e) {
                    }

                    myArrList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArrList;
    }

    public synchronized ArrayList<String> getMedia() {
        ArrayList<String> mediaFiles = new ArrayList<>();
        String selectQuery = "SELECT * FROM media";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    mediaFiles.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFiles;
    }

    public String deleteMediafile(String mediafile) {
        SQLiteDatabase table = this.getWritableDatabase();
        String selectQuery = "DELETE from media where mediafile=?";
        try {
            table.execSQL(selectQuery, new Object[]{mediafile});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }

    public String deleteAllMediafile() {
        SQLiteDatabase table = this.getWritableDatabase();
        try {
            table.execSQL("DELETE from media ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    //Usertrack and battery data
    public synchronized void insertUserTrackData(HashMap<String, String> data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", data.get("uid"));
        values.put("logTime", data.get("logTime"));
        values.put("lat", data.get("lat"));
        values.put("long", data.get("long"));
        values.put("accuracy", data.get("accuracy"));
        values.put("batteryLevel", data.get("batteryLevel"));

        values.put("gpsstatus", data.get("gpsstatus"));
        values.put("lac", data.get("lac"));
        values.put("cid", data.get("cid"));
        values.put("speed", data.get("speed"));

        values.put("gprsstatus", data.get("gprsstatus"));
        values.put("mcc", data.get("mcc"));
        values.put("mnc", data.get("mnc"));
        values.put("locTime", data.get("locTime"));

        values.put("gpsStuck", data.get("gpsStuck"));
        values.put("txnid", data.get("txnid"));

        try {
            db.insert("userTrackDb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized ArrayList<HashMap<String, String>> getUserTrackdata() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        // Columns 0 to 15 are mapped in the same order as the keys written by insertUserTrackData.
        String selectQuery = "SELECT  * FROM userTrackDb";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();

                    map.put("uid", cursor.getString(0));
                    map.put("logTime", cursor.getString(1));
                    map.put("lat", cursor.getString(2));
                    map.put("long", cursor.getString(3));
                    map.put("accuracy", cursor.getString(4));
                    map.put("batteryLevel", cursor.getString(5));

                    map.put("gpsstatus", cursor.getString(6));
                    map.put("lac", cursor.getString(7));
                    map.put("cid", cursor.getString(8));
                    map.put("speed", cursor.getString(9));

                    map.put("gprsstatus", cursor.getString(10));
                    map.put("mcc", cursor.getString(11));
                    map.put("mnc", cursor.getString(12));
                    map.put("locTime", cursor.getString(13));

                    map.put("gpsStuck", cursor.getString(14));
                    map.put("txnid", cursor.getString(15));

                    myArrList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArrList;
    }

    public void updateUserTrackUid(String oldtxnid, String newtxnid) {
        SQLiteDatabase table = this.getWritableDatabase();
        // Moves every track row from the old uid to the new one, so a later deleteUserTrackData
        // with the new value finds them.
        String selectQuery = "UPDATE userTrackDb SET uid=? where uid=?";
        try {
            table.execSQL(selectQuery, new Object[]{newtxnid, oldtxnid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is matched against the uid column. The method returns "yes" whether or not any
     * row was deleted.
     */
    public String deleteUserTrackData(String txnid) {
        SQLiteDatabase table = this.getWritableDatabase();
        String selectQuery = "DELETE from userTrackDb where uid = ?";
        try {
            table.execSQL(selectQuery, new Object[]{txnid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";

    }

    public String deleteAllUserTrackData() {
        SQLiteDatabase table = this.getWritableDatabase();
        try {
            table.execSQL("DELETE from userTrackDb ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    public synchronized void insertreportData(HashMap<String, String> data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", data.get("uid"));
        values.put("reporttypeid", data.get("reporttypeid"));
        values.put("locationcode", data.get("locationcode"));
        values.put("customdata", data.get("customdata"));
        values.put("time", data.get("time"));
        values.put("reportlat", data.get("reportlat"));
        values.put("reportlng", data.get("reportlng"));
        values.put("lac", data.get("lac"));
        values.put("cid", data.get("cid"));
        values.put("mcc", data.get("mcc"));
        values.put("mnc", data.get("mnc"));
        values.put("txnid", data.get("txnid"));
        // The map keys scheduleid, slotid and departmentid are lowercase, but the column names are
        // camelCase.
        values.put("scheduleId", data.get("scheduleid"));
        values.put("slotId", data.get("slotid"));
        values.put("departmentId", data.get("departmentid"));
        values.put("starttime", data.get("starttime"));
        values.put("scheduledOn", data.get("scheduledOn"));
        values.put("siteId", data.get("siteId"));
        values.put("userId", data.get("userId"));
        // Every new report starts offline. updateReportId later marks it online once a report id
        // is known.
        values.put("status", "offline");
        values.put("temptime", data.get("temptime"));
        values.put("timeinms", data.get("timeinms"));
        values.put("metadata", data.get("metadata"));
        try {
            db.insert("reportDb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateReportId(String txnid, String reportid) {
        SQLiteDatabase table = this.getWritableDatabase();
        // The row is matched on its uid column. Marking it online moves it out of the offline
        // queue and into getreportDataOnline.
        String selectQuery = "UPDATE reportDb SET status='online' ,reportId=? where uid=?";
        try {
            table.execSQL(selectQuery, new Object[]{reportid, txnid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no WHERE clause, so every reportDb row is reset to offline, given the current
     * user's id and stamped with today's dd-MM-yyyy date. Nothing changes when no current user is
     * stored. The caller passes the database handle in and owns it.
     */
    public void updateOldReports(SQLiteDatabase table) {
        String userid = getcurrentuserIdOther(table);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "UPDATE reportDb SET status='offline',userId=?,temptime=?";
            try {
                table.execSQL(selectQuery, new Object[]{userid, getCurrTimeFormat("dd-MM-yyyy")});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public synchronized ArrayList<HashMap<String, String>> getreportDataOffline() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(db);
        if (userid != null && !userid.isEmpty()) {
            // Oldest first by timeinms, so pending reports come out in the order they were
            // captured. Only rows owned by the current user are returned.
            String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' and userId=? ORDER BY timeinms ASC";
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{userid});
                if (cursor.moveToFirst()) {
                    do {
                        // Columns 0 to 18 are mapped in the same order as the keys written by
                        // insertreportData.
                        HashMap<String, String> map = new HashMap<>();

                        map.put("uid", cursor.getString(0));
                        map.put("reporttypeid", cursor.getString(1));
                        map.put("locationcode", cursor.getString(2));
                        map.put("customdata", cursor.getString(3));
                        map.put("time", cursor.getString(4));
                        map.put("reportlat", cursor.getString(5));
                        map.put("reportlng", cursor.getString(6));
                        map.put("lac", cursor.getString(7));
                        map.put("cid", cursor.getString(8));
                        map.put("mcc", cursor.getString(9));
                        map.put("mnc", cursor.getString(10));
                        map.put("txnid", cursor.getString(11));
                        map.put("scheduleId", cursor.getString(12));
                        map.put("slotId", cursor.getString(13));
                        map.put("departmentId", cursor.getString(14));
                        map.put("starttime", cursor.getString(15));
                        map.put("scheduledOn", cursor.getString(16));
                        map.put("siteId", cursor.getString(17));
                        map.put("userId", cursor.getString(18));
                        // Column 23 is read in its own try, so if it cannot be read the map simply
                        // has no "metadata" key and the rest of the row is still returned.
                        try {
                            map.put("metadata", cursor.getString(23));
                        } catch (Exception e) {
                        }
                        myArrList.add(map);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return myArrList;
    }

    public boolean CheckOfflineReports(String scheduleid, String slotid, String location) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hastxn = false;
        // A report only counts when its temptime equals the current time in Global.mobtimeFormat5.
        // If that format is date-only, this checks for a matching offline report made today.
        String currdatetime = getCurrTimeFormat(Global.mobtimeFormat5);
        String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' AND scheduleId=? AND slotId=?"
                + " AND locationcode=? AND temptime=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scheduleid), String.valueOf(slotid),
                    String.valueOf(location), String.valueOf(currdatetime)});
            if (cursor.moveToFirst()) {
                hastxn = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hastxn;
    }

    public boolean CheckOfflineReports(String scheduleid, String slotid) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hastxn = false;
        String currdatetime = getCurrTimeFormat(Global.mobtimeFormat5);
        String selectQuery = "SELECT * FROM reportDb WHERE status = 'offline' AND scheduleId=? AND slotId=?"
                + " AND temptime=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(scheduleid), String.valueOf(slotid),
                    String.valueOf(currdatetime)});
            if (cursor.moveToFirst()) {
                hastxn = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hastxn;
    }

    /**
     * Returns column 0 of the last row in currentuser. Returns null when the table is empty or the
     * query fails. Callers treat null or empty as no signed-in user and skip their work.
     */
    public synchronized String getcurrentuserIdOther(SQLiteDatabase db) {
        String userid = null;
        String selectQuery = "SELECT * FROM currentuser";
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    userid = cursor.getString(0);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userid;
    }

    /**
     * Only the first slot row for the schedule is read. The method returns null, not an empty map,
     * when no row matches or the query fails.
     */
    public synchronized HashMap<String, String> getScheduleInfo(String schid) {
        SQLiteDatabase db = this.getWritableDatabase();
        HashMap<String, String> map = null;
        String selectQuery = "SELECT * FROM slots where scheduleId=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(schid)});
            if (cursor.moveToFirst()) {
                map = new HashMap<>();
                // Columns 9 and 30 are read by position from the slots row.
                map.put("schedulename", cursor.getString(9));
                map.put("reportname", cursor.getString(30));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Returns true when any report row matches the schedule, type, slot and location for the
     * current user. Status is not filtered, so offline and online rows both count. Returns false
     * when no user is stored.
     */
    public synchronized boolean getreportDataOnlinecount(String schid, String tyid, String slotid, String locationcode, String tim) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hasrep = false;
        String userid = getcurrentuserIdOther(db);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "SELECT * FROM reportDb"
                    + " where scheduleId=?"
                    + " AND reporttypeid=?"
                    + " AND slotId=?"
                    + " AND locationcode=?"
                    + " AND userId=?";
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(schid), String.valueOf(tyid),
                        String.valueOf(slotid), String.valueOf(locationcode), userid});
                if (cursor.moveToFirst()) {
                    hasrep = true;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasrep;
    }



    /**
     * Column 19 holds reportId, which updateReportId sets. It is read only for online rows.
     */
    public synchronized ArrayList<HashMap<String, String>> getreportDataOnline() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(db);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "SELECT * FROM reportDb WHERE status = 'online' and userId=?";
            try {
                Cursor cursor = db.rawQuery(selectQuery, new String[]{userid});
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uid", cursor.getString(0));
                        map.put("reporttypeid", cursor.getString(1));
                        map.put("locationcode", cursor.getString(2));
                        map.put("customdata", cursor.getString(3));
                        map.put("time", cursor.getString(4));
                        map.put("reportlat", cursor.getString(5));
                        map.put("reportlng", cursor.getString(6));
                        map.put("lac", cursor.getString(7));
                        map.put("cid", cursor.getString(8));
                        map.put("mcc", cursor.getString(9));
                        map.put("mnc", cursor.getString(10));
                        map.put("txnid", cursor.getString(11));
                        map.put("scheduleId", cursor.getString(12));
                        map.put("slotId", cursor.getString(13));
                        map.put("departmentId", cursor.getString(14));
                        map.put("starttime", cursor.getString(15));
                        map.put("scheduledOn", cursor.getString(16));
                        map.put("siteId", cursor.getString(17));
                        map.put("userId", cursor.getString(18));
                        map.put("reportId", cursor.getString(19));
                        myArrList.add(map);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return myArrList;
    }

    /**
     * Clears only the current user's online rows. Offline rows are kept so they can still be sent.
     * When no user is stored, nothing is deleted, but "yes" is still returned.
     */
    public String deleteAllOnlineSynchedData() {
        SQLiteDatabase table = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(table);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "DELETE from reportDb WHERE status = 'online' and userId=?";
            try {
                table.execSQL(selectQuery, new Object[]{userid});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "yes";
    }

    /**
     * Same as above, but only for rows whose temptime equals the given string exactly. The string
     * has to use the same format that was stored.
     */
    public String deleteAllOnlineSynchedDataByDate(String date) {
        SQLiteDatabase table = this.getWritableDatabase();
        String userid = getcurrentuserIdOther(table);
        if (userid != null && !userid.isEmpty()) {
            String selectQuery = "DELETE from reportDb WHERE status = 'online' and userId=? and temptime=?";
            try {
                table.execSQL(selectQuery, new Object[]{userid, String.valueOf(date)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "yes";
    }

    public synchronized void insertcomment(HashMap<String, String> data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", data.get("uid"));
        values.put("apikey", data.get("apikey"));
        values.put("reportid", data.get("reportid"));
        values.put("comment", data.get("comment"));
        values.put("txnid", data.get("txnid"));

        try {
            db.insert("commentDb", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<HashMap<String, String>> getcomment() {
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        String selectQuery = "SELECT * FROM commentDb";
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Columns 0 to 4 follow the key order of insertcomment.
                    map.put("uid", cursor.getString(0));
                    map.put("apikey", cursor.getString(1));
                    map.put("reportid", cursor.getString(2));
                    map.put("comment", cursor.getString(3));
                    map.put("txnid", cursor.getString(4));
                    myArrList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArrList;
    }

    /**
     * Deletes by the uid column. The result is always "yes".
     */
    public String deletecomment(String txnid) {
        SQLiteDatabase table = this.getWritableDatabase();
        String selectQuery = "DELETE from commentDb  where uid=?";
        try {
            table.execSQL(selectQuery, new Object[]{txnid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "yes";
    }

    public String deleteAllcomment() {
        SQLiteDatabase table = this.getWritableDatabase();
        try {
            table.execSQL("DELETE from commentDb ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }


    /**
     * Parses with Global.svtimeFormat1 in the device's default time zone, then re-formats with
     * Global.mobtimeFormat12.
     */
    public String getformatted(String string) {
        String formattedDate = null;
        SimpleDateFormat originalFormat = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat targetFormat = new SimpleDateFormat(Global.mobtimeFormat12);
        originalFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = originalFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formattedDate = targetFormat.format(date);
        return formattedDate;
    }

    /**
     * Parses the string with Global.svtimeFormat1 in the device's default time zone and returns
     * epoch milliseconds. The same text read on devices in different time zones gives different
     * values.
     */
    public long getSchCreatedDate(String string) {
        SimpleDateFormat originalFormat = new SimpleDateFormat(Global.svtimeFormat1);
        originalFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = originalFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Formats the current moment in the device's default time zone. The result is only comparable
     * with strings made in the same format.
     */
    public static String getCurrTimeFormat(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(Calendar.getInstance().getTime());
    }
}
