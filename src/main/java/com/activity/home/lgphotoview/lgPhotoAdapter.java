/*
 * A ViewPager adapter that shows a list of media file paths as zoomable photo pages, with a play
 * button on video pages. instantiateItem resolves each path before showing it: an .avi is shown
 * through its picture under a Thumbnail folder ending in picSuffix, and a thumbnail is swapped for
 * its original file when that file exists, with the resolved path written back into the list.
 * Clicking the picture passes the shown path to itemClickListener, and clicking the play button
 * starts ActPlayer with the video path. getItemPosition marks thumbnail pages as changed so the
 * pager builds them again. Several methods lock on the path list before reading or changing it.
 */
package com.activity.home.lgphotoview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.almeDor.lxBtn;
import com.xdrone.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import unnamed.FileHelper;
import unnamed.ImageEngine;
import unnamed.LxUtil;

//ViewPager -- PagerAdapter
public class lgPhotoAdapter extends PagerAdapter {

    private static final String TAG = "lgPhotoAdapter";

    /**
     * Static accessor for the adapter's context; the play button listener uses it to build its
     * Intent and start the activity.
     */
    public static Context getContext(lgPhotoAdapter adapter) {
        return adapter.context;
    }


    /**
     * Receives the path stored as the clicked PhotoView's tag, or null when the view has no tag.
     */
    public interface PhotoClickListener {
        void onPhotoClick(String path);
    }


