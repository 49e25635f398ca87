package com.velranex.trackd.Support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This helper migrates the app's SQLite store in place, starting from stored versions 76 through
 * 87. The tables created here have no primary key or index, and nearly all of their columns are
 * TEXT.
 */
public class TrakdDB extends SQLiteOpenHelper{
/**
 * onUpgrade passes this field as is to LoadUsersinDB. It holds whatever was assigned before the
 * database was opened.
 */
Context mcontext;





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

            // Starting at 84: currentuser, chats, serverreportssubmittedtable and multisitedata
            // are already current, so the remaining work begins with slots and the report tables.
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




}
