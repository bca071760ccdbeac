/*
 * Static helpers that build Android views in code, style them and, when a parent is given, add
 * them to it. Further helpers apply colored text spans, sizes, margins and gradient backgrounds,
 * and run vibration and asset copying. Each create method constructs a view, configures it,
 * attaches it to rootLayout only if that is non-null, and returns it so callers can keep
 * positioning it. Asset copies run off the calling thread. copyPdfFiles starts one thread that
 * calls copyAssetFile per file, and each of those calls starts its own copying thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.almeDor.lxBtn;
import com.almeDor.lxBtnTextView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxIptView;
import com.almeDor.lxLineBtn;
import com.almeDor.lxRlTextBtn;
import com.almeDor.lxTrimSlider;
import com.almeDor.lxVTextBtn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class ViewFactory {
    /**
     * Log tag used by the asset copy helpers.
     */
    private static final String TAG = "lxNew";

    /**
     * 文字着色范围
     */
    public static class ColorSpanRange {
        /**
         * Character offsets passed straight to setSpan, with end exclusive; the constructor
         * overwrites the -1 defaults.
         */
        public int start = -1, end = -1;
        public int color = 0;

        public ColorSpanRange(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }

        /**
         * Pads both offsets to three characters and prints the color as eight hex digits, e.g.
         * start 2, end 5, color 0xffff0000 gives "[  2,  5]:0xffff0000".
         */
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "[%3d,%3d]:0x%08x", start, end, color);
        }
    }

    /**
     * 设置左右渐变的圆角背景
     */
    public static void setGradientCorners(View view,int colorlefttop, int colorrightbottom, float[] radii)
    {
        // The first color is painted at the left edge and the second at the right. setCornerRadii
        // reads eight values, an x and a y radius for each corner, in order top-left, top-right,
        // bottom-right, bottom-left.
        int mipmapcolors1[] = {colorlefttop,colorrightbottom};
        GradientDrawable mipmap5 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mipmapcolors1);
        mipmap5.setCornerRadii(radii);
        view.setBackground(mipmap5);
    }
    /**
     * 设置View的大小
     *
     * @param width  宽度     FrameLayout.LayoutParams.MATCH_PARENT : -1
     * @param height 高度     FrameLayout.LayoutParams.WRAP_CONTENT : -2
     * @param view   目标View
     */
    public static void setFrameSize(float width, float height, View view) {
        // Null views are ignored. Float sizes are cast to int, truncating toward zero, so 10.9
        // becomes 10.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view without params gets FrameLayout.LayoutParams, which extend MarginLayoutParams, so
        // the check below passes for it.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        }

        // Params that have no margins, such as AbsListView.LayoutParams set by a list parent, make
        // the call return without resizing.
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams margs = (ViewGroup.MarginLayoutParams) layoutParams;
        margs.width = (int) width;
        margs.height = (int) height;
        // Setting the params again makes the view request a new layout; changing the fields alone
        // would not.
        view.setLayoutParams(layoutParams);
    }


    /**
     * 设置部分字符串的颜色
     *
     * @param target   目标TextView对象
     * @param text     要显示的文字
     * @param foreFrom 颜色色范围的起始位置(head=0)
     * @param foreEnd  颜色色范围的终了位置(tail=text.lenght())
     * @param color    着色颜色
     */
    public static void setTextWithColor(TextView target, String text, int foreFrom, int foreEnd, int color) {
        if (null == target) {
            return;
        }

        // The plain text is set first, so the view still shows it when the range below is rejected
        // and no span is applied.
        target.setText(text);

        if (TextUtils.isEmpty(text)) {
            return;
        }

        int textLen = text.length();

        // The span is skipped when either end lies past the text or the range is empty. For
        // "Hello" (length 5), 1 to 3 colors "el", while 2 to 6 leaves the text plain.
        if (foreFrom > textLen || foreEnd > textLen || foreFrom == foreEnd) {
            return;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either boundary outside the
        // colored range.
        builder.setSpan(colorSpan, foreFrom, foreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        target.setText(builder);
    }

    /**
     * 设置多段字符串的颜色
     *
     * @param target  目标TextView对象
     * @param text    要显示的文字
     * @param foreCls 颜色色范围的Span配列
     */
    public static void setTextWithColorSpans(TextView target, String text, ColorSpanRange... foreCls) {
        if (null == target) {
            return;
        }

        target.setText(text);

        // Either no ranges or empty text leaves only the plain text set above.
        if (null == foreCls || foreCls.length <= 0) {
            return;
        }


        if (TextUtils.isEmpty(text)) {
            return;
        }
        int textLen = text.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (ColorSpanRange cls : foreCls) {
            // Each range is checked on its own by the same rule as setTextWithColor. A bad range
            // is skipped, and the rest are still applied to the same builder.
            if (cls.start > textLen || cls.end > textLen || cls.start == cls.end) {
                continue;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(cls.color);
            builder.setSpan(colorSpan, cls.start, cls.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        target.setText(builder);

    }

    /**
     * 创建Button对象
     */
    public static Button createButton(@NonNull Context context, ViewGroup rootLayout, String text, int textColor, View.OnClickListener clickEvents) {
        Button btn = new Button(context);
        btn.setTextColor(textColor);
        btn.setText(text);
        btn.setAllCaps(false);  //大小写通常状态
        btn.setOnClickListener(clickEvents);
        // Removing the default padding lets the label use the whole button area when it is sized
        // small.
        btn.setPadding(0, 0, 0, 0); //物理像素
        if (null != rootLayout) {
            rootLayout.addView(btn);
        }
        return btn;
    }

    /**
     * 创建普通的ImageView
     */
    public static ImageView createImageView(@NonNull Context context, ViewGroup rootLayout, int resId, ImageView.ScaleType type) {
        ImageView imgView = new ImageView(context);
        imgView.setImageResource(resId);
        imgView.setScaleType(type);
        if (null != rootLayout) {
            rootLayout.addView(imgView);
        }
        return imgView;
    }

    /**
     * @param isPreserve true:FIT_CENTER / false:FIT_XY
     */
    public static ImageView createScaledImageView(@NonNull Context context, ViewGroup rootLayout, int resId, boolean isPreserve) {
        // FIT_CENTER keeps the image's aspect ratio inside the view, while FIT_XY stretches it to
        // fill both dimensions.
        ImageView.ScaleType type = (isPreserve ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        return createImageView(context, rootLayout, resId, type);
    }

    /**
     * 创建TextView(点击时文字颜色变化)
     *
     * @param bgNormal    正常状态文字颜色
     * @param bgChecked   按下状态文字颜色
     * @param alignMode   对齐类型(<0:左, 0:居中, >0:右)
     */
    public static TextView createTextView(@NonNull Context context, ViewGroup rootLayout, String text, int bgNormal, int bgChecked, int alignMode, View.OnClickListener clickEvents) {
        TextView txtbtn = new TextView(context);
        txtbtn.setText(text);
        txtbtn.setTextColor(bgNormal);
        txtbtn.setAllCaps(false); //大小写通常状态
        // Only the sign of alignMode matters: -3 gives start and vertically centered, 0 centers
        // both ways, 5 gives end and vertically centered.
        txtbtn.setGravity((alignMode < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (alignMode > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : (Gravity.CENTER))));
        // The pressed color and clickability are set up only when a listener is given; without
        // one, bgChecked is never used and the text keeps bgNormal.
        if (null != clickEvents) {
            LxUtil.setTextColorStates(context, txtbtn, bgNormal, bgChecked);
            txtbtn.setClickable(true);
            txtbtn.setOnClickListener(clickEvents);
        }
        if (null != rootLayout) {
            rootLayout.addView(txtbtn);
        }
        return txtbtn;
    }

    /**
     * 创建带有Panel内方向位置参数的TextView
     *
     * @param context     上下文
     * @param rootLayout  父容器
     * @param text        要显示的文字内容
     * @param bgNormal    正常状态时的颜色(文字)
     * @param AlignMode   对齐类型(<0:左, 0:居中, >0:右)
     * @param clickEvents 点击事件回调(为空时不创建点击事件)
     * @return 返回创建的TextView对象
     */
    public static TextView createAlignedTextView(@NonNull Context context, ViewGroup rootLayout, String text, int bgNormal, int AlignMode, View.OnClickListener clickEvents) {
        TextView txtbtn = new TextView(context);
        txtbtn.setText(text);
        txtbtn.setTextColor(bgNormal);
        txtbtn.setAllCaps(false); //大小写通常状态
        txtbtn.setGravity((AlignMode < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (AlignMode > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : (Gravity.CENTER))));
        if (null != clickEvents) {
            // This is the createTextView setup, except the pressed color is a fixed value rather
            // than a parameter.
            LxUtil.setTextColorStates(context, txtbtn, bgNormal, 0x80999999);
            txtbtn.setClickable(true);
            txtbtn.setOnClickListener(clickEvents);
        }
        if (null != rootLayout) {
            rootLayout.addView(txtbtn);
        }
        return txtbtn;
    }


    /**
     * 点击事件中执行一个震动的效果
     *
     * @param activity 上下文
     * @param Long     震动的毫秒数
     */
    public static void vibrate(Context activity, long Long) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null, so the vibration is guarded rather than risking a
        // NullPointerException.
        if (null != vibrator) {
            vibrator.vibrate(Long);
        }
    }

    /**
     * 创建FrameLayout
     *
     * @param context    上下文
     * @param rootLayout 父容器
     * @param bgColor    背景颜色
     * @return 返回创建的FrameLayout对象
     */
    public static FrameLayout createFrameLayout(@NonNull Context context, ViewGroup rootLayout, int bgColor) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(bgColor);
        if (null != rootLayout) {
            rootLayout.addView(layout);
        }
        return layout;
    }

    /**
     * 在新线程中复制asset文件夹下的文件到指定的物理路径
     *
     * @param context      上下文
     * @param assetName    要复制的文件(可以仅带文件名或文件夹/文件名)
     * @param fileFullPath 完整路径名
     * @param isForce      文件已存在时是否删除后重新复制(false:文件存在时不复制)
     * @return 0:已开始复制 / -1:参数无效
     */
    public static int copyAssetFile(Context context, String assetName, String fileFullPath, boolean isForce) {
        // Arguments are checked on the calling thread, so -1 returns at once. A return of 0 only
        // means the thread was started; the copy's outcome is only logged.
        if (null == context || TextUtils.isEmpty(assetName) || TextUtils.isEmpty(fileFullPath)) {
            return -1;
        }

        Thread copynThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File destFile = new File(fileFullPath);
                // A directory at the target path is left alone and nothing is copied.
                if (destFile.isDirectory()) {
                    return;
                }
                // An existing file is kept when isForce is false. With isForce it is deleted
                // before being rewritten.
                if (destFile.exists()) {
                    if (!isForce) {
                        String msg = "已经存在,可以直接加载: assets/" + assetName + " -> [" + destFile.isFile() + "]" + fileFullPath;
                        return;
                    } else {    //如果已经存在则删除
                        destFile.delete();
                        String msg = "已经存在,删除并拷贝: assets/" + assetName + " -> [" + destFile.isFile() + "]" + fileFullPath;
                    }
                }

                // Any failure, such as a missing asset or a parent directory that does not exist,
                // is caught and logged here, so the caller never sees it.
                try {
                    long start = System.currentTimeMillis();
                    /** 打开assets中的指定文件资源并准备开始读取 */
                    try (InputStream filein = context.getAssets().open(assetName);
                    /** 建立一个准备写入的文件流对象 */
                         FileOutputStream fileout = new FileOutputStream(destFile)) {
                    // Copies in 2048-byte chunks until read returns -1 at end of stream.
                    // Try-with-resources closes both streams even when a read or write throws.
                    byte bytet[] = new byte[2048];
                    int c;
                    while ((c = filein.read(bytet)) != -1) {
                        fileout.write(bytet, 0, c);
                    }
                    fileout.flush();
                    }

                    // Elapsed time covers opening, copying and closing both streams.
                    Logger.info(TAG, "拷贝成功: %dms   assets/%s -> %s", (System.currentTimeMillis() - start), assetName, fileFullPath);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "拷贝失败(估计文件名错误): %s", fileFullPath);
                }
            }
        });

        copynThread.start();
        return 0;
    }

    /**
     * 创建lxBtn
     */
    public static lxBtn createLxBtn(@NonNull Context context, ViewGroup rootLayout, boolean isChecked, int checkColor, int nocheckColor, View.OnClickListener onClickHandler) {
        lxBtn checkbtn = new lxBtn(context);
        checkbtn.updateSelection(isChecked, checkColor, nocheckColor);
        checkbtn.setPadding(0, 0, 0, 0);    //物理像素
        checkbtn.setOnClickListener(onClickHandler);
        if (null != rootLayout) {
            rootLayout.addView(checkbtn);
        }
        return checkbtn;
    }

    /**
     * 创建lxBtn(纯文字)
     */
    public static lxBtn createLxTextBtn(@NonNull Context context, ViewGroup rootLayout, boolean isChecked, String text, int checkColor, int nocheckColor, View.OnClickListener onClickHandler) {
        lxBtn checkbtn = new lxBtn(context);
        checkbtn.setLabelAndStyle(isChecked, false, text, checkColor, nocheckColor);
        // Fully transparent, so only the label is drawn and no button background shows.
        checkbtn.setBackgroundColor(0x00000000);    //透明背景
        checkbtn.setPadding(0, 0, 0, 0);    //物理像素
        checkbtn.setOnClickListener(onClickHandler);
        if (null != rootLayout) {
            rootLayout.addView(checkbtn);
        }
        return checkbtn;
    }

    /**
     * 创建lxBntTextView
     *
     * @param context        RootLayout的上下文
     * @param rootLayout     要添加的父容器对象
     * @param color_normal   正常状态颜色
     * @param color_pressed  按压状态颜色
     * @param text           要显示的文字
     * @param gravity        文字对齐方式
     *                       {@code >0: 右(垂直居中)
     *                       =0: 居中
     *                       <0: 左(垂直居中)
     *                       }
     * @param onClickHandler 按钮点击事件回调
     * @return 返回创建的lxBTextView对象
     */
    public static lxBtnTextView createLxBtnTextView(@NonNull Context context, ViewGroup rootLayout, int color_normal, int color_pressed, CharSequence text, int gravity, com.almeDor.lxBtnTextView.OnViewClickListener onClickHandler) {
        lxBtnTextView lxBtnTxt = new lxBtnTextView(context);
        // The sign of gravity picks the alignment the same way as createTextView.
        lxBtnTxt.setContent(color_normal, color_pressed, text, (gravity < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (gravity > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : (Gravity.CENTER))));
        lxBtnTxt.clickListener = onClickHandler;
        if (null != rootLayout) {
            rootLayout.addView(lxBtnTxt);
        }
        return lxBtnTxt;
    }

    /**
     * 创建lxHTextBtn
     *
     * @param context        RootLayout的上下文
     * @param rootLayout     要添加的父容器对象
     * @param resid_normal   正常状态图标
     * @param resid_pressed  按压状态图标
     * @param text           要显示的文字
     * @param incolor_normal 正常状态文字颜色
     * @param incolor_check  选中状态文字颜色
     * @param clickHandler   按钮点击事件回调
     * @return 返回创建的HTextButton对象
     */
    public static lxHTextBtn createLxHTextBtn(@NonNull Context context, ViewGroup rootLayout, int resid_normal, int resid_pressed, String text, int incolor_normal, int incolor_check, com.almeDor.lxHTextBtn.ClickCallback clickHandler) {
        lxHTextBtn HTextButton = new lxHTextBtn(context);
        HTextButton.setIconsAndText(resid_normal, resid_pressed, text, incolor_normal, incolor_check);
        HTextButton.clickListener = clickHandler;
        if (null != rootLayout) {
            rootLayout.addView(HTextButton);
        }

        return HTextButton;
    }

    /**
     * 创建HraeSlider
     *
     * @param context    RootLayout的上下文
     * @param rootLayout 要添加的父容器对象
     * @param minposrt   滑块的最小值
     * @param maxposrt   滑块的最大值
     * @param listener   滑块对象的事件回调函数
     */
    public static lxHraeSlider createLxHraeSlider(Context context, FrameLayout rootLayout, float minposrt, float maxposrt, lxHraeSlider.OnSliderListener listener) {
        // Both the movable range and the shown progress range get the same min and max.
        lxHraeSlider hslider = new lxHraeSlider(context);                      //自定义滚动条
        hslider.setRange(minposrt, maxposrt);  //设置滚动条的活动范围
        //进度条显示范围
        hslider.setProgressRange(minposrt, maxposrt);
        hslider.setOfst(new lxHraeSlider.Offset(0.0f, 0.35f));    //设置滚动条的偏移
        hslider.sliderListener = listener;  //进度条事件回调函数
        hslider.needRefresh = true;      //进度条设置状态刷新
        hslider.setbHidden(true);  //是否允许滚动条滑块自己隐藏

        // rootLayout must be non-null here: unlike most create methods, addView is called without
        // a null check.
        rootLayout.addView(hslider);
        return hslider;
    }

    /**
     * 创建Img
     */
    public static lxImg createLxImg(@NonNull Context context, ViewGroup rootLayout, boolean isChecked, int checkedImg, int nocheckImg, View.OnClickListener onClickHandler) {
        lxImg checkimg = new lxImg(context);
        checkimg.updateState(isChecked, checkedImg, nocheckImg);
        // A null handler skips setOnClickListener, which would otherwise mark the view clickable.
        if (null != onClickHandler) {
            checkimg.setOnClickListener(onClickHandler);
        }
        if (null != rootLayout) {
            rootLayout.addView(checkimg);
        }
        return checkimg;
    }

    /**
     * 创建lxInputView
     */
    public static lxInputView createLxInputView(@NonNull Context context, ViewGroup rootLayout, com.almeDor.lxInputView.InputType type, String hintTxt, String iptTxt) {
        lxInputView ipt = new lxInputView(context);
        ipt.configure(type, hintTxt, iptTxt);
        if (null != rootLayout) {
            rootLayout.addView(ipt);
        }
        return ipt;
    }

    /**
     * 创建带有图标的Input控件
     *
     * @param context     上下文
     * @param imgId       图标资源Id
     */
    public static lxIptView createLxIptView(@NonNull Context context, ViewGroup rootLayout, int imgId, com.almeDor.lxInputView.InputType type, String hintTxt, String iptTxt) {
        lxIptView ipt = new lxIptView(context);
        ipt.configure(imgId, type, hintTxt, iptTxt);
        if (null != rootLayout) {
            rootLayout.addView(ipt);
        }
        return ipt;
    }

    /**
     * 创建LineBtn
     */
    public static lxLineBtn createLxLineBtn(@NonNull Context context, ViewGroup rootLayout, String text, int bgNormal, int bgChecked, View.OnClickListener clickListener) {
        lxLineBtn btnButton = new lxLineBtn(context);

        btnButton.setTextAndColors(text, bgNormal, bgChecked); //正常背景、选中背景
        btnButton.setOnClickListener(clickListener); //按钮响应
        btnButton.setBackgroundColor(0x00000000);    //透明背景
        btnButton.setPadding(0, 0, 0, 0);    //物理像素
        if (null != rootLayout) {
            rootLayout.addView(btnButton);
        }
        return btnButton;
    }

    /**
     * 创建LineBtn(默认黑白风格)
     */
    public static lxLineBtn createDefaultLxLineBtn(@NonNull Context context, ViewGroup rootLayout, String text, View.OnClickListener clickListener) {
        return createLxLineBtn(context, rootLayout, text, 0xff000000, 0xffffffff, clickListener);
    }

    /**
     * 创建RlTextBtn
     */
    public static lxRlTextBtn createLxRlTextBtn(@NonNull Context context, ViewGroup rootLayout, String title, String infoTxt, View.OnClickListener cb) {
        lxRlTextBtn rlbtn = new lxRlTextBtn(context);

        rlbtn.setTexts(title, infoTxt);
        // As in createLxImg, a null callback leaves the view without a click listener.
        if (null != cb) {
            rlbtn.setOnClickListener(cb); //按钮响应
        }
        if (null != rootLayout) {
            rootLayout.addView(rlbtn);
        }
        return rlbtn;
    }

    /**
     * 创建TrimSlider
     */
    public static lxTrimSlider createLxTrimSlider(Context context, FrameLayout rootLayout, com.almeDor.lxTrimSlider.OnValueChangeListener listener) {
        lxTrimSlider mSlider = new lxTrimSlider(context);

        mSlider.listener = listener;

        // As with createLxHraeSlider, rootLayout must be non-null because addView runs
        // unconditionally.
        rootLayout.addView(mSlider);
        return mSlider;
    }

    /**
     * 创建VTextBtn(Vertical)
     */
    public static lxVTextBtn createLxVTextBtn(@NonNull Context context, ViewGroup rootLayout, int resid_normal, int resid_checked, String text, int incolor_normal, int incolor_check, com.almeDor.lxVTextBtn.OnItemClickListener onItemClick) {
        lxVTextBtn vTextBtn = new lxVTextBtn(context);

        vTextBtn.setItemText(resid_normal, resid_checked, text, incolor_normal, incolor_check);
        vTextBtn.listener = onItemClick;
        vTextBtn.setImgSel(0.7f);
        if (null != rootLayout) {
            rootLayout.addView(vTextBtn);
        }
        return vTextBtn;
    }

    /**
     * 拷贝PDF手册
     *
     * @param dstPath     目标目录
     * @param isOverwrite 是否覆盖已存在的文件
     * @param filenames   assets中的文件名
     */
    public static void copyPdfFiles(Context context, String dstPath, boolean isOverwrite, String ... filenames) {
        if (null == context) {
            return;
        }

        // The outer thread only loops. Each copyAssetFile call starts a further thread, so the
        // files copy concurrently and this thread ends almost at once.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null dstPath or null filenames throw inside this try and are only printed.
                try {
                    File destF = new File(dstPath);

                    Logger.debug(TAG, "onCheckPdfFileCopy: %s", destF.getAbsolutePath());
                    for (String name : filenames) {
                        // The destination is the absolute form of dstPath, then "/", then the
                        // asset name, so "docs" and "a.pdf" end in docs/a.pdf. A name with a
                        // folder part needs that folder to exist already. isOverwrite becomes
                        // copyAssetFile's isForce.
                        copyAssetFile(context, name, destF.getAbsolutePath() + "/" + name, isOverwrite);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * 设置ListView内容项的大小
     */
    public static void setListFrameSize(float width, float height, View view) {
        if (null == view) {
            return;
        }
        // Unlike setFrameSize, this always replaces the params with AbsListView.LayoutParams, the
        // type used for list item views, and keeps no margins.
        view.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) height));
    }

    /**
     * 设置View控件大小和位置
     */
    public static void setFrameWithMargins(float pos_x, float pos_y, float width, float height, View view) {
        if (null == view) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // As in setFrameSize, a view without params gets FrameLayout.LayoutParams, and params
        // without margins cause a silent return.
        if (null == layoutParams) {
            layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        }

        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.width = (int) width;
        marginLayoutParams.height = (int) height;
        // Position is given as left and top margins with right and bottom zeroed. For example, x
        // 12.8 and y 40 become margins of 12 and 40 pixels.
        marginLayoutParams.setMargins((int) pos_x, (int) pos_y, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置左右渐变的圆角背景
     */
    public static void setGradientCornerRadius(View view, int colorsStart, int colorsEnd, float corners) {
        int splashColor[] = {colorsStart, colorsEnd};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, splashColor);
        // One radius applies to all four corners, unlike setGradientCorners, which takes a radius
        // pair per corner.
        drawable.setCornerRadius(corners);
        view.setBackground(drawable);
    }

    /**
     * 取消震动效果
     */
    public void cancelVibration(Context activity) {
        // This is an instance method, so unlike the static helpers it needs a ViewFactory object.
        // It stops any vibration in progress, including one started by vibrate.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator) {
            vibrator.cancel();
        }
    }
}
