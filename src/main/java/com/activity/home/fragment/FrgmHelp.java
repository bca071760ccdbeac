/*
 * Builds the help screen: a dark header with a title, a version label and a back button that
 * finishes the host activity, above a ViewPager of help images with a row of page dots.
 * bindMainView creates the views, fills pageViews and indicatorViews through initPages, and then
 * hands pageViews to the adapter, so the pager and the fragment share one list. onMetricsChanged
 * sizes every view from the screen size and places the dots. onPageSelected and each layout pass
 * recolour the dots so the current page stands out.
 */
package com.activity.home.fragment;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activity.basic.FrgmBasic;
import com.almeDor.lxImg;
import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Backends;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class FrgmHelp extends FrgmBasic implements ViewPager.OnPageChangeListener {
    private static final String TAG4 = "FrgmHelp";
    private ViewPager viewPager = null;
    private TextView titleText = null;
    private TextView versionText = null;
    private lxImg backButton = null;
    private ImageView helpImage = null;
    /**
     * Pages shown by the pager. The adapter holds this same list, so it must be filled before
     * setAdapter runs.
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * One dot per page, added only when there is more than one page, so a single page shows no
     * dots.
     */
    private final List<View> indicatorViews = new ArrayList<>();

    /**
     * Returns 0 in every case; bindMainView passes this value as the size argument when it creates
     * helpImage.
     */
    private int getHelpImageSize() {
        boolean deviceTypeFlag = Backends.isNotMjxType(activity);
        int value = (int) Prefs.getValue(activity, "eCtrlModeKey", 2);
        boolean equals = getString(R.string.help_language).equals("zh");
        return 0;
    }

    private void initPages(ViewGroup container) {
        boolean deviceTypeFlag = Backends.isNotMjxType(activity);
        List<Integer> mVideoRes = new ArrayList<>();
        String helpLanguage = getString(R.string.help_language);
        // Clearing first keeps a repeated bind from doubling the pages and dots.
        indicatorViews.clear();
        pageViews.clear();

        // Each resource id yields one inflated help_item image. For example, ids a, b and c give
        // three pages and three dots.
        for (int i = 0; i < mVideoRes.size(); i++) {
            ImageView helpViews = (ImageView) LayoutInflater.from(activity)
                    .inflate(R.layout.help_item, null)
                    .findViewById(R.id.helpImg);
            helpViews.setImageResource(mVideoRes.get(i));

            pageViews.add(helpViews);
            if (mVideoRes.size() > 1) {
                indicatorViews.add(ViewFactory.createFrameLayout(activity, container, 0));
            }
        }
    }

    /**
     * Gives the dot at selectedPosition the first colour and every other dot the second. A
     * position outside the list leaves all dots in the second colour.
     */
    private void updateIndicator(int selectedPosition) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setBackgroundColor(selectedPosition == i
                    ? -65536
                    : -6710887);
        }
    }

    @Override
    public void bindMainView(ViewGroup container) {
        int helpImgSize = getHelpImageSize();
        container.setBackgroundColor(0xFF292C2F);

        titleText = ViewFactory.createAlignedTextView(activity,
                container, getString(R.string.ActHelp_title),
                Color.WHITE, 0, null);

        versionText = ViewFactory.createAlignedTextView(activity,
                container, "v2.1.0(46)  ",
                Color.WHITE, 1, null);

        backButton = ViewFactory.createLxImg(activity, container,
                false, R.mipmap.ctrl_return_nor,
                R.mipmap.ctrl_return_sel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FrgmHelp.this.activity.finish();
                    }
                });

        viewPager = new ViewPager(activity);
        container.addView(viewPager);

        helpImage = ViewFactory.createImageView(activity,
                container, helpImgSize,
                ImageView.ScaleType.FIT_CENTER);

        // Half-transparent black behind the title. The title spans the full header width, so this
        // forms the header bar.
        titleText.setBackgroundColor(0x80000000);
        // The single help image stays hidden, and the help content is shown through the pager
        // instead.
        helpImage.setVisibility(View.GONE);
        initPages(container);
        // The adapter is created after initPages, so it serves the pages just built.
        viewPager.setAdapter(new MyPageAdatpter(pageViews));
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onMetricsChanged(float width, float height) {
        // Header height is 8.5% of the shorter side. On 1920x1080 that is 91.8 px, which leaves
        // 988.2 px below for the pager and the image.
        final float headerHeight = Math.min(width, height) * 0.085f;
        final float mainHeight = height - headerHeight;

        ViewFactory.setFrameWithMargins(0, 0, width,
                headerHeight, titleText);

        ViewFactory.setFrameWithMargins(0, 0, headerHeight,
                headerHeight, backButton);

        // The version label takes the right half of the header, and the right padding set below
        // keeps its text off the edge.
        ViewFactory.setFrameWithMargins(width / 2f, 0, width / 2f,
                headerHeight, versionText);

        ViewFactory.setFrameWithMargins(0, headerHeight,
                width, mainHeight, helpImage);

        ViewFactory.setFrameWithMargins(0, headerHeight,
                width, mainHeight, viewPager);

        versionText.setPadding(0, 0, (int) (headerHeight * 0.25f), 0);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.33f);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.45f);

        // Dots are laid out only when there are any. The row uses fixed 8 px squares 10 px apart
        // whatever the screen size.
        if (this.indicatorViews.size() > 0) {
            final int indicatorSize = 8;
            final int interval = 10;
            // center the row of indicator dots near the bottom edge
            float x = (width - indicatorViews.size() * indicatorSize
                    - interval * (indicatorViews.size() - 1)) / 2f;
            // Three dots on a width of 1920 start at (1920 - 3*8 - 2*10)/2 = 938 and step 18 px.
            // Each dot sits at y = height - 23, so its bottom is 15 px above the edge.
            for (View indicatorView : indicatorViews) {
                ViewFactory.setFrameWithMargins(x, height - 8 - 15,
                        indicatorSize, indicatorSize, indicatorView);
                x += indicatorSize + interval;
            }
            // Every layout pass highlights the dot of the page the pager is showing.
            updateIndicator(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    /**
     * Serves views from the list it was given, with no copy, and each position indexes straight
     * into that list.
     */
    public class MyPageAdatpter extends PagerAdapter {
        private List<View> mViewLists;

        public MyPageAdatpter(List<View> views) {
            this.mViewLists = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so the page view can be added
            // again later.
            container.removeView(mViewLists.get(position));
        }

        @Override
        public int getCount() {
            return mViewLists.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which isViewFromObject then matches by
            // identity.
            container.addView(mViewLists.get(position), 0);
            return mViewLists.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object obj) {
            return arg0 == obj;
        }
    }
}
