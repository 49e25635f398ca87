package com.velranex.trackd.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.BeatPatrol.BeatLocations;
import com.velranex.trackd.BeatPatrol.SingleLocationBeat;
import com.velranex.trackd.Checklist.ChecklistReport;
import com.velranex.trackd.Checklist.beatMap;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** BeatLocations by date, SingleLocationBeat, and beatMap with the tag and report positions. */
@RunWith(RobolectricTestRunner.class)
public class BeatsTest {

    @After
    public void forgetThePushesSent() throws Exception {
        AppHarness.forgetPushes();
    }

    @Test
    public void beatLocationsOfADayLeadToALocationsBeatsAndTheirReportOrMap() throws Exception {
        // Asha checks in at the Main Entrance tag from 300 m away: an alert beat.
        JSONObject checkin = Steps.postAs(Steps.ASHA, "sync/checkin", new JSONObject().put("uid", UUID.randomUUID().toString())
                .put("siteId", "site-harbour").put("locationcode", "HP-001").put("reportlat", "51.5099").put("reportlng", "-0.1276"));
        assertEquals("1", checkin.getString("status"));
        Activity home = Steps.home(Steps.ELENA, "5555");
        home.findViewById(R.id.laybeat).performClick();
        Intent opened = AppHarness.next();
        assertEquals(BeatLocations.class.getName(), opened.getComponent().getClassName());
        Activity beats = AppHarness.open(opened).get();

        // Each enabled tag of the site with the day's beat count, as the server counts them.
        String today = new SimpleDateFormat(Global.mobtimeFormat6).format(new java.util.Date());
        JSONArray server = serverBeatLocations(today);
        LinearLayout rows = beats.findViewById(R.id.locationlist);
        AppHarness.waitFor("the tags", () -> rows.getChildCount() == server.length());
        for (int i = 0; i < server.length(); i++) {
            String row = AppHarness.texts(rows.getChildAt(i));
            assertTrue(row, row.contains(server.getJSONObject(i).getString("nfcTag")));
            assertTrue(row, row.contains(String.valueOf(server.getJSONObject(i).getJSONArray("report").length())));
        }
        assertTrue(Steps.texts(beats), Steps.texts(beats).contains("Asha Patel"));

        // Yesterday: the Site Walk Asha submitted in the Plant Room.
        pickDate(beats, R.id.beattDateLayout, -1);
        String yesterday = dayText(-1);
        assertEquals(yesterday, ((android.widget.TextView) beats.findViewById(R.id.beatdate)).getText().toString());
        JSONArray before = serverBeatLocations(yesterday);
        AppHarness.waitFor("yesterday's tags", () -> rows.getChildCount() == before.length());
        String plant = AppHarness.texts(rows.getChildAt(indexOf(before, "Plant Room")));
        assertTrue(plant, plant.contains("Asha Patel"));

        // Back to today, then the Main Entrance row.
        pickDate(beats, R.id.beattDateLayout, 0);
        AppHarness.waitFor("today's tags", () -> rows.getChildCount() == server.length());
        int entrance = indexOf(serverBeatLocations(today), "Main Entrance");
        AppHarness.drain();
        rows.getChildAt(entrance).performClick();
        Intent single = AppHarness.next();
        assertEquals(SingleLocationBeat.class.getName(), single.getComponent().getClassName());
        assertEquals("HP-001", single.getStringExtra("locCode"));
        assertEquals("Main Entrance", single.getStringExtra("name"));
        assertEquals("1 Harbour Way , Dockside , London", single.getStringExtra("address"));
        assertEquals(today, single.getStringExtra("date"));
        Activity location = AppHarness.open(single).get();
        assertTrue(Steps.texts(location).contains("1 Harbour Way , Dockside , London"));

        JSONArray visits = Steps.postAs(Steps.ELENA, "beats", new JSONObject().put("siteId", "site-harbour")
                .put("date", today).put("locationCode", "HP-001")).getJSONArray("beats");
        LinearLayout beatRows = location.findViewById(R.id.beatlist);
        AppHarness.waitFor("the beats", () -> beatRows.getChildCount() == visits.length());
        // A report beat opens its checklist report.
        int report = indexOfKey(visits, "reportId", "rep-1");
        beatRows.getChildAt(report).performClick();
        Intent checklist = AppHarness.next();
        assertEquals(ChecklistReport.class.getName(), checklist.getComponent().getClassName());
        assertEquals("rep-1", checklist.getStringExtra("reportid"));
        // The alert check-in opens the map of where the tag is and where the beat was made.
        int alert = indexOfKey(visits, "reportId", checkin.getString("_id"));
        assertEquals("1", visits.getJSONObject(alert).getString("alert"));
        beatRows.getChildAt(alert).performClick();
        Intent map = AppHarness.next();
        assertEquals(beatMap.class.getName(), map.getComponent().getClassName());
        JSONObject tag = new JSONObject(map.getStringExtra("tagLoc"));
        JSONObject made = new JSONObject(map.getStringExtra("reportLoc"));
        assertEquals(51.5072, tag.getDouble("lat"), 1e-6);
        assertEquals(51.5099, made.getDouble("lat"), 1e-6);

        // On the map: a red marker where the beat was made and a green one on the tag.
        beatMap shown = AppHarness.<beatMap>open(map).get();
        List<Object[]> calls = new ArrayList<>();
        BitmapDescriptorFactory.zza(recorder(zze.class, calls));
        shown.onMapReady(new GoogleMap(recorder(IGoogleMapDelegate.class, calls)));
        List<MarkerOptions> markers = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals("addMarker")) {
                markers.add((MarkerOptions) ((Object[]) call[1])[0]);
            }
        }
        assertEquals(2, markers.size());
        assertEquals("Report Location", markers.get(0).getTitle());
        assertEquals(51.5099, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals("Tag Location", markers.get(1).getTitle());
        assertEquals(-0.1276, markers.get(1).getPosition().longitude, 1e-6);
    }

    @Test
    public void aDayWithoutBeatsAndNoNetworkSaySo() throws Exception {
        Steps.home(Steps.ELENA, "5555");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SingleLocationBeat.class)
                .putExtra("locCode", "HP-002").putExtra("name", "Plant Room").putExtra("address", "1 Harbour Way")
                .putExtra("date", dayText(-3));
        Activity location = AppHarness.open(i).get();
        AppHarness.waitFor("the empty day", () -> text(location, R.id.nobeats).equals(location.getString(R.string.nobeatfound)));
        assertEquals(1f, location.findViewById(R.id.nobeats).getAlpha(), 0.01f);

        AppHarness.offline(true);
        Activity beats = AppHarness.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BeatLocations.class)).get();
        assertEquals(beats.getString(R.string.nointernet), text(beats, R.id.nobeats));
        AppHarness.offline(false);

        // The day's tags are shown, then the network drops and another day is picked.
        Activity loaded = AppHarness.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BeatLocations.class)).get();
        LinearLayout rows = loaded.findViewById(R.id.locationlist);
        AppHarness.waitFor("the tags", () -> rows.getChildCount() > 0);
        AppHarness.offline(true);
        pickDate(loaded, R.id.beattDateLayout, -1);
        assertEquals(loaded.getString(R.string.nointernet), text(loaded, R.id.nobeats));
        assertEquals(android.view.View.VISIBLE, loaded.findViewById(R.id.nobeats).getVisibility());
        AppHarness.offline(false);
    }

    // ------------------------------------------------------------------------------------- steps

    /** Opens the screen's date picker, sets the day (days from today) and confirms. */
    private static void pickDate(Activity screen, int dateLayout, int days) throws Exception {
        screen.findViewById(dateLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.datePicker1);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.pump(100);
    }

    private static String dayText(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(Global.mobtimeFormat6).format(c.getTime());
    }

    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    private static JSONArray serverBeatLocations(String day) throws Exception {
        return Steps.postAs(Steps.ELENA, "beats/locations", new JSONObject().put("siteId", "site-harbour").put("date", day))
                .getJSONArray("beatLocations");
    }

    private static int indexOf(JSONArray locations, String tag) throws Exception {
        return indexOfKey(locations, "nfcTag", tag);
    }

    private static int indexOfKey(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return i;
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + rows);
    }

    /**
     * The maps service's side of a map: an object of the service's interface that records each
     * call (name and arguments) and answers with further such objects, as the service would
     * answer with its own.
     */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(new Object[] {method.getName(), args});
            Class<?> r = method.getReturnType();
            if (r.isInterface()) {
                return recorder(r, calls);
            } else if (r == boolean.class) {
                return false;
            } else if (r == int.class) {
                return 0;
            } else if (r == float.class) {
                return 0f;
            } else if (r == long.class) {
                return 0L;
            } else if (r == double.class) {
                return 0d;
            }
            return null;
        });
    }
}
