/*
 * Runs the app's screens under Robolectric against a drone object that each test starts fresh in
 * its own temporary media folder. It then checks what the app sent through the drone's public
 * fields, and what the drone reported through the app's views. Most tests build ActHome, wait for
 * the Backends singleton to be ready, open ActGpsCtrl over it and wait for telemetry before
 * acting. Views and state are read by field name through StartTest.field, and StartTest.await
 * polls for results, since replies come back asynchronously. Setting the drone's fields (mode,
 * altitude, position, satellites) is how a test makes the drone report a new state, which reaches
 * the app in its status frames.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.activity.StartTest.await;
import static com.activity.StartTest.field;
import static com.activity.StartTest.openTab;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.album.ActAlbum;
import com.activity.ctrl.ActGpsCtrl;
import com.activity.home.ActHome;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.fragment.FrgmCenter;
import com.activity.home.fragment.FrgmHome;
import com.activity.other.ActDevCnt;
import com.activity.other.ActFlyRec;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxVTextBtn;
import com.almeDor.lxTBSlider;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxTextImg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DroneStandIn;
import standin.ShadowLxEglView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import unnamed.Backend;
import unnamed.CoordinateUtils;
import unnamed.OsmMapManager;
import unnamed.Backends;
import unnamed.DroneCommandCodec;
import unnamed.FlyRecordAdapter;
import unnamed.LogStore;

/** The drone link, from the app's start, against the drone stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DroneTest {

    /**
     * A new folder for each test, removed afterwards; the drone's media directory lives inside it,
     * so files written by one test never show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built and started before each test and closed after it, so every test begins with the drone
     * in its initial state.
     */
    private DroneStandIn drone;
    /**
     * One process-wide instance shared by every test and every screen, which is why teardown must
     * release it before the next test connects.
     */
    private final Backends backends = Backends.getInstance();
    /**
     * Each flight screen opened through overHome, kept so that teardown can destroy it; a test
     * that destroys a screen itself removes it first so it is not destroyed twice.
     */
    private final List<ActivityController<ActGpsCtrl>> screens = new ArrayList<>();
    /**
     * Set by openScreen; overHome pauses and stops it, so overHome may only be called after
     * openScreen has run at least once in the test.
     */
    private ActivityController<ActHome> home;

    @Before
    public void startDrone() throws Exception {
        // The drone is started before any activity is built, so ActHome finds it listening when it
        // first connects.
        drone = new DroneStandIn(folder.newFolder("media")).start();
    }

    @After
    public void stopDrone() throws Exception {
        // Screens go first: destroying them stops their periodic frames before the link under them
        // is released.
        for (ActivityController<ActGpsCtrl> screen : screens) {
            screen.pause().stop().destroy(); // ends its send loop
        }
        backends.releaseAll(); // as the home screen does when it closes: no reconnection reaches the next test's drone
        // Closed only after releaseAll, so the release is not followed by a reconnect to this
        // drone.
        drone.close();
        // the app hears the link drop before the next test starts its drone
        await("link down", () -> !backends.isConnected());
        // A short pause lets callbacks triggered by the drop be posted before the main looper is
        // drained.
        Thread.sleep(100);
        // Runs whatever the drop posted to the main thread, so no stale UI work runs inside the
        // next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ActHome connects; the control screen opens over it and plays, which opens the UDP link. */
    private ActivityController<ActGpsCtrl> openScreen() throws Exception {
        // setup() takes ActHome through create, start and resume, which starts the connection.
        home = Robolectric.buildActivity(ActHome.class).setup();
        // Waits for the backend to be ready, because the flight screen needs a working link when
        // it is built.
        await("drone ready", backends::isReady);
        ActivityController<ActGpsCtrl> screen = overHome();
        // The codec holds the flight status parsed from the drone's frames; it is read here, not
        // from a field, so its parsing state is the screen's own.
        DroneCommandCodec codec = ActGpsCtrl.getCmdHelper(screen.get());
        // A non-zero latitude marks the first status frame decoded, since the status starts at
        // zero until one arrives; callers can then assert on telemetry at once.
        await("telemetry", () -> codec.flightStatus.getLatitude() != 0);
        return screen;
    }

    /** As on a phone: the home screen pauses, the control screen comes up, then the home screen stops. */
    private ActivityController<ActGpsCtrl> overHome() {
        // The home screen is paused before the new screen is set up and stopped after it, matching
        // the lifecycle order Android gives when one activity opens over another.
        home.pause();
        ActivityController<ActGpsCtrl> screen = Robolectric.buildActivity(ActGpsCtrl.class).setup();
        home.stop();
        // Recorded so that teardown destroys it even if the test fails midway.
        screens.add(screen);
        return screen;
    }

    private DroneCommandCodec openControl() throws Exception {
        // Opens the screen and returns just its codec, for tests that only send commands or read
        // status.
        return ActGpsCtrl.getCmdHelper(openScreen().get());
    }

    /** Grants the location permission; the map is the flight screen's (Google) map. */
    private static Object mapOf() {
        // Granted before the flight screen is built, so its map can turn on the phone's location
        // layer when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reads the private map of map implementations held by the OsmMapManager singleton and
        // returns the Google entry; the result is used by field name only, hence the Object type.
        return ((java.util.Map<?, ?>) field(OsmMapManager.getInstance(), "mapImpls")).get(OsmMapManager.MapType.Google);
    }

    /** The phone's GPS gives fixes at (lat, lon) until the map shows the phone. */
    private static void showPhone(GoogleMap google, double lat, double lon) throws InterruptedException {
        // The shadow of the system location manager, through which fixes are injected as if from
        // the GPS.
        ShadowLocationManager host = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Retried until the map reports a location, since a single fix may arrive before the map
        // listens or too soon after the previous one.
        await("phone shown", () -> {
            Location phone = new Location(LocationManager.GPS_PROVIDER);
            phone.setLatitude(lat);
            phone.setLongitude(lon);
            // The fix carries the current elapsed time, so it is taken as fresh and not as an old
            // cached fix.
            phone.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            host.simulateLocation(phone);
            // Advances the main looper's clock by 200 ms so listener callbacks posted for the fix
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // Real time passes as well, because the map's spacing between fixes is measured on a
            // clock the looper does not advance.
            java.util.concurrent.locks.LockSupport.parkNanos(150_000_000); // the map takes fixes more than 100 ms apart
            // The map's private myLocation field is non-null once it has accepted a fix.
            return field(google, "myLocation") != null;
        });
    }

    /** The drone flies with GPS, the phone has a fix; the map fills the screen with its route buttons. */
    private ActGpsCtrl openRouteButtons(Object map) throws Exception {
        // The screen opens with the drone on the ground; only after that is it made to fly, so the
        // flying state arrives in later status frames.
        ActGpsCtrl ctrl = openScreen().get();
        // An altitude of 10 together with mode 2 is what the other tests treat as flying with GPS,
        // which the route buttons need.
        drone.altitude = 10;
        drone.mode = 2;
        // The phone is placed exactly under the drone, so routes start from the drone's position.
        showPhone(field(map, "googleMap"), drone.lat, drone.lon);
        ((View) field(ctrl, "mapTapFrame")).performClick();
        ((View) field(ctrl, "downBtn")).performClick();
        // The caller gets the screen with the map full size and the route buttons shown.
        return ctrl;
    }

    /**
     * The heading is set before the screen opens so the first marker already carries it; positions
     * are compared after convertFromMap, because the map shows the drone's coordinates converted,
     * not raw. Rotation is taken modulo 360 with a tolerance of 1 degree, so 450 or 90.4 both pass
     * as 90. The phone's fix, 0.001 degrees north of the drone, must also appear converted within
     * 1e-6. Then the map-type buttons and centring are checked, and a second tap on the swap frame
     * returns to the video.
     */
    @Test
    public void theMapShowsThePhoneAndTheDroneTurnedByItsHeading() throws Exception {
        Object map = mapOf();
        drone.heading = 90;
        ActGpsCtrl ctrl = openScreen().get();
        await("drone marker", () -> field(map, "droneMarker") != null);
        Marker marker = field(map, "droneMarker");
        CoordinateUtils.GeoPoint shown = CoordinateUtils.convertFromMap(new CoordinateUtils.GeoPoint(drone.lat, drone.lon));
        assertEquals(shown.latitude, marker.getPosition().latitude, 1e-5);
        assertEquals(shown.longitude, marker.getPosition().longitude, 1e-5);
        assertEquals(90, marker.getRotation() % 360, 1);
        GoogleMap google = field(map, "googleMap");
        showPhone(google, drone.lat + 0.001, drone.lon);
        Location shownPhone = field(google, "myLocation");
        assertEquals(CoordinateUtils.convertFromMap(new CoordinateUtils.GeoPoint(drone.lat + 0.001, drone.lon)).latitude, shownPhone.getLatitude(), 1e-6);

        // a tap on the thumbnail swaps map and video; the two halves of the type button choose the map's look
        View swap = field(ctrl, "mapTapFrame");
        swap.performClick();
        assertEquals("Map", String.valueOf(swap.getTag()));
        ((View) field(ctrl, "bottomContainer2")).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, google.getMapType());
        ((View) field(ctrl, "bottomLayout")).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, google.getMapType());
        ((View) field(ctrl, "backBtn")).performClick(); // the centre button
        assertEquals(marker.getPosition().latitude, google.getCameraPosition().target.latitude, 1e-9);
        swap.performClick();
        assertEquals("Play", String.valueOf(swap.getTag()));
    }

    /**
     * Four taps go on the map, each 0.0001 degrees further north of the drone's converted
     * position, giving four markers. Submit sends them, and the drone must hold the fourth at its
     * raw latitude plus 0.0004 within 2e-5; the app therefore converts the tapped map points back
     * into the drone's coordinates before sending. After the slide confirmation the drone cruises
     * (mode 6) and passes at least the first waypoint. Leaving route mode must return it to mode 2
     * while it is still south of the last waypoint.
     */
    @Test
    public void waypointsTappedOnTheMapAreSentInGroupsAndFlown() throws Exception {
        Object map = mapOf();
        ActGpsCtrl ctrl = openRouteButtons(map);
        GoogleMap google = field(map, "googleMap");
        ((View) field(ctrl, "backBtn2")).performClick(); // waypoint mode
        MapView mapView = field(ctrl, "mapView");
        CoordinateUtils.GeoPoint here = CoordinateUtils.convertFromMap(new CoordinateUtils.GeoPoint(drone.lat, drone.lon));
        for (int i = 1; i <= 4; i++) {
            android.graphics.Point p = google.getProjection().toScreenLocation(new LatLng(here.latitude + i * 0.0001, here.longitude));
            long t = android.os.SystemClock.uptimeMillis();
            // Only ACTION_UP is dispatched, at the projected screen point; that single event is
            // what places each waypoint here.
            mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        }
        assertEquals(4, ((List<?>) field(map, "markers")).size());

        lxHTextBtn submit = field(ctrl, "landBtn");
        submit.clickListener.onItemClick(submit);
        List<double[]> sent = field(drone, "waypoints");
        // The waypoints are awaited because they travel to the drone asynchronously, possibly in
        // more than one send.
        await("route sent", () -> sent.size() == 4);
        assertEquals(drone.lat + 0.0004, sent.get(3)[0], 2e-5);
        await("route confirm", () -> ActGpsCtrl.getPopup(ctrl) != null && ActGpsCtrl.getPopup(ctrl).isShowing());
        slideToConfirm(ctrl);
        await("cruising", () -> drone.mode == 6);
        await("first waypoint passed", () -> (int) field(drone, "cruiseIndex") >= 1);
        // The drone must have reached the first waypoint's latitude, within 1e-5 degrees.
        assertTrue(drone.lat > sent.get(0)[0] - 1e-5);
        // leaving the route mode ends the cruise (0x09) before the last waypoint
        ((View) field(ctrl, "backBtn2")).performClick();
        await("cruise ended", () -> drone.mode == 2);
        assertTrue(drone.lat < sent.get(3)[0] - 1e-5);
    }

    /**
     * A stroke of 13 touch points is drawn: the down at x=100, eleven moves at x=125 through 375
     * in steps of 25, and the up at (400,120). Keeping every sixth point, from index 0, gives
     * indices 0, 6 and 12, that is x=100, x=250 and the up point, so three markers. The delete
     * button must then empty the same markers list, checked through the same list object.
     */
    @Test
    public void aPathDrawnOnTheMapGivesAWaypointEverySixthPointAndDeleteClearsThem() throws Exception {
        Object map = mapOf();
        ActGpsCtrl ctrl = openRouteButtons(map);
        ((View) field(ctrl, "mTrackBtn")).performClick(); // path mode
        View path = field(ctrl, "pathView");
        assertEquals(View.VISIBLE, path.getVisibility());
        long t = android.os.SystemClock.uptimeMillis();
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 11; i++) { // 13 points with the down and the up
            path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, 100 + 25 * i, 100, 0));
        }
        path.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 12, android.view.MotionEvent.ACTION_UP, 400, 120, 0));
        List<?> markers = field(map, "markers");
        assertEquals(3, markers.size()); // points 0, 6 and 12
        lxHTextBtn delete = field(ctrl, "deleteButton");
        delete.clickListener.onItemClick(delete);
        assertEquals(0, markers.size());
    }

    /**
     * On the ground (mode 13) the follow button is refused with the GPS-or-mode toast and the
     * drone's mode is left unchanged. Once flying, cancelling the confirmation must bring the mode
     * menu back exactly once, and confirming must put the drone in mode 4 with the fragment in
     * Follow. The drone then moves north toward the phone, which is 0.0002 degrees away, while its
     * longitude stays within 1e-5. Tapping follow again returns to mode 2; the point button then
     * starts circling (mode 5) and a second tap ends it.
     */
    @Test
    public void followMeAndCircleFromTheModeSelectorNeedAFlyingDroneWithGps() throws Exception {
        Object map = mapOf();
        ActGpsCtrl ctrl = openScreen().get();
        double lon = drone.lon;
        showPhone(field(map, "googleMap"), drone.lat + 0.0002, lon); // 22 m north
        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewFollowBtn));
        assertEquals(ctrl.getString(com.xdrone.app.R.string.set_tip_DroneHmodeOrGpsLow), ShadowToast.getTextOfLatestToast());
        assertEquals(13, drone.mode); // on the ground: refused

        drone.altitude = 10;
        drone.mode = 2;
        // Waits until the app has read the flying mode, because the button's check uses the app's
        // copy of the status and not the drone's fields.
        await("flying", () -> ActGpsCtrl.getCmdHelper(ctrl).flightStatus.getFlightMode() == 2);
        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewFollowBtn));
        StartTest.tap(ActGpsCtrl.getPopup(ctrl).getContentView().findViewById(com.xdrone.app.R.id.lxConfirmViewCancelBtn)); // not now
        assertEquals(1, shownModeMenus(ctrl)); // the menu comes back, once
        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewFollowBtn));
        // Recorded just before confirming, so the following movement is measured from where the
        // drone was when follow began.
        double startLat = drone.lat;
        slideToConfirm(ctrl);
        await("following", () -> drone.mode == 4 && ActGpsCtrl.getFragment(ctrl).getTargetMode() == FrgmGpsCtrl.TargetMode.Follow);
        await("toward the phone", () -> drone.lat > startLat + 0.0001 && Math.abs(drone.lon - lon) < 1e-5);
        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewFollowBtn)); // off again
        await("follow ended", () -> ActGpsCtrl.getCmdHelper(ctrl).flightStatus.getFlightMode() == 2);

        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewPointBtn));
        slideToConfirm(ctrl);
        await("circling", () -> drone.mode == 5 && ActGpsCtrl.getFragment(ctrl).getTargetMode() == FrgmGpsCtrl.TargetMode.Point);
        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewPointBtn));
        await("circle ended", () -> drone.mode == 2);
    }

    /**
     * Counts the windows, among all views held by WindowManagerGlobal, whose tree contains the
     * follow button shown on screen for this activity. A count of 2 would mean a menu opened
     * twice, and 0 that it never came back.
     */
    private static long shownModeMenus(ActGpsCtrl ctrl) {
        java.util.List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        return windows.stream().map(w -> (View) w.findViewById(com.xdrone.app.R.id.ModeSelViewFollowBtn))
                .filter(b -> b != null && b.isShown() && b.getContext() == ctrl).count();
    }

    /** The flight screen's mode menu, opened as its mode button does, and one of its buttons. */
    private static lxVTextBtn1 modeButton(ActGpsCtrl ctrl, int id) {
        // Runs the same state refresh that the mode button uses to open its menu; the button is
        // then looked up in that popup's content.
        ActGpsCtrl.refreshState(ctrl);
        return ActGpsCtrl.getSubmitPopup(ctrl).getContentView().findViewById(id);
    }

    /**
     * The slider is held at 95% of its height, in its lower half, until the drone's pitch reaches
     * -15 or below. After release, 300 ms let the last commands arrive; the pitch is recorded, and
     * 600 ms later it must be unchanged, so tilting stops when the finger lifts. The gimbal panel
     * is then opened through the settings action ePtzTim; its left button must raise the drone's
     * trim to at least 1, and exit must hide the panel.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w891dp-h411dp") // the phone held sideways
    public void theGimbalSliderTiltsTheCameraAndTheGimbalPanelsButtonsTrimIt() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        // The location-services prompt is dismissed first, since while it is up it would sit in
        // front of the slider.
        StartTest.tap(field(ctrl.getPromitView(), "cancelButton")); // "turn on location services" (not now)
        View slider = field(ActGpsCtrl.getFragment(ctrl), "ptzSlider");
        StartTest.tap(slider); // the first touch opens it
        StartTest.touch(slider, android.view.MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        StartTest.touch(slider, android.view.MotionEvent.ACTION_MOVE, 0.5f, 0.95f); // held in its lower half
        await("tilting down", () -> drone.gimbalPitch <= -15);
        StartTest.touch(slider, android.view.MotionEvent.ACTION_UP, 0.5f, 0.95f);
        Thread.sleep(300);
        double released = drone.gimbalPitch;
        Thread.sleep(600);
        assertEquals(released, drone.gimbalPitch, 0);

        ctrl.onAction(ActGpsCtrl.getSettingView(ctrl), com.velneRia.lxSettingView.Action.ePtzTim); // the gimbal panel
        com.velneRia.lxPtzHTimView panel = field(ctrl, "ptzView");
        StartTest.tap(field(panel, "leftBtn"));
        await("trimmed", () -> drone.gimbalTrim >= 1);
        StartTest.tap(field(panel, "exitBtn"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * The test waits until the drone's model has been read, since the bar's buttons act only for a
     * supported model. The VR button must set bVr3d on the video view. The flip button must enable
     * rotation and store TRUE under MIRROR_STATE_KEY, read back with FALSE as the default when
     * nothing is stored. The zoom slider's listener is called directly with Move after setting
     * 0.5.
     */
    @Test
    public void theMenusVrButtonSplitsTheVideoItsFlipButtonTurnsItAndTheSliderZooms() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        await("model read", () -> backends.getNetInfo().supported);
        FrgmGpsCtrl bar = ActGpsCtrl.getFragment(ctrl);
        ((View) field(bar, "vrBtn")).performClick();
        assertTrue((boolean) field(ActGpsCtrl.getEglView(ctrl), "bVr3d"));
        ((View) field(bar, "rotateBtn")).performClick();
        assertTrue(bar.isRotateEnabled());
        assertEquals(Boolean.TRUE, unnamed.Prefs.get(ctrl, ActGpsCtrl.MIRROR_STATE_KEY, Boolean.FALSE)); // kept for the next start
        // the zoom slider, dragged half way (it snaps to tenths): the picture is shown 3.4 times bigger
        com.almeDor.lxSclSlider zoom = field(ctrl, "zoomSlider");
        zoom.setValue(0.5f);
        zoom.listener.onAction(zoom, com.almeDor.lxSclSlider.SclSliderAction.Move);
        assertEquals(3.4f, ActGpsCtrl.getEglView(ctrl).getScale(), 1e-3);
    }

    /**
     * The video view's shadow counts decoded pictures; more than five must arrive, with one video
     * client on the drone. The private player of the Mjx backend is then stopped while the link
     * stays up, and the app must ask for the stream again, giving two clients in all. Pictures
     * must then exceed the count seen at that moment by more than five.
     */
    @Test
    public void theDronesPictureReachesTheScreenAndComesBackAfterTheStreamStops() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        ShadowLxEglView view = Shadow.extract(ActGpsCtrl.getEglView(ctrl));
        await("pictures", () -> view.pictures > 5);
        assertTrue(backends.isEnded()); // the live picture is playing
        assertEquals(1, drone.videoClients);
        // the stream stops while the drone is connected: the app asks for it again
        Object mjx = ((java.util.Map<?, ?>) field(backends, "backends")).get(Backends.SdkType.Mjx);
        ((com.briviLio.lxAVPlayer) field(mjx, "lxPlayer")).StopPlay();
        await("stream asked again", () -> drone.videoClients == 2);
        int seen = view.pictures;
        await("pictures again", () -> view.pictures > seen + 5);
    }

    /**
     * The phone first gets room to save. Once pictures show, the photo button is pressed. The loop
     * then runs 20 rounds of 100 ms, about 2 s, with the main looper drained each time. Five
     * shutter frames 350 ms apart take 1.4 s from the first, so all of them are out by then. The
     * app must have saved exactly one non-empty .jpg in XDronePIC, and the drone exactly one in
     * its media folder, so the repeated frames produce a single photo.
     */
    @Test
    public void thePhotoButtonSavesThePictureShownUnderXDronePIC() throws Exception {
        StartTest.roomToSave();
        ActGpsCtrl ctrl = openScreen().get();
        ShadowLxEglView view = Shadow.extract(ActGpsCtrl.getEglView(ctrl));
        await("picture", () -> view.pictures > 0 && backends.isEnded());
        ((View) field(ActGpsCtrl.getFragment(ctrl), "picBtn")).performClick();
        for (int i = 0; i < 20; i++) { // the shutter frame goes out five times, 350 ms apart
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        java.io.File[] photos = new java.io.File(unnamed.FileHelper.getAppDir(ctrl, "XDronePIC")).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        assertEquals(1, new java.io.File(folder.getRoot(), "media").list((dir, name) -> name.endsWith(".jpg")).length); // the drone's
    }

    /**
     * Recording is started and stopped from the app, waiting 1.5 s after each step so the repeated
     * record frames have all arrived. The drone must then hold one .mp4, and the app one with a
     * non-empty .pic thumbnail beside it. The app's file is decoded with JCodec: it must last over
     * 0.5 s, and a pixel at the middle width, a fifth of the way down the first frame, must be
     * clearly blue (blue over red by more than 60). The drone's own button then records a second
     * app video, making two. Last, the album lists the first video and the player shows its
     * pictures.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real pictures
    public void theRecordButtonRecordsTheDronesPictureThatTheAlbumListsAndThePlayerPlays() throws Exception {
        StartTest.roomToSave();
        ActGpsCtrl ctrl = openScreen().get();
        ShadowLxEglView view = Shadow.extract(ActGpsCtrl.getEglView(ctrl));
        await("picture", () -> view.pictures > 0 && backends.isEnded());
        View record = field(ActGpsCtrl.getFragment(ctrl), "videoBtn");
        record.performClick();
        await("the drone records", () -> field(drone, "recording"));
        Thread.sleep(1500); // the start's record frame is still repeated
        record.performClick();
        await("the drone stops", () -> !(boolean) field(drone, "recording"));
        Thread.sleep(1500); // the repeats of both record frames are in
        assertFalse(field(drone, "recording"));
        assertEquals(1, new java.io.File(folder.getRoot(), "media").list((dir, name) -> name.endsWith(".mp4")).length); // one on the drone
        assertEquals(0, ActGpsCtrl.getEglView(ctrl).getRecState());
        java.io.File[] videos = new java.io.File(unnamed.FileHelper.getAppDir(ctrl, "XDroneREC")).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(new java.io.File(videos[0].getPath() + ".pic").length() > 0); // its thumbnail
        org.jcodec.api.FrameGrab grab = org.jcodec.api.FrameGrab.createFrameGrab(org.jcodec.common.io.NIOUtils.readableChannel(videos[0]));
        assertTrue(grab.getVideoTrack().getMeta().getTotalDuration() > 0.5);
        java.awt.image.BufferedImage first = org.jcodec.scale.AWTUtil.toBufferedImage(grab.getNativeFrame());
        java.awt.Color sky = new java.awt.Color(first.getRGB(first.getWidth() / 2, first.getHeight() / 5));
        assertTrue("the drone's sky: " + sky, sky.getBlue() > sky.getRed() + 60);

        // the drone's own record button starts and stops it as well
        drone.pressButton(0x12);
        await("recording", () -> ActGpsCtrl.getEglView(ctrl).getRecState() != 0);
        drone.pressButton(0x12);
        await("stopped", () -> ActGpsCtrl.getEglView(ctrl).getRecState() == 0);
        assertEquals(2, new java.io.File(unnamed.FileHelper.getAppDir(ctrl, "XDroneREC")).list((dir, name) -> name.endsWith(".mp4")).length);

        // the album lists the video, and the player plays it
        FrgmAlbum album = openTab(Robolectric.buildActivity(ActHome.class).setup().get(), 1, FrgmAlbum.class);
        ((View) field(album, "videoTab")).performClick();
        await("listed", () -> com.activity.album.apt.lxHfvAdapter.getAllSections(FrgmAlbum.getAdapter(album)).stream()
                .flatMap(o -> ((unnamed.MediaTrack) o).getItems().stream()).anyMatch(item -> ((unnamed.FileItem) item).path.equals(videos[0].getPath())));
        Intent open = new Intent().putExtra(com.activity.home.lgphotoview.ActPlayer.PLAY_PATH_KEY, videos[0].getPath());
        com.activity.home.lgphotoview.ActPlayer player = Robolectric.buildActivity(com.activity.home.lgphotoview.ActPlayer.class, open).setup().get();
        ShadowLxEglView screen = Shadow.extract(field(player, "eglView"));
        // The player's clock is advanced 500 ms so its delayed start has run before pictures are
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // it starts half a second in
        await("played", () -> screen.pictures > 0);
    }

    /**
     * The state button's text is compared by containment with the connect and disconnect strings,
     * so any extra text around them does not matter. While connected, the connect button must
     * start ActGpsCtrl; after the drone closes, the same button must start ActDevCnt.
     */
    @Test
    public void homeShowsTheLinkAndOpensTheControlScreenOnlyWhileConnected() throws Exception {
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        FrgmHome page = (FrgmHome) home.getSupportFragmentManager().findFragmentByTag(FrgmHome.class.getName());
        lxVTextBtn state = (lxVTextBtn) field(page, "stateButton");
        View connect = (View) field(page, "connectButton");
        await("connected", () -> state.getText().contains(home.getString(com.xdrone.app.R.string.actDev_connect)));
        connect.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActGpsCtrl.class.getName(), next.getComponent().getClassName());

        drone.close();
        await("disconnected", () -> state.getText().contains(home.getString(com.xdrone.app.R.string.actDev_disconnect)));
        connect.performClick();
        assertEquals(ActDevCnt.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The model, video rate and SD card state come from separate replies, so each is awaited on
     * its own. The card's total is 8L << 30, which is 8 × 1,073,741,824 = 8,589,934,592 bytes.
     */
    @Test
    public void connectReadsModelVideoAndSdCard() throws Exception {
        Robolectric.buildActivity(ActHome.class).setup();
        await("model", () -> backends.isReady() && backends.getNetInfo().supported);
        assertEquals(Backends.SdkType.Mjx, backends.getSdkType());
        await("video status", () -> backends.getFps() == 25);
        await("sd card", () -> backends.getStateInfo().available);
        Backend.Event sd = backends.getStateInfo();
        assertTrue(sd.available);
        assertFalse(sd.full);
        assertEquals(8L << 30, sd.totalBytes);
    }

    /**
     * Compares the first decoded status with the drone's initial fields: position within 1e-6,
     * mode 13, 8.4 V within 0.01, 12 satellites and altitude 0. openControl has already waited for
     * a non-zero latitude, so no further wait is needed.
     */
    @Test
    public void statusFramesReachFlightStatus() throws Exception {
        DroneCommandCodec codec = openControl();
        DroneCommandCodec.FlightStatus status = codec.flightStatus;
        assertEquals(drone.lat, status.getLatitude(), 1e-6);
        assertEquals(drone.lon, status.getLongitude(), 1e-6);
        assertEquals(13, status.getFlightMode());
        assertEquals(8.4f, status.getVoltage(), 0.01f);
        assertEquals(12, status.getNumSV());
        assertEquals(0f, status.getAltitude(), 0.01f);
    }

    /**
     * The satellite count must show "12" and the banner must start empty. Mode 1 must bring up the
     * low-mode tip; it is matched on its first five characters, so extra text the app adds around
     * it does not matter, although a resource shorter than five characters would throw. Mode 13
     * must clear the banner again.
     */
    @Test
    public void flightScreenShowsStatusBarAndBannerFollowsTheMode() throws Exception {
        FrgmGpsCtrl bar = ActGpsCtrl.getFragment(openScreen().get());
        lxTextImg satellites = (lxTextImg) field(bar, "gpsImg");
        TextView banner = (TextView) field(bar, "stateTipText");
        await("satellites", () -> satellites.getText().equals("12"));
        assertEquals("", banner.getText().toString());

        drone.mode = 1; // altitude hold
        await("banner", () -> banner.getText().toString().contains(bar.getString(com.xdrone.app.R.string.state_low1_tip).substring(0, 5)));
        drone.mode = 13;
        await("banner cleared", () -> banner.getText().length() == 0);
    }

    /**
     * The screen is taken out of the tracked list because it is destroyed here, and must not be
     * destroyed again in teardown. After leaving, 200 ms let frames already in flight arrive; the
     * count is then taken, and 300 ms later it must be unchanged, so the send loop has stopped. A
     * new flight screen over the restarted home must resume control frames, request the stream
     * again and show pictures.
     */
    @Test
    public void leavingTheScreenStopsTheSendLoopAndComingBackStartsIt() throws Exception {
        ActivityController<ActGpsCtrl> screen = openScreen();
        await("control frames", () -> drone.framesReceived > 3);
        int streams = drone.streamRequests;
        screens.remove(screen);
        screen.pause();
        // Home is restarted and resumed before the flight screen stops, the order Android uses
        // when the user goes back.
        home.restart().resume(); // back to the home screen
        screen.stop().destroy();
        Thread.sleep(200);
        int sent = drone.framesReceived;
        Thread.sleep(300);
        assertEquals(sent, drone.framesReceived);

        ShadowLxEglView view = Shadow.extract(ActGpsCtrl.getEglView(overHome().get()));
        await("control frames again", () -> drone.framesReceived > sent + 3);
        assertTrue(drone.streamRequests > streams);
        await("the picture again", () -> view.pictures > 5);
    }

    /**
     * Commands are sent straight through Backends with the codec's builders, bypassing the screen;
     * the drone applies them and the change must return in the status: radius 25, then headless
     * after set command 1.
     */
    @Test
    public void commandsSentThroughBackendsChangeTheDrone() throws Exception {
        DroneCommandCodec codec = openControl();
        backends.sendData(codec.buildSetRadius((short) 25, null));
        await("radius", () -> codec.flightStatus.getCircleRadius() == 25);

        backends.sendData(codec.buildSetCmd((byte) 1, null));
        await("headless", () -> codec.flightStatus.isHeadless());
    }

    /**
     * Completes the confirmation popup as if the slide had been finished. The popup must be
     * showing and its content's first child must be the lxConfirmView, or the cast fails.
     */
    private static void slideToConfirm(ActGpsCtrl ctrl) {
        ViewGroup window = (ViewGroup) ActGpsCtrl.getPopup(ctrl).getContentView();
        ((lxConfirmView) window.getChildAt(0)).onSlideComplete(null);
    }

    /**
     * 300 ms after opening, the drone must have received no stick frames, since app control needs
     * a confirmed mode. After choosing control in the mode menu and confirming, more than 10 stick
     * frames must arrive.
     */
    @Test
    public void appControlSendsTheSticksOnceConfirmed() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        Thread.sleep(300);
        assertEquals(0, drone.controlFrames);
        StartTest.tap(modeButton(ctrl, com.xdrone.app.R.id.ModeSelViewCtrlBtn));
        slideToConfirm(ctrl);
        await("stick frames", () -> drone.controlFrames > 10);
    }

    /**
     * Passing false asks to take off and true to land. Mode 13 is refused with the
     * unable-to-take-off toast; after the drone reports mode 12, the confirmed take-off must reach
     * mode 2 at 1 m or more. The confirmed landing must reach mode 13 at altitude 0.
     */
    @Test
    public void takeOffAndLandThroughTheirSlideToConfirmPanels() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        DroneCommandCodec.FlightStatus status = ActGpsCtrl.getCmdHelper(ctrl).flightStatus;
        ctrl.onTakeoffLandChanged(false); // locked: refused
        assertEquals(ctrl.getString(com.xdrone.app.R.string.set_tip_UnableTakeroff), ShadowToast.getTextOfLatestToast());

        drone.mode = 12; // motors unlocked
        await("unlocked", () -> status.getFlightMode() == 12);
        ctrl.onTakeoffLandChanged(false);
        slideToConfirm(ctrl);
        await("flying", () -> status.getFlightMode() == 2 && status.getAltitude() >= 1);

        ctrl.onTakeoffLandChanged(true);
        slideToConfirm(ctrl);
        await("landed", () -> status.getFlightMode() == 13);
        assertEquals(0f, status.getAltitude(), 0.01f);
    }

    /**
     * 5000 random bytes from seed 1 give the same photo on every run, written into the drone's
     * media folder before the app connects. The phone's data directory gets free space so the
     * download is allowed. With the photo tab chosen, setCacheTime(3) must return 1 and the first
     * track must list the photo by name. Its local copy is awaited by length, then compared byte
     * for byte.
     */
    @Test
    public void sdCardListsAndDownloadsTheDronesPhotos() throws Exception {
        byte[] photo = new byte[5000];
        new java.util.Random(1).nextBytes(photo);
        java.nio.file.Files.write(new java.io.File(folder.getRoot(), "media/20260101-120000.jpg").toPath(), photo);
        // the phone has room: 400 MB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 100000, 100000);
        Robolectric.buildActivity(ActHome.class).setup();
        await("sd card", () -> backends.isReady() && backends.getStateInfo().available);
        backends.setScale(0); // the album's photo tab
        assertEquals(1, backends.setCacheTime(3)); // ask for the photo and video lists
        await("listed", () -> !backends.getTracks().get(0).getFiles().isEmpty());
        assertEquals("20260101-120000.jpg", backends.getTracks().get(0).getFiles().get(0).name);
        java.io.File copy = new java.io.File(backends.getTracks().get(0).getFiles().get(0).path);
        await("downloaded", () -> copy.length() == photo.length);
        assertTrue(java.util.Arrays.equals(photo, java.nio.file.Files.readAllBytes(copy.toPath())));
    }

    /**
     * Calibration is refused while the drone reports no fence (onGeoCheck returns 0, with the
     * keep-standby toast). After fenceAlt is set to 30 the status must show a fence. The settings
     * panel's check and drone pages must show one at a time, and a tap at 5% of the width beside
     * the panel closes it. Calibration is then accepted (result above 0), and the status must pass
     * through modes 9 and 10 and end at 13.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w891dp-h411dp") // the phone held sideways
    public void compassCalibrationFromTheCheckPageRunsOnTheDrone() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        DroneCommandCodec.FlightStatus status = ActGpsCtrl.getCmdHelper(ctrl).flightStatus;
        lxFlySetView settings = ActGpsCtrl.getFlySetView(ctrl);
        assertEquals(0, ctrl.onGeoCheck(settings, 0)); // refused while the drone reports no fence
        assertEquals(ctrl.getString(com.xdrone.app.R.string.set_tip_KeepStandbyUnlocked), ShadowToast.getTextOfLatestToast());

        drone.fenceAlt = 30;
        await("fence", () -> status.isFenceSet());
        StartTest.tap(field(ctrl.getPromitView(), "cancelButton")); // "turn on location services" (not now)
        View open = field(ActGpsCtrl.getFragment(ctrl), "settingsBtn");
        StartTest.tap(open);
        View dronePage = field(settings, "droneScrollView"), checkPage = field(settings, "checkView");
        StartTest.tap(field(settings, "checkBtn")); // each page shows alone
        assertTrue(checkPage.isShown() && !dronePage.isShown());
        StartTest.tap(field(settings, "droneBtn"));
        assertTrue(dronePage.isShown() && !checkPage.isShown());
        View beside = field(settings, "mainView");
        StartTest.tap(beside, 0.05f, 0.5f); // closes the panel
        assertEquals(View.GONE, settings.getVisibility());

        assertTrue(ctrl.onGeoCheck(settings, 0) > 0);
        await("calibrating, level", () -> status.getFlightMode() == 9);
        await("calibrating, upright", () -> status.getFlightMode() == 10);
        await("done", () -> status.getFlightMode() == 13);
    }

    /**
     * The drone is moved 160/111320 degrees north, about 160 m at 111,320 m per degree of
     * latitude, and flown at 12 m until the log holds such an entry. The flight screen is then
     * left and the record list's last row must show 160.0m, 12.0m and the latitude to six places.
     * Tapping the row shows the drone's marker with the camera on it, and the centre button
     * toggles between phone and drone. Last, the Center tab's statistics must match LogStore's
     * totals.
     */
    @Test
    public void aFlightIsLoggedAndListedInTheFlightRecords() throws Exception {
        Object map = mapOf();
        ActivityController<ActGpsCtrl> flight = openScreen();
        drone.altitude = 12;
        drone.lat += 160 / 111320.0; // 160 m from home
        drone.mode = 2; // flying
        LogStore log = LogStore.getInstance();
        await("logged", () -> {
            // The stream runs while holding the entries list's monitor, which keeps out any writer
            // that locks the same list.
            synchronized (log.getEntries()) {
                return log.getEntries().stream().anyMatch(e -> e.high >= 12 && e.distance >= 159);
            }
        });

        // destroy() returns the same controller, so the screen is removed from the tracked list
        // and teardown does not destroy it twice.
        screens.remove(flight.pause().stop().destroy()); // the flight screen is left
        ActFlyRec records = Robolectric.buildActivity(ActFlyRec.class).setup().get();
        ListView list = (ListView) field(records, "flyList");
        FlyRecordAdapter rows = (FlyRecordAdapter) field(records, "flyAdapter");
        assertTrue(rows.getCount() >= 1);
        ViewGroup row = (ViewGroup) rows.getView(rows.getCount() - 1, null, list);
        assertEquals("160.0m", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("12.0m", ((TextView) row.getChildAt(3)).getText().toString());
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.6f", drone.lat), ((TextView) row.getChildAt(4)).getText().toString());

        // tapping it shows where the drone was, with the camera on it
        list.performItemClick(row, rows.getCount() - 1, 0);
        Marker plane = field(map, "planeMarker");
        GoogleMap google = field(map, "googleMap");
        CoordinateUtils.GeoPoint shown = CoordinateUtils.convertFromMap(new CoordinateUtils.GeoPoint(drone.lat, drone.lon));
        assertEquals(shown.latitude, plane.getPosition().latitude, 1e-5);
        assertEquals(plane.getPosition().latitude, google.getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.VISIBLE, ((View) field(records, "mapPanel")).getVisibility());
        // the centre button turns the camera to the phone, and back
        showPhone(google, drone.lat + 0.001, drone.lon);
        View centre = field(records, "mapCenterBtn");
        centre.performClick();
        assertEquals(((Location) field(google, "myLocation")).getLatitude(), google.getCameraPosition().target.latitude, 1e-9);
        centre.performClick();
        assertEquals(plane.getPosition().latitude, google.getCameraPosition().target.latitude, 1e-9);

        // the Center tab's statistics
        FrgmCenter center = openTab(Robolectric.buildActivity(ActHome.class).setup().get(), 2, FrgmCenter.class);
        // the highest and farthest of all logged flights, this one included
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1fm", log.getMaxHeight()),
                ((TextView) field(field(center, "altitudeItem"), "rightText")).getText().toString());
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1fm", log.getMaxDistance()),
                ((TextView) field(field(center, "mileageItem"), "rightText")).getText().toString());
        assertTrue(log.getMaxHeight() >= 12 && log.getMaxDistance() >= 160);
        // the header shows over the statistics page, which the menu page's "more" button opens
        com.velneRia.lxCenterTopView header = field(center, "topView");
        List<com.velneRia.BtnItem> tiles = field(header, "items");
        assertEquals(View.GONE, header.getVisibility()); // the menu page has its own
        StartTest.tap(field(center, "nextButton"));
        assertEquals(View.VISIBLE, ((View) field(center, "statsScroll")).getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        // Whole minutes by integer division: a total of 150000 ms shows as "2 Min".
        assertEquals(log.getTotalDuration() / 60000 + " Min", tiles.get(0).subtitle.getText().toString());
        assertEquals(String.valueOf(log.getEntryCount()), tiles.get(1).subtitle.getText().toString());
        // The total in metres is divided by 1000 and shown to one decimal: 160 m alone would show
        // "0.2 Km".
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1f Km", log.getTotalDistance() / 1000), tiles.get(2).subtitle.getText().toString());
        assertTrue(log.getTotalDistance() >= 160);
    }

    /**
     * Two pictures are written into the app's photo directory before the screen opens. The album
     * button must start ActAlbum, and the manifest must declare sensor landscape for it. The
     * "+land" qualifier is set before ActAlbum is built, so it is created in the orientation that
     * declaration gives. Its return button must finish it.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // Fresco decodes into pooled bitmaps
    public void theFlightScreensAlbumButtonOpensTheAlbumInLandscapeAndItsReturnClosesIt() throws Exception {
        java.io.File photos = new java.io.File(unnamed.FileHelper.getDirPath(RuntimeEnvironment.getApplication(), "XDronePIC"));
        HomeTest.writePicture(new java.io.File(photos, "20260101_12000000.jpg"));
        HomeTest.writePicture(new java.io.File(photos, "20260102_12000000.jpg"));
        ActGpsCtrl ctrl = openScreen().get();
        ((View) field(ActGpsCtrl.getFragment(ctrl), "albumBtn")).performClick();
        Intent next = shadowOf(ctrl).getNextStartedActivity();
        assertEquals(ActAlbum.class.getName(), next.getComponent().getClassName());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ctrl.getPackageManager().getActivityInfo(next.getComponent(), 0).screenOrientation);
        RuntimeEnvironment.setQualifiers("+land");
        ActAlbum album = Robolectric.buildActivity(ActAlbum.class, next).setup().get();
        FrgmAlbum page = (FrgmAlbum) field(album, "albumFragment");
        HomeTest.assertAlbumShown(page, 6);
        StartTest.tap(field(page, "returnButton"));
        assertTrue(album.isFinishing());
    }

    /**
     * With 4 satellites the return is refused with the GPS-or-mode toast. With 12 satellites,
     * flying 40 m north (40/111320 degrees), the app must read a distance of at least 39 m. After
     * the confirmed return, the mode goes to 3 while flying back and to 11, descending, within 2 m
     * of home.
     */
    @Test
    public void returnHomeNeedsGpsThenFliesTheDroneBack() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        DroneCommandCodec.FlightStatus status = ActGpsCtrl.getCmdHelper(ctrl).flightStatus;
        drone.satellites = 4;
        await("few satellites", () -> status.getNumSV() == 4);
        ctrl.onGoHomeChanged(true);
        assertEquals(ctrl.getString(com.xdrone.app.R.string.set_tip_DroneHmodeOrGpsLow), ShadowToast.getTextOfLatestToast());

        drone.satellites = 12;
        drone.altitude = 10;
        drone.lat += 40 / 111320.0; // 40 m north of home
        drone.mode = 2;
        await("away", () -> status.getNumSV() == 12 && status.getDistance() >= 39);
        ctrl.onGoHomeChanged(true);
        slideToConfirm(ctrl);
        await("returning", () -> status.getFlightMode() == 3);
        await("home, descending", () -> status.getFlightMode() == 11 && status.getDistance() < 2);
    }

    /**
     * The novice limits are set to 15 on the drone before the screen opens, so the app reads them
     * in its first status. The GPS switch is turned off and on while the drone reports mode 12 on
     * the ground. Mode 13 without GPS must show as mode 0 with the switch off. Novice off must not
     * be undone by the status frames of the next 500 ms that still carry the limits. It is sent
     * only when the panel closes and the prompt is accepted, after which both fences must read 0.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w891dp-h411dp") // the phone held sideways
    public void turningNoviceLimitsOffIsSentWhenTheSettingsPanelCloses() throws Exception {
        drone.fenceAlt = drone.fenceDist = drone.returnAlt = 15; // the novice limits
        drone.radius = 5;
        ActGpsCtrl ctrl = openScreen().get();
        DroneCommandCodec.FlightStatus status = ActGpsCtrl.getCmdHelper(ctrl).flightStatus;
        await("limits", () -> status.getFenceAltitude() == 15 && status.getReturnAltitude() == 15);
        lxFlySetView settings = ActGpsCtrl.getFlySetView(ctrl);
        StartTest.tap(field(ctrl.getPromitView(), "cancelButton")); // "turn on location services" (not now)
        View open = field(ActGpsCtrl.getFragment(ctrl), "settingsBtn"), beside = field(settings, "mainView");
        StartTest.tap(open);
        // GPS off and on again: the switch works on the ground with the motors unlocked
        com.almeDor.lxImgBtn gps = field(settings, "gpsBtn");
        await("shown on", gps::getSel);
        drone.mode = 12;
        await("unlocked", () -> status.getFlightMode() == 12);
        gps.performClick();
        await("GPS off", () -> !drone.gpsOn);
        drone.mode = 13; // locked again: standby without GPS
        await("shown off", () -> status.getFlightMode() == 0 && !gps.getSel());
        drone.mode = 12;
        await("unlocked", () -> status.getFlightMode() == 12);
        gps.performClick();
        await("GPS on", () -> drone.gpsOn);
        StartTest.tap(beside, 0.05f, 0.5f); // closes the panel

        StartTest.tap(open);
        assertTrue(settings.isNoviceOn());
        StartTest.tap(field(settings, "noviceBtn")); // novice off
        // A deadline half a second ahead; awaiting it lets several status frames with the old
        // limits arrive before the switch is checked.
        long frames = System.currentTimeMillis() + 500;
        await("several status frames", () -> System.currentTimeMillis() > frames);
        assertFalse("kept until sent", settings.isNoviceOn());
        StartTest.tap(beside, 0.05f, 0.5f); // closes the panel
        StartTest.tap(field(ctrl.getPromitView(), "okButton")); // "send the changes?"
        await("limits off", () -> status.getFenceAltitude() == 0 && status.getFenceDistance() == 0);
    }

    /**
     * The drone's media folder gets a 3-byte photo and a 2000-byte video. With the SD button
     * selected, the album must show the photo, then the video with a preview image in its Fresco
     * cell. When the drone closes, the button must go back to unselected.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // Fresco decodes into pooled bitmaps
    public void albumSdButtonShowsTheDronesFilesUntilTheLinkDrops() throws Exception {
        java.nio.file.Files.write(new java.io.File(folder.getRoot(), "media/20260101-120000.jpg").toPath(), new byte[]{1, 2, 3});
        java.nio.file.Files.write(new java.io.File(folder.getRoot(), "media/20260101-130000.mp4").toPath(), new byte[2000]);
        StartTest.roomToSave();
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        await("sd card", () -> backends.isReady() && backends.getStateInfo().available);
        FrgmAlbum album = openTab(home, 1, FrgmAlbum.class);
        com.almeDor.lxImg sd = (com.almeDor.lxImg) field(album, "sdButton");
        assertEquals(View.VISIBLE, sd.getVisibility());
        StartTest.tap(sd);
        assertTrue(sd.getSel());
        com.activity.album.apt.lxHfvAdapter adapter = FrgmAlbum.getAdapter(album);
        await("the drone's photo", () -> HomeTest.shownItem(album, "20260101-120000.jpg") != null);
        // its video, with the preview picture that the drone sends for it
        StartTest.tap(field(album, "videoTab"));
        await("the drone's video with its picture", () -> {
            View cell = HomeTest.shownItem(album, "20260101-130000.mp4");
            return cell != null && ((com.facebook.drawee.view.SimpleDraweeView) cell.findViewById(com.xdrone.app.R.id.item_fresco)).getHierarchy().hasImage();
        });

        drone.close();
        await("back to the phone's album", () -> !sd.getSel());
    }

    /**
     * The camera panel's grayscale effect, 4K resolution, brightness and white balance must each
     * come back in NetInfo after being set. The 4K change waits until the controller's attributes
     * are read and resolution is 0. Brightness is released a quarter along the track and must read
     * back within 1% of the range from min + range / 4.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w891dp-h411dp") // a phone held sideways
    public void cameraPanelEffectsResolutionBrightnessAndWhiteBalanceReachTheDrone() throws Exception {
        ActGpsCtrl ctrl = openScreen().get();
        await("attributes", () -> backends.getNetInfo().available);
        StartTest.tap(field(ctrl.getPromitView(), "cancelButton")); // "turn on location services" (not now)
        StartTest.tap(field(ActGpsCtrl.getFragment(ctrl), "paramBtn")); // this drone's panel
        com.velneRia.lxSettingViewOld panel = field(ctrl, "settingViewOld");
        assertEquals(View.VISIBLE, panel.getVisibility());
        StartTest.tap(field(panel, "imgModeBtn"));
        assertShownInside(field(panel, "ctrlView"), panel, "brightnessSlider", "sunnyDayText", "grayscaleText", "nostalgicText", "restoreText");
        StartTest.tap(field(panel, "grayscaleText"));
        await("black and white", () -> backends.getNetInfo().grayscale);
        StartTest.tap(field(panel, "setModeBtn"));
        assertShownInside(field(panel, "ctrlView"), panel, "setTitle", "set4KBtn", "set2p5KBtn", "sdInfoText", "formatText");
        StartTest.tap(field(panel, "set4KBtn")); // the drone starts at 1080p
        // read back by the app (a change made while it rereads the attributes would not be sent)
        unnamed.MjxController.MediaAttr read = field(unnamed.MjxController.getInstance(), "mediaAttr");
        await("4K", () -> read.initialized && read.resolution == 0 && backends.getNetInfo().video4K);
        Thread.sleep(100); // the reply reaches the panel by a post after these values: let it land before the drag
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backends.getNetInfo().grayscale); // the effect is kept: -1 leaves it unchanged
        StartTest.tap(field(panel, "imgModeBtn"));
        com.almeDor.lx2ImgSlider brightness = field(panel, "brightnessSlider");
        View disc = field(brightness, "thumb"), track = field(brightness, "sliderTrack");
        float range = brightness.maxValue - brightness.minValue;
        // The disc's centre must be within 2 px of the value's place on the track; with track x
        // 10, width 200, range 0 to 100 and value 50, that is 10 + 200 × 50 / 100 = 110.
        assertEquals(track.getX() + track.getWidth() * (brightness.value - brightness.minValue) / range, disc.getX() + disc.getWidth() / 2f, 2); // the disc sits at the value
        StartTest.touch(disc, android.view.MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // The drag starts on the disc but moves on the track, so the release point is a quarter of
        // the track's width, independent of the disc's size.
        StartTest.touch(track, android.view.MotionEvent.ACTION_MOVE, 0.25f, 0.5f);
        StartTest.touch(track, android.view.MotionEvent.ACTION_UP, 0.25f, 0.5f); // let go a quarter along
        // read back from the drone: a late attribute reply may already have reset the slider to the preset
        float quarter = brightness.minValue + range / 4;
        await("brightness", () -> Math.abs(backends.getNetInfo().brightness - quarter) <= range / 100);
        // Called directly with the settings view and item 2, as picking white balance in that view
        // does.
        ctrl.onCenterItemChanged(ActGpsCtrl.getSettingView(ctrl), 2); // white balance
        await("white balance", () -> backends.getNetInfo().whiteBalance == 2);
    }

    /** Each named view of the panel has its label and lies on the screen, within the control panel. */
    private static void assertShownInside(View box, Object owner, String... names) {
        // The same inner rectangle is reused for every view, since each getGlobalVisibleRect call
        // overwrites it.
        android.graphics.Rect outer = new android.graphics.Rect(), inner = new android.graphics.Rect();
        assertTrue(box.getGlobalVisibleRect(outer));
        for (String name : names) {
            View view = field(owner, name);
            // A view counts as shown only if some part of it is visible on screen and that part
            // has a non-zero width and height.
            assertTrue(name + " shown", view.getGlobalVisibleRect(inner) && inner.width() > 0 && inner.height() > 0);
            // The whole visible part must lie inside the box's visible rectangle, so nothing is
            // clipped by the panel's edge.
            assertTrue(name + " " + inner + " in " + outer, outer.contains(inner));
            if (view instanceof TextView) assertTrue(name + " labelled", ((TextView) view).getText().length() > 0);
        }
    }

    /**
     * After the control link is up, the event listener is replaced with a dynamic proxy that
     * records the name of each method called on it. The proxy answers null to every call. Two
     * drone button presses must arrive as onPhotoButton and onRecordButton.
     */
    @Test
    public void dronePhotoAndRecordButtonsReachTheListener() throws Exception {
        openControl();
        // A copy-on-write list, so events can be added on whatever thread delivers them while the
        // await reads it without locking.
        List<String> heard = new CopyOnWriteArrayList<>();
        backends.eventListener = (Backends.BackendListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Backends.BackendListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        drone.pressButton(0x11);
        await("photo button", () -> heard.contains("onPhotoButton"));
        drone.pressButton(0x12);
        await("record button", () -> heard.contains("onRecordButton"));
    }
}