    /**
     * Copies the given paths into the adapter's own list, so later changes to the caller's list
     * are not seen here.
     */
    public lgPhotoAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public lgPhotoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        synchronized (this.items) {
            this.items.clear();
        }
    }


    /**
     * Appended to a video path to name its picture, e.g. "/d/c.mp4" becomes "/d/c.mp4.pic".
     */
    public static         String picSuffix      = ".pic";
    /**
     * The single list of page paths, indexed by pager position; entries may be null and the search
     * methods skip them.
     */
    private final         List<String>                                       items    = new ArrayList<>();
    /**
     * Holds the dir argument of setItems.
     */
    private               String                  title = null;
    private               float touchStartX     = 0;
    private               float touchStartY     = 0;
    private Context context         = null;
    /**
     * Public and optional; it is checked for null only when a picture is clicked.
     */
    public PhotoClickListener itemClickListener = null;

    private LayoutInflater inflater;

    /**
     * Gives null for a position outside the list as well as for a null entry.
     */
    public String getItem(int position) {
        synchronized (items) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    /**
     * Ignores null or empty paths and paths already present, so paths added here are never
     * duplicated.
     */
    public void addItem(String item) {
        if (TextUtils.isEmpty(item)) return;
        synchronized (items) {
            if (!containsItem(item)) {
                items.add(item);
            }
        }
    }

    /**
     * Reports true for a null or empty path, which is what makes addItem reject it; otherwise a
     * linear equals scan that skips null entries.
     */
    public boolean containsItem(String path) {
        if (TextUtils.isEmpty(path)) return true;
        for (String item : items) {
            if (item == null) continue;
            if (item.equals(path)) return true;
        }
        return false;
    }

//PageAdapter中，主要需要复写下面四个方法：
    //第一个是getCount()，用来获取当前窗体界面数;
    //第二个是isViewFromObject(View arg0,Object arg1)，用来判断是否由对象生成界面;
    //第三个是instantiateItem(View container,int
     //position)，是将当前视图添加到container中，并将当前视图返回即可;
    //第四个是destroyItem(View container,int
    //position,Object object)，从view中移出当前对象

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its root view, because instantiateItem returns the same view
        // it adds to the container.
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.lg_photo_adapter, null);

        PhotoView imgView = view.findViewById(R.id.PhotoViewImgView);

        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The root view's tag holds the PhotoView, so getItemPosition can reach the displayed path
        // stored on the PhotoView.
        view.setTag(imgView);

        String playPath = items.get(position);

        if (playPath == null) return view;

        String parsePath = "instantiateItem: " + items.size() + "  " + position + "  " + playPath;

        // playPath is the picture shown, videoPath the path handed to the video button
        String videoPath;
        // Example: "/d/a.avi" gives title "a.avi" and shown picture
        // "/d/Thumbnail/Thumbnail_a.avi.pic", while videoPath keeps "/d/a.avi" for the button.
        if (playPath != null && LxUtil.matchesFileSuffix(playPath, "avi")) {
            try {
                File file = new File(playPath);
                String title = file.getName();

                long sizeKB = file.length() / 1024;
                // an .avi is shown through its thumbnail picture
                String filePic = playPath.substring(0, playPath.length() - title.length())
                        + "Thumbnail/Thumbnail_" + title
                        + lgPhotoAdapter.picSuffix;
                videoPath = playPath;
                playPath = filePic;
            } catch (Exception e) {
                // If the thumbnail path cannot be built, the .avi path itself stays the shown
                // path.
                videoPath = playPath;
            }
        } else if (playPath != null && playPath.endsWith(".avi" + lgPhotoAdapter.picSuffix)) {
            // Reverse mapping: "/d/Thumbnail/Thumbnail_a.avi.pic" becomes "/d/a.avi"; when that
            // video exists, the list entry becomes the video path, but the page still displays the
            // thumbnail.
            videoPath = playPath
                    .replace("Thumbnail/Thumbnail_", "")
                    .replace(".avi.pic", ".avi");
            if (FileHelper.exists(videoPath)) {
                items.set(position, videoPath);
            } else {
                videoPath = playPath;
            }
        } else if (LxUtil.matchesFileSuffix(playPath, "jpg", "png", "jpeg")
                && playPath.contains("Thumbnail/Thumbnail_")
        ) {
            // Example: "/d/Thumbnail/Thumbnail_b.jpg" becomes "/d/b.jpg"; when the original exists
            // it is displayed and written into the list, and videoPath keeps the thumbnail path,
            // which has no video suffix, so the button stays hidden.
            String newPath = playPath
                    .replace("Thumbnail/Thumbnail_", "");
            if (FileHelper.exists(newPath)) {
                items.set(position, newPath);
                videoPath = playPath;
                playPath = newPath;
            } else {
                videoPath = playPath;
            }
        } else {
            videoPath = playPath;
        }

        // The displayed path is read back from here by the picture click handler and by
        // getItemPosition.
        imgView.setTag(playPath);

        if (!TextUtils.isEmpty(playPath)) {
            String finalPath;

            // For a video file the loaded image is its picture at path plus picSuffix, not the
            // video itself.
            if (LxUtil.matchesFileSuffix(playPath, "mov", "mp4", "avi")) {
                finalPath = playPath + lgPhotoAdapter.picSuffix;
            } else {
                finalPath = playPath;
            }

            ImageEngine.with(context)
                    .load(new File(finalPath))
                    .into(imgView);
        }

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onPhotoClick(view.getTag() == null ? null : view.getTag().toString());
                }
            }
        });


        //add video button
        boolean isThumbnailPath = videoPath.endsWith(".avi" + lgPhotoAdapter.picSuffix);
        boolean isVideoFmt = LxUtil.matchesFileSuffix(videoPath, "mov", "mp4", "avi");
        lxBtn PhotoViewVideoBtn = view.findViewById(R.id.PhotoViewVideoBtn);

        PhotoViewVideoBtn.updateSelection(false,
                R.mipmap.file_playbtn_pre,
                R.mipmap.file_playbtn_sel);

        // The button shows for a video suffix or for an .avi thumbnail whose video is missing;
        // that second case is drawn at half alpha.
        PhotoViewVideoBtn.setVisibility(
                (isVideoFmt || isThumbnailPath) ? View.VISIBLE : View.GONE);
        PhotoViewVideoBtn.setAlpha(isThumbnailPath ? 0.5f : 1.0f);
        // The button's tag carries the video path, which the listener reads when clicked.
        PhotoViewVideoBtn.setTag(videoPath);
        PhotoViewVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof String) {
                    final String videopath = (String) tag;


                    File file = new File(videopath);
                    //需要传递的参数
                    final String PlayPathKey = videopath;
                    final String PlayTitleKey = file.getName();
                    String PlayDateTimeKey = "";

                    // Passes the path, the file name as title and an empty date-time; CLEAR_TOP
                    // with SINGLE_TOP reuses an ActPlayer instance already in the task instead of
                    // stacking a new one.
                    Intent intent = new Intent(getContext(lgPhotoAdapter.this), ActPlayer.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("PlayPathKey", PlayPathKey);
                    intent.putExtra("PlayTitleKey", PlayTitleKey);
                    intent.putExtra("PlayDateTimeKey", PlayDateTimeKey);
                    getContext(lgPhotoAdapter.this).startActivity(intent);
                }
            }
        });
        // Must come after setOnClickListener, which makes the view clickable; this leaves .avi
        // thumbnail buttons visible but not responding.
        PhotoViewVideoBtn.setClickable(isVideoFmt);

        container.addView(view);

        return view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

        if (object instanceof String) {
            String set = "setPrimaryItem: String:" + (String) object;
        } else {
            String set = "setPrimaryItem: Object:" + object;
        }


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the root view returned by instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Deletes the file first, then drops the entry; remove(Object) drops the first equal entry,
     * which is this position only when no earlier duplicate exists.
     */
    public void deleteItem(int currentItem) {
        synchronized (items) {
            if (currentItem < 0 || currentItem >= items.size())
                return;

            String current = items.get(currentItem);
            if (current == null) return;

            FileHelper.deleteFile(context, current);

            items.remove(current);
        }
    }


    /**
     * Empty input returns -1, while a path that is not found returns -2, because -1 is decremented
     * once.
     */
    public int indexOfItem(String item) {
        int start = -1;
        if (TextUtils.isEmpty(item)) return start;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                String currentItem = items.get(i);
                if (currentItem == null) continue;
                if (currentItem.equals(item)) {
                    start = i;
                    break;
                }
            }

            if (start < 0) start -= 1;
        }
        return start;
    }

    /**
     * Matches either path; only when both are empty does it return -1, and no match gives -2.
     */
    public int indexOfEitherItem(String item, String item2) {
        int start = -1;
        if (TextUtils.isEmpty(item) && TextUtils.isEmpty(item2)) return start;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                String currentItem = items.get(i);
                if (currentItem == null) continue;
                if (currentItem.equals(item) || currentItem.equals(item2)) {
                    start = i;
                    break;
                }
            }

            if (start < 0) start -= 1;
        }
        return start;
    }

    /**
     * Reads the displayed path through the PhotoView stored on the root view. A jpg or png
     * thumbnail whose original exists and is still listed is replaced in the list and reported as
     * POSITION_NONE, so the pager destroys the page and builds it again. .avi thumbnail pages are
     * always rebuilt, and every other page keeps its place.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        View objectView = (View) object;
        Object objTag = objectView.getTag();
        if (objTag instanceof PhotoView) {
            Object objTag2 = ((PhotoView) objTag).getTag();
            if (objTag2 instanceof String) {
                String playPath = (String) objTag2;

                if (LxUtil.matchesFileSuffix(playPath, "jpg", "png", "jpeg")
                        && playPath.contains("Thumbnail/Thumbnail_")
                ) {
                    // a thumbnail whose original picture exists is replaced by it
                    String newPath = playPath
                            .replace("Thumbnail/Thumbnail_", "");

                    if (FileHelper.exists(newPath)) {
                        int index = items.indexOf(playPath);
                        if (index >= 0) {
                            items.set(index, newPath);
                            objectView.setTag(newPath);
                            return POSITION_NONE;
                        }
                    }
                } else if (playPath.endsWith(".avi" + lgPhotoAdapter.picSuffix)) {
                    return POSITION_NONE;
                }
            }
        }
        return PagerAdapter.POSITION_UNCHANGED;
    }

    /**
     * Returns the live internal list, so changes made through it skip the lock and the change
     * notification.
     */
    public List<String> getItems() {
        return items;
    }

    /**
     * A null or empty list leaves the adapter empty; the pager is told to refresh after the lock
     * is released.
     */
    public void setItems(List<String> items, String dir) {
        title = dir;
        synchronized (this.items) {
            this.items.clear();

            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }
}
