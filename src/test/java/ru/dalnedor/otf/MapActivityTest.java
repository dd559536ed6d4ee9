/*
 * Robolectric tests for the map screen, run in native graphics mode so marker bitmaps hold real
 * pixels. start builds a MapActivity, captures its GoogleMap through getMapAsync and waits for
 * marker views. The other helpers work on the activity, map and markerViews fields that start
 * sets. The tests cover the status bar colour taken from the stored primary colour, the location
 * permission flow and the camera move, one marker per pickup point for two project ids, opening a
 * point's dialog, and what choosing a point does.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {
    /**
     * The same array serves as the expected permission request and as the permissions passed back
     * to the result callback.
     */
    private static final String[] FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private MapActivity activity;
    private GoogleMap map;
    /**
     * GoogleMap.addMarker adds one ImageView per marker to this view, in the order the markers are
     * added, so child i belongs to the (i+1)-th marker.
     */
    private ViewGroup markerViews;

    /**
     * Each call replaces activity, map and markerViews, so a second start in the same test checks
     * a fresh activity that reads the preferences again.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback is posted to the main looper, so map stays null until the looper is idled
        // below.
        fragment.getMapAsync(googleMap -> map = googleMap);
        markerViews = (ViewGroup) fragment.requireView();
        // If no marker appears within the polling limit, start returns anyway and the assertions
        // that follow fail.
        idleUntil(() -> markerViews.getChildCount() > 0);
    }

    /**
     * Idles the main looper and then checks done, up to 300 times with a 10 ms pause between
     * tries, about 3 seconds at most. The pause lets work running off the main thread post its
     * result before the next idle.
     */
    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after idling, so pending tasks are drained at least
            // once even when it is already true.
            if (done.getAsBoolean()) return;
            LockSupport.parkNanos(10_000_000);
        }
    }

    /**
     * Only latitude is set, so longitude stays 0. The fix is stored under "gps", the provider that
     * the location client reads, and 48.47 is the latitude that assertCamera later expects.
     */
    private void setLastLocation() {
        Location location = new Location("gps");
        location.setLatitude(48.47);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", location);
    }

    /**
     * Tolerances are used because latitude and zoom are floating point values.
     */
    private void assertCamera(double latitude, float zoom) {
        assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(zoom, map.getCameraPosition().zoom, 1e-6);
    }

    /**
     * id is 1-based, so point 3 is child index 2. The click goes to the map's marker listener, and
     * the idle lets the dialog commit before it is looked up by the tag "pickupPoint".
     */
    private View tapMarker(int id) {
        markerViews.getChildAt(id - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("pickupPoint").requireView();
    }

    @Test
    public void opensWithPrimaryColourStatusBarAndZoomControls() {
        start(null);
        assertEquals(app.getColor(R.color.colorPrimary), activity.getWindow().getStatusBarColor());
        // No flags are set: colorPrimary counts as dark, so the status bar icons stay light.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(ColorManager.PRIMARY_COLOR, Color.WHITE).commit();
        start(null);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        // White has luminance 1, which is not below 0.5, so the activity must ask for dark icons
        // through the light-status-bar flag.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void grantedLocationIsShownAndCameraStaysWithoutLastLocation() {
        // The permission is granted before start, so my-location is on as soon as the activity is
        // set up.
        shadowOf(app).grantPermissions(FINE_LOCATION);
        start(null);
        assertTrue(map.isMyLocationEnabled());
        // No last location exists, so the camera stays at the map's initial position 0,0 with zoom
        // 0.
        assertCamera(0, 0);
        // Sends a granted result to an activity that was only created, not started; the test
        // passes as long as this call does not throw.
        Robolectric.buildActivity(MapActivity.class).create().get().onRequestPermissionsResult(1, FINE_LOCATION, new int[]{0});
    }

    @Test
    public void locationIsAskedForAndUsedOnlyOnceGranted() {
        // The last fix exists from the start, so a camera move can only come from granting the
        // permission.
        setLastLocation();
        start(null);
        assertArrayEquals(FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Kept by reference: moveCamera is the only thing that replaces the position, so
        // assertSame proves the camera did not move.
        CameraPosition before = map.getCameraPosition();

        // A denial (-1, PERMISSION_DENIED) and an empty result, as for a cancelled request, must
        // both leave the map untouched.
        activity.onRequestPermissionsResult(1, FINE_LOCATION, new int[]{-1});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, map.getCameraPosition());
        assertFalse(map.isMyLocationEnabled());

        // The permission is granted in the shadow as well as in the result array, so the activity
        // sees it whichever one it checks.
        shadowOf(app).grantPermissions(FINE_LOCATION);
        activity.onRequestPermissionsResult(1, FINE_LOCATION, new int[]{0});
        // Polls until the position object changes, since the move can happen after later looper
        // work.
        idleUntil(() -> map.getCameraPosition() != before);
        assertTrue(map.isMyLocationEnabled());
        // 11.7 is the zoom the activity uses when it centres on the last location.
        assertCamera(48.47, 11.7f);
    }

    /**
     * Replacing the activity's listener makes the clicks record markers instead of opening
     * dialogs. List.add returns a boolean, so it fits OnMarkerClickListener directly.
     */
    private void assertMarkers(int count, double firstLatitude) {
        List<Marker> markers = new ArrayList<>();
        map.setOnMarkerClickListener(markers::add);
        for (int i = 0; i < markerViews.getChildCount(); i++) markerViews.getChildAt(i).performClick();
        assertEquals(count, markers.size());
        for (int i = 0; i < count; i++) {
            assertEquals("Пункт самовывоза №" + (i + 1), markers.get(i).getTitle());
            // The int is boxed to Integer for the comparison, so the tags must be Integer point
            // ids; a Long tag would fail.
            assertEquals(i + 1, markers.get(i).getTag());
        }
        assertEquals(firstLatitude, markers.get(0).getPosition().latitude, 1e-9);
        Bitmap icon = ((BitmapDrawable) ((ImageView) markerViews.getChildAt(0)).getDrawable()).getBitmap();
        // The centre pixel of the icon must be exactly this opaque colour, while the corner pixel
        // checked next must be fully transparent.
        assertEquals(0xFFFF9800, icon.getPixel(24, 24));
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
    }

    @Test
    public void everyPickupPointIsAMarkerWithTheAppIcon() {
        start(null);
        // The default project id is the package name, which gives nine points, the first at
        // latitude 48.516976.
        assertMarkers(9, 48.516976);
        // Another project id loads a different set of points: three for this id, the first at
        // 50.527348.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Settings.PROJECT_ID, "ru.dalnedor.coffeetown--17").commit();
        start(null);
        assertMarkers(3, 50.527348);
    }

    @Test
    public void tappingMarkerOpensItsPickupPoint() {
        start(null);
        // Markers 2 and 7 open the dialogs titled with ids 2 and 7, so the marker order matches
        // the point ids.
        assertEquals("Пункт самовывоза №2", ((TextView) tapMarker(2).findViewById(R.id.pickup_point_title)).getText().toString());
        assertEquals("Пункт самовывоза №7", ((TextView) tapMarker(7).findViewById(R.id.pickup_point_title)).getText().toString());
    }

    @Test
    public void choosingPointFinishesWithItsIdOrOpensMainActivity() {
        // With PARAM_FINISH_ON_SELECT the choice goes into the basket, the activity finishes, and
        // the point id becomes the result code.
        start(new Intent(app, MapActivity.class).putExtra(MapActivity.PARAM_FINISH_ON_SELECT, true));
        tapMarker(3).findViewById(R.id.pickup_point_select).performClick();
        assertEquals(3, App.getBasket().getPickupPoint().getId());
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());

        // Without that flag the activity starts MainActivity in a new, cleared task and passes the
        // "order" extra through.
        start(new Intent(app, MapActivity.class).putExtra("order", "42"));
        tapMarker(5).findViewById(R.id.pickup_point_select).performClick();
        // The basket is shared by the whole process, so this checks that point 5 replaced point 3.
        assertEquals(5, App.getBasket().getPickupPoint().getId());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The check is exact, so no flags other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("42", main.getStringExtra("order"));
    }
}
