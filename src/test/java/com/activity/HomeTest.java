/*
 * Robolectric tests that drive the home activity and the screens it opens: the language menu,
 * back-to-exit, a push message in the launch intent, the help and PDF screens, the device guide,
 * the RC mode setting, the album tab, the photo viewer and the video player. The StartTest helpers
 * find views, read private fields by name, tap or drag them, switch tabs and poll with await until
 * a condition holds. Album tests start from albumOverFiles, which writes pictures and a video into
 * the app's folders and waits until the album groups them. assertAlbumShown and shownItem then
 * read the album's RecyclerView cells. The After hook clears FileProvider's static cache between
 * tests.
 */
package com.activity;

import static com.activity.StartTest.await;
import static com.activity.StartTest.drag;
import static com.activity.StartTest.field;
import static com.activity.StartTest.find;
import static com.activity.StartTest.openTab;
import static com.activity.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.basic.ActStart;
import com.activity.ctrl.ActGpsCtrl;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.activity.album.apt.lxHfvAdapter;
import com.activity.home.ActHome;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.lgphotoview.ActPhoto;
import com.activity.home.lgphotoview.ActPlayer;
import com.activity.other.ActDevCnt;
import com.activity.other.ActHelp;
import com.activity.other.ActPdf;
import com.activity.home.fragment.FrgmCenter;
import com.activity.home.fragment.FrgmHelp;
import com.almeDor.lxHelpItView;
import com.activity.home.lxFuntionBtnView;
import com.almeDor.lxMenuView;
import com.almeDor.lxVTextBtn;
import com.velneRia.lxCtrlSetView;


import standin.ShadowLxEglView;
import unnamed.FileHelper;
import unnamed.FileItem;
import unnamed.MediaTrack;
import unnamed.Prefs;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives drawn bitmaps real pixels, which darkPixels, Bitmap.sameAs and the
 * thumbnail checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // Fresco decodes into pooled bitmaps
public class HomeTest {

