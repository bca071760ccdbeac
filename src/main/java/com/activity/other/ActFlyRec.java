/*
 * Shows the stored flight log as a sideways-scrollable table. Tapping a row swaps the table for a
 * map panel showing that entry. onScreenReady builds the header row, list, map panel and help
 * overlay. onScreenSizeChanged lays them out from screen fractions and gives the adapter the same
 * column widths, so rows line up under the header. The map is driven through the instance from
 * OsmMapManager.getInstance(), which receives this activity's create, start, resume, pause, stop,
 * destroy, low-memory and save-state calls. showMapPanel is the single switch between list and map
 * mode, and the return button goes from map back to list before it closes the screen.
 */
package com.activity.other;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.google.android.gms.maps.MapView;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.velneRia.lxFlySetView;
import com.xdrone.app.R;

import unnamed.FlyRecordAdapter;
import unnamed.LogStore;
import unnamed.LxUtil;
import unnamed.OsmMapManager;
import unnamed.ViewFactory;

/**
 * 비행 기록 목록 Activity.
 *
 * ListView 에 비행 기록을 표시하고, 기록을 누르면 지도 패널로 전환해 해당 기록을 지도에 보여 준다.
 * 도움말 버튼은 반투명 오버레이에 도움말 텍스트를 띄운다.
 */
public class ActFlyRec extends ActBasic implements View.OnClickListener {
    private static final String TAG = "ActFlyRec";

    private ViewGroup rootLayout = null;
    private lxImg returnBtn      = null;
    private TextView titleText   = null;
    private lxImg helpBtn        = null;

    private HorizontalScrollView listScroll      = null;
    private FrameLayout listContainer            = null;
    private FrameLayout headerRowLayout          = null;

    private TextView dateLabel = null;
    private TextView distLabel = null;
    private TextView heightLabel = null;
    private TextView latLabel = null;
    private TextView longLabel = null;
    private ListView flyList = null;
    private FlyRecordAdapter flyAdapter = null;
    /**
     * Entries are read from this store once, in onScreenReady, when the adapter is built.
     */
    private LogStore flyRecords = LogStore.getInstance();

    private FrameLayout mapPanel  = null;
    private FrameLayout mapHolder = null;
    /**
     * Created in onScreenReady and placed inside mapHolder, which sits inside mapPanel.
     */
    private MapView mapView       = null;
    private lxBtn mapCenterBtn    = null;

    // 지도 관리 싱글톤.
    private OsmMapManager mapManager = OsmMapManager.getInstance();

    /**
     * Covers the whole screen when shown. A tap on it reaches onClick, which hides it again.
     */
    private FrameLayout overlay  = null;
    private TextView overlayText = null;

    // ── Helper methods (익명 리스너에서 사용) ──

    public static OsmMapManager getMapManager(ActFlyRec actFlyRec) {
        // These static helpers let the anonymous item-click listener reach private state through
        // the outer instance.
        return actFlyRec.mapManager;
    }

    public static void setPanelMode(ActFlyRec actFlyRec, boolean bDraw) {
        actFlyRec.showMapPanel(bDraw);
    }

    public static void applyMapCamera(ActFlyRec actFlyRec, boolean bCenterGps) {
        // Passing true centers the camera, as is done after a row is tapped.
        actFlyRec.setMapCamera(bCenterGps);
    }

    private void setHelpText(TextView overlayText, float scl) {
        // Joins the two help strings with a blank line between them.
        overlayText.setText(getString(R.string.lxFlySetView_flylog_help) + "\n\n"
                + getString(R.string.lxFlySetView_flylog_help2));
    }

    private void setMapCamera(boolean bChk) {
        // The center button's selected state mirrors the camera mode. True centers the camera and
        // turns traffic off; false resets the camera and turns traffic on.
        mapCenterBtn.setSel(bChk);
        mapManager.setTrafficEnabled(!bChk);
        // The ternary evaluates only one branch, so each call makes exactly one of centerCamera or
        // resetCamera.
        String txt = "onSetMapCamera: " + bChk + "  ret = " + (bChk ? mapManager.centerCamera() : mapManager.resetCamera());
    }

