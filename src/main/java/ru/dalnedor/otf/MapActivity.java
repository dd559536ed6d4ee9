/*
 * Shows a map of pickup points and turns a tap on one into a pickup choice stored in the basket.
 * onCreate asks for the map asynchronously; onMapReady keeps it, asks for location permission if
 * needed and starts the marker icon load, which adds the markers once the icon arrives. A marker
 * tap opens a PickupPointFragment with this activity as its listener, and onPickupPointSelected
 * then either returns to the caller or restarts MainActivity. The map field is null until
 * onMapReady, so every method that touches it runs only after that callback.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.fragment.PickupPointFragment;

/**
 * Acts as its own map-ready callback and as the selection listener for every pickup dialog it
 * opens.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback, PickupPointFragment.PickupPointSelectionListener {
    private final String TAG = "OTF_GoogleMaps";
    /**
     * The same code is checked in onRequestPermissionsResult, so other permission results are
     * ignored there.
     */
    private final int REQUEST_PERMISSION_FINE_LOCATION_CODE = 1;

    /**
     * Boolean intent extra: true ends this screen with a result after a pick, while false or
     * absent opens MainActivity instead.
     */
    public static final String PARAM_FINISH_ON_SELECT = "finish_on_select";

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap map;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private boolean finishOnSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Runs before the map is requested, so the status bar is tinted without waiting on the
        // map.
        setColors();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // The map is not available here; it arrives later in onMapReady.
        mapFragment.getMapAsync(this);

        finishOnSelect = getIntent().getBooleanExtra(PARAM_FINISH_ON_SELECT, false);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setZoomControlsEnabled(true);

        // Registered before markers exist, so it covers every marker added later by setMarkers.
        map.setOnMarkerClickListener(this::onMarkerClick);
        // With permission the camera moves at once; otherwise the system prompt is shown and
        // onRequestPermissionsResult continues the work if the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getDeviceLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_FINE_LOCATION_CODE);
        }

        // Called whatever the permission outcome, so markers appear even when location is denied.
        setMarkers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers empty results; a recreated activity may get
        // it before its map is ready, and onMapReady then checks the permission itself
        if (requestCode == REQUEST_PERMISSION_FINE_LOCATION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && map != null) {
            getDeviceLocation();
        }
    }

    private void getDeviceLocation() {
        // Turns on the my-location dot and button, which needs the location permission that both
        // callers check before calling this.
        map.setMyLocationEnabled(true);
        try {
            // Returns the cached last fix without requesting a new one.
            Task<Location> locationTask = mFusedLocationProviderClient.getLastLocation();
            // Passing the activity ties the listener to its lifecycle, so it is dropped when the
            // activity stops.
            locationTask.addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    Location location = task.getResult();
                    // no last known location may be available yet
                    if (location != null) {
                        // Zoom level 11.7 frames the area around the device rather than a single
                        // street.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()), 11.7f
                        ));
                    }
                } else {
                    Log.e(TAG, "Ошибка получения местоположения: %s", task.getException());
                    // Hides the my-location button when the last location could not be read.
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    private void setMarkers() {
        // Loads the app icon as a bitmap, requested at 600 by 200 pixels with corners rounded by
        // 50 pixels; every marker is added inside onResourceReady.
        Glide.with(this)
                .asBitmap()
                .load(Utils.getAppIconBitmap(this))
                .apply(new RequestOptions().override(600, 200))
                .transform(new RoundedCorners(50))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // One descriptor is built and shared by all markers.
                        BitmapDescriptor iconCT = BitmapDescriptorFactory.fromBitmap(resource);
                        // each marker's tag is the pickup point id shown on click
                        if (Settings.getProjectID(MapActivity.this).equals("ru.dalnedor.coffeetown--17")) {
                            // This project ID gets three fixed points and every other project gets
                            // the nine below; tags start at 1 in both sets, so the same tag stands
                            // for a different location depending on the project.
                            LatLng position = new LatLng(50.527348, 136.985331);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №1")
                                    .icon(iconCT)
                            ).setTag(1);

                            position = new LatLng(50.568675, 136.982409);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №2")
                                    .icon(iconCT)
                            ).setTag(2);

                            position = new LatLng(50.548996, 137.017219);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №3")
                                    .icon(iconCT)
                            ).setTag(3);
                        } else {
                            // Nine fixed points used for any project ID other than the one checked
                            // above.
                            LatLng position = new LatLng(48.516976, 135.073219);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №1")
                                    .icon(iconCT)
                            ).setTag(1);

                            position = new LatLng(48.486518, 135.115512);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №2")
                                    .icon(iconCT)
                            ).setTag(2);

                            position = new LatLng(48.434167, 135.128663);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №3")
                                    .icon(iconCT)
                            ).setTag(3);

                            position = new LatLng(48.452570, 135.097743);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №4")
                                    .icon(iconCT)
                            ).setTag(4);

                            position = new LatLng(48.431561, 135.100618);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №5")
                                    .icon(iconCT)
                            ).setTag(5);

                            position = new LatLng(48.408133, 135.099621);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №6")
                                    .icon(iconCT)
                            ).setTag(6);

                            position = new LatLng(48.487993, 135.042272);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №7")
                                    .icon(iconCT)
                            ).setTag(7);

                            position = new LatLng(48.484374, 135.086371);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №8")
                                    .icon(iconCT)
                            ).setTag(8);

                            position = new LatLng(48.512159, 135.068512);
                            map.addMarker(new MarkerOptions()
                                    .position(position)
                                    .title("Пункт самовывоза №9")
                                    .icon(iconCT)
                            ).setTag(9);
                        }
                    }

                    // Nothing to release; markers already added keep the descriptor built from the
                    // bitmap.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    // If the icon fails to load, no markers are added, since every addMarker call
                    // is in onResourceReady.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                });
    }

    private void setColors() {
        // The status bar takes the primary color; for a light primary the icons are switched to
        // dark so they stay visible.
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            // The light status bar flag exists only from API 23, so older devices keep light
            // icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    public boolean onMarkerClick(Marker marker) {
        // The marker's tag is its pickup point number from setMarkers and is passed to the dialog
        // as the point to show.
        PickupPointFragment pickupPoint = PickupPointFragment.newInstance((Integer) marker.getTag());
        pickupPoint.setPickupPointSelectionListener(this);
        pickupPoint.show(getSupportFragmentManager(), "pickupPoint");
        // Returning false lets the map also run its default action of centering on the marker and
        // showing its title.
        return false;
    }

    @Override
    public void onPickupPointSelected(PointSelfDelivery pointSelfDelivery) {
        // The basket is updated before branching, so both paths leave with the chosen point set.
        App.getBasket().setPickupPoint(pointSelfDelivery);
        if(finishOnSelect) {
            // The point id becomes the result code, so picking point 3 gives the caller resultCode
            // 3.
            setResult(pointSelfDelivery.getId());
            finish();
        } else {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        // This activity's extras, including PARAM_FINISH_ON_SELECT, are passed on to MainActivity
        // when present.
        Intent i = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            i.putExtras(getIntent().getExtras());
        }
        // Together these flags clear the task, so MainActivity becomes its root and Back does not
        // return to the map.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