    /** FileProvider keeps the folders it first met, and each test here has folders of its own. */
    @org.junit.After
    public void forgetSharedFolders() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Builds a new ActHome through setup (create, start, resume) and idles the main looper, so
     * posted work such as fragment commits and toasts has run before the caller checks anything. A
     * null intent is passed on to buildActivity as it is.
     */
    private static ActHome startHome(Intent intent) {
        ActHome home = Robolectric.buildActivity(ActHome.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Takes the first lxFuntionBtnView in the window, then the first TextView inside its first
     * child, and returns that text. The language test reads it as the marker of the current
     * language.
     */
    private static String homeButtonText(ActHome home) {
        lxFuntionBtnView bar = find((ViewGroup) home.getWindow().getDecorView(), lxFuntionBtnView.class);
        return find((lxVTextBtn) bar.getChildAt(0), TextView.class).getText().toString();
    }

    @Test
    public void languageMenuChangesTextsAndIsKeptForTheNextStart() {
        ActHome home = startHome(null);
        assertEquals("Home", homeButtonText(home));

        lxMenuView menu = find((ViewGroup) home.getWindow().getDecorView(), lxMenuView.class);
        // The menu's first TextView is the one that opens the language list.
        find(menu, TextView.class).performClick();
        ListView list = find(menu, ListView.class);
        // getChildAt(3) is non-null only because setup has already laid out the list rows. Index 3
        // is passed as both the position and the id.
        list.performItemClick(list.getChildAt(3), 3, 3); // Deutsch
        // Idling applies the text change on the main looper before homeButtonText reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", homeButtonText(home));

        // A second, separate activity can show the German text only if the choice was saved and
        // read again at start.
        ActHome again = startHome(null);
        assertEquals("Start", homeButtonText(again));
        assertEquals("Deutsch", find(find((ViewGroup) again.getWindow().getDecorView(), lxMenuView.class), TextView.class).getText().toString());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        ActHome home = startHome(null);
        // The first press shows the toast and leaves the activity running.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // The clock is not advanced between the two calls, so this press falls well inside the
        // two-second window.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushMessageInTheLaunchIntentIsShownOnce() {
        // The launch intent carries a message id extra and a text extra. The second start reuses
        // the same id, which is why it must stay silent.
        Intent intent = new Intent().putExtra("google.message_id", "m-1").putExtra("msg", "Firmware 2.1 is out");
        startHome(intent);
        assertEquals("Firmware 2.1 is out", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the count below covers only toasts from the second
        // start.
        ShadowToast.reset();
        startHome(intent);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void centerHelpOpensTheHelpScreenWhoseBackClosesIt() throws Exception {
        ActHome home = startHome(null);
        // Tab index 2 is the center fragment. openTab returns it typed so its private fields can
        // be read.
        FrgmCenter center = openTab(home, 2, FrgmCenter.class);
        lxHelpItView panel = field(center, "helpPanel");
        // Selecting the help item is what makes the help panel visible. The next assertion checks
        // that.
        center.onSelected(field(center, "helpItem"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel's first row starts ActHelp. Robolectric only records the intent, so the test
        // builds the activity from it.
        panel.getChildAt(0).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(ActHelp.class.getName(), help.getComponent().getClassName());
        ActHelp screen = Robolectric.buildActivity(ActHelp.class, help).setup().get();
        FrgmHelp page = field(screen, "helpFragment");
        // The page title must equal the ActHelp_title string, read through the home activity's
        // resources.
        assertEquals(home.getString(com.xdrone.app.R.string.ActHelp_title), ((TextView) field(page, "titleText")).getText().toString());
        ((View) field(page, "backButton")).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Counts pixels whose red channel is below 128. This is a rough measure of dark ink on a light
     * page: a blank white page gives 0. Every pixel is read with getPixel, so the work grows with
     * width times height.
     */
    private static int darkPixels(Bitmap page) {
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) if (Color.red(page.getPixel(x, y)) < 128) dark++;
        }
        return dark;
    }

    @Test
    public void splashCopiesThePdfsThatTheCenterTermsRowShowsWithThePageLabel() throws Exception {
        // The splash screen copies the PDFs into the app's external Privacy folder. The copy may
        // still be running after setup returns, so await polls until Terms_en.pdf exists.
        ActStart start = Robolectric.buildActivity(ActStart.class).setup().get();
        File terms = new File(start.getExternalFilesDir("Privacy"), "Terms_en.pdf");
        await("PDFs copied at the start", terms::exists);
        ActHome home = startHome(null);
        FrgmCenter center = openTab(home, 2, FrgmCenter.class);
        center.onSelected(field(center, "helpItem"));
        ((ViewGroup) field(center, "helpPanel")).getChildAt(1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActPdf.class.getName(), next.getComponent().getClassName());
        ActPdf screen = Robolectric.buildActivity(ActPdf.class, next).setup().get();
        TextView label = field(screen, "progressText");
        // The label shows page over page count, so a one-page document reads 1 / 1.
        assertEquals("1 / 1", label.getText().toString());
        Bitmap privacy = field(field(screen, "pdfView"), "pageBitmap");
        // More than 100 dark pixels shows the page was actually rendered, not left blank.
        assertTrue("privacy page drawn", darkPixels(privacy) > 100);
        ((View) field(screen, "termsButton")).performClick();
        // pageBitmap is read again after the switch, since the terms page is drawn into whatever
        // bitmap the view now holds.
        Bitmap termsPage = field(field(screen, "pdfView"), "pageBitmap");
        assertTrue("terms page drawn", darkPixels(termsPage) > 100);
        assertFalse(termsPage.sameAs(privacy));
        assertEquals(View.VISIBLE, label.getVisibility());
        // Only after two seconds of looper time does the page label hide. Right after the switch
        // it must still be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void deviceGuideShowsTheStepsAndFlyNowOpensTheFlightScreen() throws Exception {
        ActDevCnt guide = Robolectric.buildActivity(ActDevCnt.class).setup().get();
        View home = field(guide, "homePage");
        View steps = field(guide, "stepPage");
        assertEquals(View.GONE, steps.getVisibility());
        // Selecting the help item swaps the guide from its home page to its step page inside the
        // same activity.
        guide.onSelected(field(guide, "helpItem")); // "how to connect"
        assertEquals(View.VISIBLE, steps.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        ((View) field(guide, "returnBtn")).performClick();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertFalse(guide.isFinishing());
        ((View) field(guide, "gotoCtrlBtn")).performClick(); // "fly now"
        assertEquals(ActGpsCtrl.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void rcModeChosenInItsDialogIsTheOneTheFlightScreenReads() {
        ActHome home = startHome(null);
        // Mode 1 is applied through a throwaway lxCtrlSetView built on the home activity.
        lxCtrlSetView.applyMode(new lxCtrlSetView(home), 1, true);
        // The default of 2 differs from the expected 1, so this passes only if applyMode really
        // wrote the key the flight screen reads.
        assertEquals(1, Prefs.get(home, FrgmGpsCtrl.CTRL_MODE_KEY, 2));
        assertEquals(1, lxCtrlSetView.getSavedMode(home));
    }

    /**
     * Writes each album section as name=count, separated by spaces and trimmed. Sections A with
     * one item and B with two give "A=1 B=2". No sections give the empty string, which the delete
     * test waits for.
     */
    private static String groups(lxHfvAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (Object o : lxHfvAdapter.getAllSections(adapter)) {
            MediaTrack group = (MediaTrack) o;
            sb.append(group.getName()).append('=').append(group.getItems().size()).append(' ');
        }
        return sb.toString().trim();
    }

    /** A small picture file: sky over ground. */
    static void writePicture(java.io.File file) throws java.io.IOException {
        // Draws a 64 by 48 RGB image: the top 24 rows in one colour, the bottom 24 rows in
        // another.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = picture.getGraphics();
        g.setColor(new java.awt.Color(0x87CEEB));
        g.fillRect(0, 0, 64, 24);
        g.setColor(new java.awt.Color(0x3C8D2F));
        g.fillRect(0, 24, 64, 24);
        // A name ending in .png is written as PNG. Any other name, including the video's .mp4.pic
        // preview, is written as JPEG.
        javax.imageio.ImageIO.write(picture, file.getName().endsWith(".png") ? "png" : "jpg", file);
    }

    /** The Album tab of a started app, over photos and a video (with its preview picture) that the phone holds. */
    private static FrgmAlbum albumOverFiles() throws Exception {
        // The folders come from FileHelper for the application context. mkdirs creates them in
        // case they are missing.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File photos = new java.io.File(FileHelper.getDirPath(app, "XDronePIC"));
        java.io.File videos = new java.io.File(FileHelper.getDirPath(app, "XDroneREC"));
        photos.mkdirs();
        videos.mkdirs();
        // Three names follow the date-and-time pattern and one does not. The awaited grouping
        // below fits the dated names: two photos on one day, one on the next, and the undated file
        // as the one Album entry.
        for (String name : new String[]{"20260101_12000000.jpg", "20260101_13000000.jpg", "20260102_09000000.jpg", "holiday.png"}) {
            writePicture(new java.io.File(photos, name));
        }
        // The video file holds a single byte and is not playable. The tests only list it, share
        // it, or pass its path to a player that is closed before playback starts.
        java.nio.file.Files.write(new java.io.File(videos, "20260102_10000000.mp4").toPath(), new byte[]{1});
        writePicture(new java.io.File(videos, "20260102_10000000.mp4.pic"));

        // Tab index 1 is the album.
        FrgmAlbum album = openTab(startHome(null), 1, FrgmAlbum.class);
        // Listing happens in the background, so the test waits for the exact grouping. The video
        // is absent here, so the first tab shows photos only: four files in three sections.
        await("photos", () -> groups(FrgmAlbum.getAdapter(album)).equals("Album=1 2026-01-02=1 2026-01-01=2"));
        return album;
    }

    /** The album's cell that shows the file of that name, if it is on the screen. */
    static View shownItem(FrgmAlbum album, String name) {
        // Only attached children are searched. A cell scrolled off screen gives null, and callers
        // use the result directly.
        androidx.recyclerview.widget.RecyclerView list = field(album, "recyclerView");
        for (int i = 0; i < list.getChildCount(); i++) {
            Object holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof lxHfvAdapter.MyItemViewHolder && lxHfvAdapter.MyItemViewHolder.getItem((lxHfvAdapter.MyItemViewHolder) holder).name.equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The album's list in its columns: the day groups follow each other (a footer is no taller than
     * its title), each thumbnail is drawn and no progress bar shows on the phone's files.
     */
    static void assertAlbumShown(FrgmAlbum album, int columns) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = field(album, "recyclerView");
        // The grid's span count must equal the expected number of columns.
        assertEquals(columns, ((androidx.recyclerview.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Fresco loads thumbnails asynchronously, so the layout is polled until every file cell
        // has an image.
        await("thumbnails drawn", () -> {
            int footers = 0, items = 0, drawn = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                Object holder = list.getChildViewHolder(list.getChildAt(i));
                View cell = list.getChildAt(i);
                if (holder instanceof lxHfvAdapter.MyFooterViewHolder) {
                    footers++;
                    // A footer may be no taller than its own title view, so it adds no extra space
                    // between day groups.
                    assertTrue("footer " + cell.getHeight(), cell.getHeight() <= cell.findViewById(com.xdrone.app.R.id.item_footer_title).getHeight());
                } else if (holder instanceof lxHfvAdapter.MyItemViewHolder) {
                    items++;
                    com.facebook.drawee.view.SimpleDraweeView thumbnail = cell.findViewById(com.xdrone.app.R.id.item_fresco);
                    if (thumbnail.getHierarchy().hasImage()) drawn++;
                    // The percent text must stay hidden on every file cell, because these files
                    // are already on the phone.
                    assertFalse(cell.findViewById(com.xdrone.app.R.id.item_PercentText).isShown());
                }
            }
            // This is true only when at least one footer and one file cell are attached and every
            // attached file cell has its image.
            return footers > 0 && items > 0 && drawn == items;
        });
    }

    @Test
    public void albumGroupsThePhonesFilesByDayAndFiltersByTab() throws Exception {
        FrgmAlbum album = albumOverFiles();
        // The video tab leaves a single day section holding the one video.
        tap(field(album, "videoTab"));
        await("videos", () -> groups(FrgmAlbum.getAdapter(album)).equals("2026-01-02=1"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aPhotoTappedOpensTheViewerWhoseButtonsWorkAndDeleteLeavesTheAlbum() throws Exception {
        FrgmAlbum album = albumOverFiles();
        assertAlbumShown(album, 4);
        lxHfvAdapter adapter = FrgmAlbum.getAdapter(album);
        // Section index 2 is the day with two photos. Its first photo is the one opened and later
        // deleted.
        FileItem photo = ((MediaTrack) lxHfvAdapter.getAllSections(adapter).get(2)).getItems().get(0); // 2026-01-01
        tap(shownItem(album, photo.name).findViewById(com.xdrone.app.R.id.item_fresco));
        Intent open = shadowOf(album.getActivity()).getNextStartedActivityForResult().intent;
        // The viewer declares sensor landscape in the manifest, which this checks through the
        // package manager.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, album.getActivity().getPackageManager()
                .getActivityInfo(open.getComponent(), 0).screenOrientation);
        // Robolectric does not rotate on its own, so the landscape qualifier is set before the
        // viewer is built.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land"); // the phone turns as the viewer asks
        ActPhoto viewer = Robolectric.buildActivity(ActPhoto.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = viewer.getWindow().getDecorView();
        // Takes the image view on the pager's first page, which must span the whole window in both
        // dimensions.
        View page = ((ViewGroup) field(viewer, "viewPager")).getChildAt(0).findViewById(com.xdrone.app.R.id.PhotoViewImgView);
        assertEquals(screen.getWidth(), page.getWidth()); // the photo fills the screen
        assertEquals(screen.getHeight(), page.getHeight());
        TextView count = (TextView) field(viewer, "countText");
        // substring(1) drops the one-digit current index, leaving only the total of four photos.
        assertEquals("/4", count.getText().toString().substring(1));

        tap(field(viewer, "fileInfoButton"));
        // The file info button must show its popup window.
        assertTrue(((android.widget.PopupWindow) field(viewer, "infoWindow")).isShowing());
        tap(field(viewer, "shareButton"));
        // Share goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
        tap(field(viewer, "deleteButton"));
        // Delete takes effect only after the prompt's OK button is tapped.
        tap(field(field(viewer, "promptView"), "okButton"));
        assertFalse(new java.io.File(photo.path).exists());
        // The total drops to three once the file is gone from disk.
        assertEquals("/3", count.getText().toString().substring(1));
        tap(field(viewer, "returnButton"));
        assertTrue(viewer.isFinishing());
        // Robolectric does not pass results between activities built by hand, so the viewer's
        // result intent is delivered to the album here.
        shadowOf(album.getActivity()).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        // The album reloads and the two-photo day now holds one.
        await("dropped", () -> groups(adapter).equals("Album=1 2026-01-02=1 2026-01-01=1"));
    }

    @Test
    public void editModeDeletesTheSelectedFilesAfterTheConfirm() throws Exception {
        FrgmAlbum album = albumOverFiles();
        lxHfvAdapter adapter = FrgmAlbum.getAdapter(album);
        tap(field(album, "editButton"));
        assertTrue(adapter.isSelectionMode());
        tap(field(album, "selectAllButton"));
        // Select all marks the four photos on the shown tab. The video on the other tab is not
        // counted.
        assertEquals(4, adapter.countSelected());
        tap(field(album, "deleteButton"));
        // The confirm prompt belongs to the home activity, not the album fragment.
        tap(field(((ActHome) album.getActivity()).getPromitView(), "okButton"));
        await("deleted", () -> groups(adapter).isEmpty());
        // Every photo is deleted, yet the mp4 remains. The filter counts only .mp4 names, so its
        // .pic preview does not affect the count.
        assertEquals(0, new java.io.File(FileHelper.getDirPath(album.getActivity(), "XDronePIC")).list().length);
        assertEquals(1, new java.io.File(FileHelper.getDirPath(album.getActivity(), "XDroneREC")).list((dir, name) -> name.endsWith(".mp4")).length);
        assertFalse(adapter.isSelectionMode());
    }

    @Test
    public void aVideosPlayButtonOpensThePlayerWithThatFile() throws Exception {
        FrgmAlbum album = albumOverFiles();
        lxHfvAdapter adapter = FrgmAlbum.getAdapter(album);
        tap(field(album, "videoTab"));
        await("videos", () -> groups(adapter).equals("2026-01-02=1"));
        MediaTrack day = (MediaTrack) lxHfvAdapter.getAllSections(adapter).get(0);
        tap(shownItem(album, day.getItems().get(0).name).findViewById(com.xdrone.app.R.id.item_fresco));
        Intent open = shadowOf(album.getActivity()).getNextStartedActivityForResult().intent;
        // visible() attaches the window so the video button is laid out and can be tapped.
        ActPhoto viewer = Robolectric.buildActivity(ActPhoto.class, open).visible().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(viewer.findViewById(com.xdrone.app.R.id.PhotoViewVideoBtn));
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ActPlayer.class.getName(), play.getComponent().getClassName());
        // The player receives the video's full path under PLAY_PATH_KEY.
        assertEquals(day.getItems().get(0).path, play.getStringExtra(ActPlayer.PLAY_PATH_KEY));
        org.robolectric.android.controller.ActivityController<ActPlayer> screen = Robolectric.buildActivity(ActPlayer.class, play).setup();
        ActPlayer player = screen.get();
        // The player's title shows the file name without its folder.
        assertEquals("20260102_10000000.mp4", ((TextView) player.findViewById(com.xdrone.app.R.id.lgPlayerTitle)).getText().toString());
        tap(field(player, "breakButton")); // return, before the half second after which it starts playing
        assertTrue(player.isFinishing());
        // The controller takes the player through pause, stop and destroy before the delayed start
        // is due.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // its start finds no player and does nothing
    }

    @Test
    public void thePlayerPlaysAVideoFileWithPauseSeekAndItsTimes() throws Exception {
        java.io.File video = java.io.File.createTempFile("flight", ".mp4");
        // Five frames per second, so fifteen frames last three seconds.
        org.jcodec.api.awt.AWTSequenceEncoder encoder = org.jcodec.api.awt.AWTSequenceEncoder.createSequenceEncoder(video, 5);
        for (int i = 0; i < 15; i++) { // 3 s
            java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
            // Each frame's filled bar is 4 px wider than the last, so consecutive frames differ.
            frame.getGraphics().fillRect(0, 0, 4 * i, 48);
            encoder.encodeImage(frame);
        }
        encoder.finish();
        Intent open = new Intent().putExtra(ActPlayer.PLAY_PATH_KEY, video.getPath());
        org.robolectric.android.controller.ActivityController<ActPlayer> screen = Robolectric.buildActivity(ActPlayer.class, open).setup();
        ActPlayer player = screen.get();
        // The shadow of the EGL view counts the pictures handed to it. The test uses that count to
        // tell playing from paused.
        ShadowLxEglView view = org.robolectric.shadow.api.Shadow.extract(field(player, "eglView"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // it starts half a second in
        // the host has no hardware decoder: only the player's one retry, in software, shows pictures
        await("pictures", () -> view.pictures > 2);
        TextView time = field(player, "timeText");
        // The total time of fifteen frames at five per second shows as 00:03.
        await("times", () -> time.getText().toString().endsWith("/00:03"));

        tap(field(player, "playButton")); // pause
        // Decoding runs off the main looper, so real time has to pass before the picture count
        // settles.
        Thread.sleep(300);
        int paused = view.pictures;
        Thread.sleep(500);
        // No picture arrives in 500 ms while paused.
        assertEquals(paused, view.pictures);
        screen.pause().resume(); // away and back, still paused
        tap(field(player, "playButton"));
        await("playing on", () -> view.pictures > paused);
        drag(field(player, "touchView"), 0, 1.5f); // past the end: seeks to a second before it and plays on
        await("seeked", () -> time.getText().toString().startsWith("00:02"));
        // Once playback reaches the end, the player finishes itself.
        await("the end closes the player", player::isFinishing);
    }

    @Test
    public void afterAPauseTheShownTabHearsTheDroneLink() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<ActHome> start = Robolectric.buildActivity(ActHome.class).setup();
        openTab(start.get(), 1, FrgmAlbum.class);
        // The album is opened and then left, so the tab shown at the pause is the home tab.
        openTab(start.get(), 0, com.activity.home.fragment.FrgmHome.class);
        start.pause().resume();
        // After resume, the Backends singleton's listener must be the home fragment, not the album
        // that was opened before it.
        assertTrue(unnamed.Backends.getInstance().sdkListener instanceof com.activity.home.fragment.FrgmHome);
    }

    @Test
    public void editModeSharesTheSelectedPhotos() throws Exception {
        FrgmAlbum album = albumOverFiles();
        tap(field(album, "editButton"));
        tap(field(album, "selectAllButton"));
        tap(field(album, "shareButton"));
        // Share goes through a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(album.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // There is one stream per selected photo: all four on the photo tab.
        assertEquals(4, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