    private void showMapPanel(boolean bDraw) {
        // Map mode hides both the list and the help button, so the help overlay can only be opened
        // from list mode. The title string changes together with the mode.
        mapPanel.setVisibility(bDraw ? View.VISIBLE : View.GONE);
        listScroll.setVisibility(bDraw ? View.GONE : View.VISIBLE);
        helpBtn.setVisibility(bDraw ? View.GONE : View.VISIBLE);

        String txt = bDraw ? getString(R.string.lxFlySetView_SearchTx) : getString(R.string.lxFlySetView_Title3);
        titleText.setText(txt);
    }

    // ── Lifecycle ──

    @Override
    public void onScreenReady() {
        ViewGroup root = getMainView(0);
        rootLayout = root;
        // Returns before building anything if there is no main view.
        if (root == null) { return; }
        root.setVisibility(View.VISIBLE);

        // 1) 제목
        titleText = ViewFactory.createAlignedTextView(this, rootLayout, null, 0xFF333333, 0, null);
        // 2) 좌측 return 버튼
        returnBtn = ViewFactory.createLxImg(this, rootLayout, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        // 3) 우측 help 버튼
        helpBtn = ViewFactory.createLxImg(this, rootLayout, false, R.mipmap.helpbtn_nor, R.mipmap.helpbtn_sel, this);

        // 4) 비행기록 ListView + Header row
        listScroll = new HorizontalScrollView(this);
        // The scroll view lets the table be wider than the screen. listContainer holds both the
        // header row and the list, so the two scroll sideways together.
        rootLayout.addView(listScroll);
        listContainer = ViewFactory.createFrameLayout(this, listScroll, 0);
        headerRowLayout = ViewFactory.createFrameLayout(this, listContainer, 0xFF3D414D);
        dateLabel = ViewFactory.createAlignedTextView(this, headerRowLayout, getString(R.string.lxFlySetView_DateTx), 0xFFFFFFFF, 0, null);
        distLabel = ViewFactory.createAlignedTextView(this, headerRowLayout, getString(R.string.lxFlySetView_DistTx), 0xFFFFFFFF, 0, null);
        heightLabel = ViewFactory.createAlignedTextView(this, headerRowLayout, getString(R.string.lxFlySetView_HeighTx), 0xFFFFFFFF, 0, null);
        latLabel = ViewFactory.createAlignedTextView(this, headerRowLayout, getString(R.string.lxFlySetView_LatTx), 0xFFFFFFFF, 0, null);
        longLabel = ViewFactory.createAlignedTextView(this, headerRowLayout, getString(R.string.lxFlySetView_LongTx), 0xFFFFFFFF, 0, null);

        // 5) ListView — 아이템 클릭 시 해당 기록으로 지도 패널 열기.
        flyList = new ListView(this);
        listContainer.addView(flyList);
        // The tapped entry is passed to the map manager, the map panel is shown, and the camera is
        // centered, which also marks the center button as selected. An exception at any step,
        // including a cast failure, is caught and ignored, and the remaining steps are skipped.
        flyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Object obj = parent.getAdapter().getItem(position);
                    LogStore.LogEntry rec = (LogStore.LogEntry) obj;
                    getMapManager(ActFlyRec.this).setMapStyle(rec);
                    ActFlyRec.setPanelMode(ActFlyRec.this, true);
                    ActFlyRec.applyMapCamera(ActFlyRec.this, true);
                } catch (Exception e) { }
            }
        });
        flyAdapter = new FlyRecordAdapter(this, flyRecords.getEntries());
        // The metric or imperial choice is read from the saved setting once, when the adapter is
        // created.
        flyAdapter.setMetricMode(lxFlySetView.isMetricSaved(this));
        flyList.setAdapter(flyAdapter);
        flyList.setDividerHeight(0);

        // 6) 지도 패널 (초기 GONE).
        mapPanel = ViewFactory.createFrameLayout(this, rootLayout, 0);
        mapHolder = ViewFactory.createFrameLayout(this, mapPanel, 0);
        mapView = new MapView(this);
        mapHolder.addView(mapView);
        mapCenterBtn = ViewFactory.createLxBtn(this, mapPanel, false, R.mipmap.map_center_nor, R.mipmap.map_center_sel, this);
        // Returning true marks long presses as consumed, so only a normal tap on the center button
        // reaches onClick.
        mapCenterBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) { return true; }
        });

        // 7) 도움말 오버레이 (초기 GONE). 반투명 배경 포함.
        overlay = ViewFactory.createFrameLayout(this, rootLayout, 0x80000000);
        // Added after the list and the map panel, so it draws above both when visible.
        overlay.setVisibility(View.GONE);
        overlayText = ViewFactory.createAlignedTextView(this, overlay, null, 0xFF1A1A1A, 0, null);
        overlayText.setSingleLine(false);
        overlay.setOnClickListener(this);
        // Starts in list mode. This call also sets the title text, which was created empty.
        showMapPanel(false);
    }

    @Override public void onScreenSizeChanged(float w, float h) {
        // As an example, take w = 2000 and h = 1000. Then buttons are 110 square, the header row
        // is 90 high, the date column is 480 wide and each of the other four columns is (2000 −
        // 480) / 4 = 380.
        float pixResBtn  = 0.11f * h;   // 좌우 버튼 공용 크기

        // 상단 Header row 높이와 열 폭.
        float hdrRowH = 0.09f * h;
        float colW1 = 0.24f * w;
        float colW0 = (w - colW1) / 4f;

        float pixYPadding = hdrRowH / 2f;

        // 1) 최상단 버튼 + 제목.
        ViewFactory.setFrameWithMargins(0, 0, pixResBtn, pixResBtn, returnBtn);
        ViewFactory.setFrameWithMargins(0, 0, w, pixResBtn, titleText);
        // The help button is inset 0.2 button widths from the right edge, so with the example
        // sizes x = 2000 − 132 = 1868.
        ViewFactory.setFrameWithMargins(w - pixResBtn * 1.2f, 0, pixResBtn, pixResBtn, helpBtn);

        // The work area below the top bar holds both the map panel and the list scroll, and only
        // one of them is visible at a time. With h = 1000, workTop = 110 and workH = 890.
        float workTop = 0 + pixResBtn;
        float workH = h - pixResBtn;

        // Map panel + 내부
        ViewFactory.setFrameWithMargins(0, workTop, w, workH, mapPanel);
        // mapHolder's frame is relative to mapPanel, so it starts at 0, 0.
        ViewFactory.setFrameWithMargins(0, 0, w, workH, mapHolder);
        float btnOffset = hdrRowH * 2f;
        // 중심 버튼을 지도 패널 우하단에 배치.
        ViewFactory.setFrameWithMargins(w - btnOffset, workH - btnOffset, hdrRowH, hdrRowH, mapCenterBtn);

        // ListView panel
        ViewFactory.setFrameWithMargins(0, workTop, w, workH, listScroll);

        // Header row + 5 columns.
        ViewFactory.setFrameWithMargins(0, 0, w, hdrRowH, headerRowLayout);
        ViewFactory.setFrameWithMargins(0, 0, colW1, hdrRowH, dateLabel);
        float colX = colW1;
        ViewFactory.setFrameWithMargins(colX, 0, colW0, hdrRowH, distLabel); colX += colW0;
        ViewFactory.setFrameWithMargins(colX, 0, colW0, hdrRowH, heightLabel); colX += colW0;
        ViewFactory.setFrameWithMargins(colX, 0, colW0, hdrRowH, latLabel); colX += colW0;
        ViewFactory.setFrameWithMargins(colX, 0, colW0, hdrRowH, longLabel); colX += colW0;

        // colX has added up the date column and four equal columns, which with the example sizes
        // is 480 + 4 × 380 = 2000.
        float listW = colX;
        // The list sits under the header row and fills the rest of the work area, 890 − 90 = 800
        // in the example.
        LxUtil.setFrameLayoutMargins(0, hdrRowH, listW, workH - hdrRowH, flyList);

        // Adapter 비율 — 선두 0 + 5개 column.
        flyAdapter.setRowSize(hdrRowH, 0f);
        // Each weight is a column's share of listW, after a leading zero-width slot. In the
        // example they are 0, 0.24, 0.19, 0.19, 0.19, 0.19, adding up to 1, so adapter cells line
        // up with the header labels.
        flyAdapter.setColumnWeights(new float[]{0f / listW, colW1 / listW, colW0 / listW, colW0 / listW, colW0 / listW, colW0 / listW});

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.46f);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.33f);
        distLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.33f);
        heightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.33f);
        latLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.33f);
        longLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.33f);
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdrRowH * 0.40f);

        // 도움말 오버레이 — 반투명 전체 + 중앙 textview.
        int pix1 = (int) pixYPadding;
        ViewFactory.setFrameWithMargins(0, 0, w, h, overlay);
        float pixW2 = w * 0.5f;
        float pixH2 = h * 0.5f;
        // The text box is half the screen in each dimension and centered: at (500, 250), sized
        // 1000 × 500 in the example.
        ViewFactory.setFrameWithMargins((w - pixW2) / 2f, (h - pixH2) / 2f, pixW2, pixH2, overlayText);
        overlayText.setPadding(pix1, pix1, pix1, pix1);
        LxUtil.setRoundedBackground(0xFFFFFFFF, 0, 0, pixH2 * 0.08f, overlayText);
        // The help text is set here, not in onScreenReady, so it is rewritten on every size
        // change.
        setHelpText(overlayText, hdrRowH);
    }

    @Override public void onClick(View v) {
        // While the map is open, return only goes back to the list. A second press closes the
        // screen.
        if (v == returnBtn) {
            if (mapPanel.getVisibility() == View.VISIBLE) showMapPanel(false);
            else this.finish();
        } else if (v == helpBtn) {
            overlay.setVisibility(View.VISIBLE);
        } else if (v == overlay) {
            overlay.setVisibility(View.GONE);
        } else if (v == mapCenterBtn) {
            // Toggles the camera mode by passing the opposite of the button's current selected
            // state.
            setMapCamera(!mapCenterBtn.getSel());
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map manager is set up straight after the base creation, with screen height from
        // getScreenHeight2(). The listener installed next ignores every map event.
        mapManager.onCreate(this, savedInstanceState, mapHolder, mapView, getScreenHeight2());
        mapManager.setOnMapListener(new OsmMapManager.OnMapListener() {
            @Override public void onSwitch(int i) { }
            @Override public void onMapTypeChanged(OsmMapManager.MapType type) { }
            @Override public void onLocationChanged(double lat, double lng) { }
            @Override public void onLocationInfo(double locationX, double locationY, boolean locationFixed, String msg) { }
            @Override public void onCameraChanged(double lat, double lng, float zoom, float bearing) { }
        });
        mapManager.setTrafficEnabled(false);
    }

    @Override public void onResume() {
        super.onResume();
        mapManager.onResume();
    }

    @Override public void onPause() {
        // The map is paused and the keyboard hidden before the activity itself pauses.
        mapManager.onPause();
        LxUtil.hideSoftKeyboard(this);
        super.onPause();
    }

    @Override public void onDestroy() {
        mapManager.onDestroy();
        super.onDestroy();
    }

    @Override public void onLowMemory() { mapManager.onLowMemory(); super.onLowMemory(); }
    @Override public void onStart() { super.onStart(); mapManager.onStart(); }
    @Override public void onStop() { mapManager.onStop(); super.onStop(); }
    /**
     * Map state is added to the same bundle after the base class has saved its own.
     */
    @Override public void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); mapManager.onSaveInstanceState(out); }
}
