// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The address layout of the stand-in server: the path served for every {@code Global} link name,
 * the upload paths the app's SyncService posts its queued rows to, and the text formats of times.
 * {@code Global.formatLink(name)} is expected to return {@code baseUrl() + LINKS.get(name)} and
 * {@code Global.getImageUploadUrl(file)} to return {@code filesUrl() + file}, so the app's
 * {@code Global} can copy these strings as its link constants.
 */
public final class Routes {

    /** Path prefix of every JSON endpoint; it contains "app" so the login screens do not fail over. */
    public static final String API_PREFIX = "/app/";
    /**
     * Path prefix under which uploaded (and seeded) files are served by GET. The app takes a file's
     * name as the sixth '/'-separated part of its address, so the name follows two folders.
     */
    public static final String FILES_PREFIX = "/files/media/";

    /** Server-to-app timestamps (what {@code Global.svtimeFormat1} should be), local time zone. */
    public static final String SV_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** Day keys sent by the app ({@code Global.mobtimeFormat5}) and returned in review "date". */
    public static final String DAY = "dd-MM-yyyy";
    /** Clock text of review rows shown as they are ({@code Global.mobtimeFormat2}). */
    public static final String CLOCK = "hh:mm a";
    /** Display text of dates shown as they are (issue "duedate", ticket "createdDate", gallery). */
    public static final String DISPLAY = "dd MMM yyyy, hh:mm a";

    /** Global link name -> path under {@link #API_PREFIX}; the 46 names the app calls. */
    public static final Map<String, String> LINKS;
    /** SyncService queue -> upload path under {@link #API_PREFIX}. */
    public static final Map<String, String> UPLOADS;

    /** Raw or multipart file upload; the file is stored under its original name. */
    public static final String FILE_UPLOAD = "upload";
    /** Drains the push messages queued for the caller (the stand-in FCM delivers them). */
    public static final String PUSHES = "pushes";

    static {
        Map<String, String> l = new LinkedHashMap<>();
        // auth and settings
        l.put("LoginLink", "login");
        l.put("loginppzlink", "login/sso");
        l.put("RegisterLink", "register");
        l.put("newSettingsLink", "settings");
        l.put("globalizationSettings", "settings/globalization");
        l.put("ForgotPinLink", "pin/forgot");
        l.put("ChangePinLink", "pin/change");
        l.put("logout", "logout");
        // dashboard
        l.put("newDashboardApi", "dashboard/issues");
        l.put("newgetReports", "reports");
        l.put("MultiSIteData", "dashboard/multisite");
        // reports
        l.put("getreportbyid", "report");
        l.put("getReportByid", "report/reviews");
        l.put("GETCHECKLISTCOMMENTS", "reports/comments");
        l.put("PrevReportDetails", "report/previous");
        l.put("locationhistory", "location/history");
        // drafts
        l.put("DraftList", "drafts");
        l.put("SaveDraft", "draft/save");
        l.put("Discarddraft", "draft/discard");
        // issues
        l.put("getMyIssues", "issues/mine");
        l.put("getRaisedIssues", "issues/raised");
        l.put("getDepartmentIssues", "issues/department");
        l.put("closedIssueLink", "issues/closed");
        l.put("getIssuesByLocation", "issues/location");
        l.put("getIssueReportLink", "issue");
        l.put("acceptIssueLink", "issue/accept");
        l.put("assignIssue", "issue/assign");
        l.put("changeStatus", "issue/status");
        l.put("changeDueDate", "issue/due-date");
        // tickets
        l.put("getTicketLink", "tickets");
        l.put("closedTicketLink", "tickets/closed");
        l.put("getTicketdetailLink", "ticket");
        l.put("addTicketStatusLink", "ticket/status");
        // messages and chats
        l.put("getMessages", "messages");
        l.put("getresponses", "message/responses");
        l.put("getExcelResponse", "message/export");
        l.put("sendresponse", "chat/feedback");
        l.put("groupchatlist", "chats/groups");
        l.put("chatslist", "chats");
        l.put("groupchatrespond", "chat/send");
        l.put("Editgroup", "group/edit");
        l.put("Removeusergroup", "group/remove-user");
        // documents, gallery, beats
        l.put("getdocuments", "documents");
        l.put("getgalleryImages", "gallery");
        l.put("getbeatLocations", "beats/locations");
        l.put("getbeats", "beats");
        LINKS = Collections.unmodifiableMap(l);

        Map<String, String> u = new LinkedHashMap<>();
        u.put("reportstable/draftsreportstable", "sync/report");
        u.put("reportDb", "sync/checkin");
        u.put("commentDb", "sync/report-comment");
        u.put("issue", "sync/issue");
        u.put("ticket", "sync/ticket");
        u.put("issueComment", "sync/issue-comment");
        u.put("issueRead", "sync/issue-read");
        u.put("messages", "sync/message");
        u.put("responses", "sync/response");
        u.put("responses (deletes)", "sync/response-delete");
        u.put("chats", "sync/chat");
        u.put("chats (deletes)", "sync/chat-delete");
        u.put("CreateGroup", "sync/group");
        u.put("messagesUsers", "sync/message-users");
        u.put("userTrackDb", "sync/track");
        u.put("shiftRecord", "sync/shift");
        u.put("media/largemedia/videosdb", FILE_UPLOAD);
        UPLOADS = Collections.unmodifiableMap(u);
    }

    private Routes() {
    }
}
