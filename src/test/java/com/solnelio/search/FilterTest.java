/*
 * Tests the search filter against the test server with a logged-in male user near 5.60, -0.18. The
 * first test seeds nearby and distant users, applies a female, 50 mi, Kumasi filter through
 * FilterActivity_, and checks the saved preferences, the filter dot and the reloaded grid. The
 * second test seeds an applied filter and a last known GPS location, looks up the current place,
 * then clears and applies, checking that the preferences reset.
 */
package com.solnelio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.Search.FilterActivity_;
import com.solnelio.TestSupport;
import com.solnelio.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * A per-instance nanoTime suffix keeps the emails unique across tests and runs.
     */
    private final String run = "." + System.nanoTime() + "@filter.example.com";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn(TestSupport.newUser("Yaw", "yaw" + run, "male", 5.60, -0.18));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appliedFilterIsSavedMarkedAndReloadsTheTab() throws Exception {
        TestSupport.newUser("Efua", "efua" + run, "female", 5.61, -0.18);
        TestSupport.newUser("Kofi", "kofi" + run, "male", 6.69, -1.62);
        TestSupport.newUser("Ama", "ama" + run, "female", 6.69, -1.63);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        RecyclerView grid = main.findViewById(R.id.rvFilterUsers);
        // Before filtering, only one of the three seeded users appears in the grid.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgDot).getVisibility());

        main.findViewById(R.id.tvRight).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        FilterActivity_ filter = Robolectric.buildActivity(FilterActivity_.class, opened.intent).setup().get();
        // Pausing and stopping main while the filter screen is in front matches the device
        // lifecycle. The later restart, result and resume follow Android's order, in which the
        // result arrives before onResume.
        controller.pause().stop();
        filter.findViewById(R.id.tvFemale).performClick();
        ((CrystalSeekbar) filter.findViewById(R.id.sbDist)).setMinStartValue(50).apply();
        assertEquals("50mi.", text(filter, R.id.tvDistRange));
        filter.findViewById(R.id.etLocation).performClick();
        Intent picker = shadowOf(filter).getNextStartedActivityForResult().intent;
        // The place picker is answered directly with Kumasi at 6.69, -1.62, and that latitude is
        // what gets saved.
        shadowOf(filter).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("place", new Place("Kumasi", new LatLng(6.69, -1.62))));
        assertEquals("Kumasi", text(filter, R.id.etLocation));
        filter.findViewById(R.id.tvApply).performClick();

        assertTrue(filter.isFinishing());
        assertEquals("Female", PreferencesHelper.getPreference(filter, "show_me", String.class, ""));
        assertEquals(50, (int) PreferencesHelper.getPreference(filter, "max_distance", Integer.class, 0));
        assertEquals(6.69, PreferencesHelper.getPreference(filter, "latitude", Double.class, 0.0), 0);
        controller.restart();
        shadowOf(main).receiveResult(opened.intent, shadowOf(filter).getResultCode(), null);
        controller.resume();
        // After the filter, Ama is the female near Kumasi. Kofi is near Kumasi too but male, and
        // Efua is female but out of range.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgDot).getVisibility());
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1
                && ((TextView) grid.getChildAt(0).findViewById(R.id.tvName)).getText().toString().equals("Ama"));
    }

    @Test
    public void currentLocationIsLookedUpAndClearResetsTheFilter() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Seeding an applied filter is what makes the clear control tvNext visible.
        PreferencesHelper.putValue(context, "is_filter_applied", true);
        PreferencesHelper.putValue(context, "show_me", "Male");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(5.11);
        here.setLongitude(-1.25);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix at 5.11, -1.25 is what the current-location lookup resolves to
        // "Cape Coast, Ghana".
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FilterActivity_ filter = Robolectric.buildActivity(FilterActivity_.class).setup().get();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tvNext).getVisibility());

        filter.findViewById(R.id.tvCurrentLocation).performClick();
        TestSupport.waitFor(() -> text(filter, R.id.etLocation).equals("Cape Coast, Ghana"));
        filter.findViewById(R.id.tvNext).performClick();
        assertEquals("", text(filter, R.id.etLocation));
        filter.findViewById(R.id.tvApply).performClick();
        // Each default differs from the expected value, so a key left unwritten fails the
        // assertion. After clearing, show_me becomes "Others" and latitude becomes 0.0.
        assertEquals(false, PreferencesHelper.getPreference(filter, "is_filter_applied", Boolean.class, true));
        assertEquals("Others", PreferencesHelper.getPreference(filter, "show_me", String.class, ""));
        assertEquals(0.0, PreferencesHelper.getPreference(filter, "latitude", Double.class, 1.0), 0);
    }
}
