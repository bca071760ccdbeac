/*
 * Runs the app under Robolectric against ShadowLgPro, whose SD card is a fresh temporary folder
 * set before each test and cleared after. Each test starts ActHome and waits for the Backends
 * singleton to report ready. It then works through one of these: the flight screen's camera panel,
 * its photo and record buttons, the album's card listing, or the home page's connection state.
 * Real views are tapped through StartTest's helpers, and await polls each outcome while running
 * the main looper. Controllers kept in screens are destroyed after each test, before Backends
 * releases everything, so no state carries into the next test.
 */
package com.activity;

import static com.activity.StartTest.await;
import static com.activity.StartTest.field;
import static com.activity.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.activity.album.apt.lxHfvAdapter;
import com.activity.ctrl.ActGpsCtrl;
import com.activity.home.ActHome;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.lgphotoview.ActPhoto;
import com.activity.home.fragment.FrgmHome;
import android.graphics.drawable.GradientDrawable;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almeDor.lx2ImgSlider;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxVTextBtn;
import com.velneRia.lxSettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.ShadowLgPro;
import standin.ShadowLxEglView;
import unnamed.Backends;
import unnamed.FileHelper;
import unnamed.FileItem;
import unnamed.SdCardController;

/** The second drone type, the Lgc drone (its stand-in turned on, the Mjx drone's not running), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LgcDroneTest {

    /**
     * JUnit deletes the folder after each test, so every test starts with an empty card.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Files a test puts here before starting are what the drone's card holds, and the tests read
     * its contents afterward to check downloads, captures and formatting.
     */
    private File card;
    /**
     * A process-wide singleton, so its state must be released in teardown or it would leak into
     * later tests.
     */
    private final Backends backends = Backends.getInstance();
    /**
     * Every controller added here is paused, stopped and destroyed in teardown; one removed
     * earlier is not touched again.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void turnTheDroneOn() throws Exception {
        card = folder.newFolder("card");
        // The static card is set before any activity is built, so the connection made on start
        // sees it; a null card is what the last test treats as the drone being off.
        ShadowLgPro.sdCard = card;
    }

    @After
    public void turnTheDroneOff() throws Exception {
        // Screens are closed in the order they were added, before the backends are released.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // Clears the static folder reference so a later test cannot reach this test's deleted
        // folder.
        ShadowLgPro.sdCard = null;
        backends.releaseAll();
        // Runs callbacks posted during destruction and release now, not at the start of the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ActHome> startHome() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<ActHome> home = Robolectric.buildActivity(ActHome.class).setup();
        screens.add(home);
        // Polls for up to 8 s and fails with "timed out: connected".
        await("connected", backends::isReady);
        return home;
    }

    /** The flight screen, opened while the drone is connected, with the location prompt put away. */
    private ActGpsCtrl openFlight() throws Exception {
        // Home is started first so the connection exists; the flight screen is then built
        // directly, not from home's intent.
        startHome();
        ActivityController<ActGpsCtrl> flight = Robolectric.buildActivity(ActGpsCtrl.class).setup();
        screens.add(flight);
        ActGpsCtrl ctrl = flight.get();
        tap(field(ctrl.getPromitView(), "cancelButton")); // "turn on location services" (not now)
        return ctrl;
    }

    /** The drone's side of the link. */
    private static ShadowLgPro drone() {
        // Reads SdCardController's private proLib and returns the ShadowLgPro attached to it,
        // whose fields record what the app sent.
        return Shadow.extract(field(SdCardController.getInstance(), "proLib"));
    }

    private static boolean highlighted(View button) {
        // Throws ClassCastException if the background is not a GradientDrawable. Otherwise it
        // compares its fill color with one fixed opaque ARGB value.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor() == 0xFF4B8AEA;
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp") // a phone held sideways
    public void theCameraPanelSetsTheDronesPictureAndFormatsItsCard() throws Exception {
        // Gives the card one file, so the emptiness check after formatting proves something was
        // removed.
        HomeTest.writePicture(new File(card, "20260101-120000.jpg"));
        ActGpsCtrl ctrl = openFlight();
        // The panel is opened only once the net info reports enabled and defaultEffect.
        await("the drone's settings read", () -> backends.getNetInfo().enabled && backends.getNetInfo().defaultEffect);
        tap(field(ActGpsCtrl.getFragment(ctrl), "paramBtn"));
        lxSettingView panel = ActGpsCtrl.getSettingView(ctrl);
        assertEquals(View.VISIBLE, panel.getVisibility());

        View grayscale = field(panel, "grayscaleLabel");
        tap(grayscale);
        await("black and white", () -> "BlackWhite".equals(field(drone(), "effect")) && highlighted(grayscale));
        View daylight = field(panel, "daylightIt"); // white balance, further down the page
        // Starting from an empty Rect, offsetDescendantRectToMyCoords leaves place.top as
        // daylightIt's offset within the scroll view's content.
        android.graphics.Rect place = new android.graphics.Rect();
        ScrollView page = field(panel, "stSclv");
        page.offsetDescendantRectToMyCoords(daylight, place);
        // A tap lands on whatever is on top at the view's window position, so the item must be
        // scrolled into sight first.
        page.scrollTo(0, place.top); // the finger scrolls it into sight
        // Lays out the page after the scroll, so the next tap reads the new positions.
        shadowOf(Looper.getMainLooper()).idle();
        tap(daylight);
        await("daylight", () -> ((lxCenterItemView) field(panel, "daylightIt")).getSel() && backends.getNetInfo().whiteBalance == 5200);
        lx2ImgSlider brightness = field(panel, "brightnessSlider");
        // setValue alone does not reach the drone; the TUp action passed next is what the panel
        // handles.
        brightness.setValue(80);
        panel.onSliderAction(brightness, lx2ImgSlider.SliderAction.TUp); // let go at 80
        await("brightness", () -> backends.getNetInfo().brightness == 80);

        tap(field(panel, "stmModeBtn")); // the stream page: resolution and the SD card
        View fourK = field(panel, "set4KBtn");
        tap(fourK);
        // Both the drone's recorded resolution and the button's highlight must change.
        await("4K", () -> "3840x2160".equals(field(drone(), "sdResolution")) && highlighted(fourK));
        TextView sd = field(panel, "sdInfoText");
        await("the card's capacity", () -> sd.getText().toString().endsWith("/8 G"));
        tap(field(panel, "formatBtn"));
        // Confirms the format prompt; the card folder must then be empty.
        tap(field(ctrl.getPromitView(), "okButton"));
        assertEquals(0, card.list().length);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp")
    public void theFlightScreensPhotoAndRecordButtonsReachTheDrone() throws Exception {
        // Registers free space for the data directory and grants WRITE_EXTERNAL_STORAGE.
        StartTest.roomToSave();
        ActGpsCtrl ctrl = openFlight();
        // The shutter is pressed only after the backends report ended and the EGL view has drawn a
        // picture.
        await("the live picture", () -> backends.isEnded() && ((ShadowLxEglView) Shadow.extract(ActGpsCtrl.getEglView(ctrl))).pictures > 0);
        tap(field(ActGpsCtrl.getFragment(ctrl), "picBtn"));
        await("a photo on the card", () -> card.list((dir, name) -> name.endsWith(".jpg")).length == 1);
        View record = field(ActGpsCtrl.getFragment(ctrl), "videoBtn");
        tap(record);
        // The field is a boxed long, unboxed by the cast; any nonzero value means recording
        // started.
        await("recording", () -> (long) field(drone(), "recordStart") != 0);
        // Lets the recording run over a second of real time before it is stopped.
        Thread.sleep(1200);
        tap(record);
        await("a video on the card", () -> card.list((dir, name) -> name.endsWith(".mp4")).length == 1);
        assertEquals(1, card.list((dir, name) -> name.endsWith(".jpg")).length); // one shutter, one photo
    }

    /** The album's item of that name, once its cell on the screen shows it ready for a finger (not dimmed). */
    private static FileItem ready(FrgmAlbum album, String name) {
        View cell = HomeTest.shownItem(album, name);
        // Returns null while the cell is absent or its main_view alpha is below 1, so await keeps
        // polling.
        return cell == null || cell.findViewById(com.xdrone.app.R.id.main_view).getAlpha() < 1 ? null
                : lxHfvAdapter.MyItemViewHolder.getItem((lxHfvAdapter.MyItemViewHolder) cell.getTag());
    }

    /** A finger on the album cell's picture. */
    private static void tapCell(FrgmAlbum album, String name) {
        // Throws NullPointerException if the cell is not shown.
        tap(HomeTest.shownItem(album, name).findViewById(com.xdrone.app.R.id.item_fresco));
    }

    @Test
    public void theAlbumListsTheCardDownloadsItsPhotosAndATappedVideoThatOpenLikeLocalFiles() throws Exception {
        HomeTest.writePicture(new File(card, "20260101-120000.jpg"));
        // The jcodec encoder writes five frames at 5 frames per second; finish() completes the MP4
        // file.
        org.jcodec.api.awt.AWTSequenceEncoder encoder = org.jcodec.api.awt.AWTSequenceEncoder.createSequenceEncoder(new File(card, "20260101-130000.mp4"), 5);
        for (int i = 0; i < 5; i++) encoder.encodeImage(standin.DroneStandIn.picture(64, 48, 24, ""));
        encoder.finish();
        StartTest.roomToSave();
        ActHome home = startHome().get();
        FrgmAlbum album = StartTest.openTab(home, 1, FrgmAlbum.class);
        tap(field(album, "sdButton"));
        File phone = new File(FileHelper.getDirPath(home, "XDroneSD"));
        File photo = new File(phone, "20260101-120000.jpg");
        // Photos are fetched without a tap; the test waits for localState 2, then compares byte
        // counts.
        await("the card's photo, downloaded by itself", () -> ready(album, photo.getName()) != null && ready(album, photo.getName()).localState == 2);
        assertEquals(new File(card, photo.getName()).length(), photo.length());
        tapCell(album, photo.getName());
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        // The opened activity receives the local path, not the card's.
        assertEquals(photo.getPath(), open.getStringExtra("eCurSelItem"));

        tap(field(album, "videoTab"));
        File video = new File(phone, "20260101-130000.mp4");
        await("the card's video, with its preview", () -> ready(album, video.getName()) != null);
        assertTrue(new File(video.getPath() + ".pic").length() > 0);
        // Listing the video brings only its .pic preview, and the video itself is not downloaded.
        assertFalse(video.exists());
        tapCell(album, video.getName());
        await("the tapped video, downloaded", () -> ready(album, video.getName()) != null && ready(album, video.getName()).localState == 2);
        assertEquals(new File(card, video.getName()).length(), video.length());
        // The second tap on the now-downloaded video opens ActPhoto, built from that intent.
        tapCell(album, video.getName());
        ActPhoto viewer = Robolectric.buildActivity(ActPhoto.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(video.getName(), ((TextView) field(viewer, "titleText")).getText().toString());
    }

    @Test
    public void homeShowsTheLgcDroneAndItsFlightScreenItsPicture() throws Exception {
        ActivityController<ActHome> start = startHome();
        ActHome home = start.get();
        assertEquals(Backends.SdkType.Lgc, backends.getSdkType());
        FrgmHome page = (FrgmHome) home.getSupportFragmentManager().findFragmentByTag(FrgmHome.class.getName());
        lxVTextBtn state = field(page, "stateButton");
        // The state button's text must contain the actDev_connect string.
        await("shown connected", () -> state.getText().contains(home.getString(com.xdrone.app.R.string.actDev_connect)));
        tap(field(page, "connectButton"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActGpsCtrl.class.getName(), next.getComponent().getClassName());
        ActivityController<ActGpsCtrl> flight = Robolectric.buildActivity(ActGpsCtrl.class, next).setup();
        screens.add(flight);
        ShadowLxEglView view = Shadow.extract(ActGpsCtrl.getEglView(flight.get()));
        await("the drone's picture", () -> view.pictures > 5);

        // destroy() returns the controller itself, so it is removed from screens and not destroyed
        // again in teardown.
        screens.remove(flight.pause().stop().destroy()); // back to the home screen
        // Pausing and resuming home stands for returning to it.
        start.pause().resume();
        ShadowLgPro.sdCard = null; // the drone is turned off
        // The same button must now show the actDev_disconnect string.
        await("shown disconnected", () -> state.getText().contains(home.getString(com.xdrone.app.R.string.actDev_disconnect)));
    }
}
