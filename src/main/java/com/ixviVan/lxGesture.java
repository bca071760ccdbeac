/*
 * Wraps a native hand-gesture detector reached through a long handle. The constructor copies four
 * model files from assets into the app's external files directory on a background thread. It then
 * creates the native context from their paths and a key read from the manifest meta-data. Detect
 * and setThreshold pass that handle to native code, and Destroy frees it. lxBox carries one
 * detection with its class index.
 */
package com.ixviVan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture
{
	public static final String TAG = "lxGesture";
	
	public Context mCntx         = null;
	public float   Scalar        = 4.0f;
	public boolean IsMarks       = false;
	
	/**
	 * Native context handle; it is 0 until the constructor's background thread finishes onCreate
	 * and again after Destroy, so calls made in those windows pass 0.
	 */
	private long lxCntx            = 0;
	
	public float mThresholdV1 = 0.99f;
	public float mThresholdV2 = 0.90f;

	private native long ntvCreate(String model1path, String model1param, String model2path, String model2param, String authid);
	private native void ntvDestroy(long cntx);

	private native boolean     ntvIsMarks(long cntx);
	private native void        ntvSetIsMarks(long cntx, boolean is_marks);

	private native void ntvSetThreshold(long cntx, float v1, float v2);

	private native List<lxBox> ntvDetectYuv420P(long cntx, byte[] nv21, int width, int height);
	private native List<lxBox> ntvDetectRgba(long cntx, int[] rgba, int width, int height);
	private native List<lxBox> ntvDetectBgra(long cntx, int[] bgra, int width, int height);
	
	static{
		// Runs once, on first use of the class; a library that cannot be found raises
		// UnsatisfiedLinkError at that point.
		System.loadLibrary("opencv_java4");
		System.loadLibrary("lxGesture");
	}

	public lxGesture(@NonNull Context cntx) {
		mCntx = cntx;

		/// 开启一个后台线程，用来拷贝模型到sd
		new Thread(new Runnable() {
			@Override
			public void run() {

				final String[] asset_names = new String[]{
						"pnet.model",
						"pnet.parm",
						"rnet.model",
						"rnet.parm",
				};

				/// 文件全路径
				String[] file_names = new String[4];

				// With no external files directory the thread exits early and onCreate never runs,
				// so lxCntx stays 0.
				File dir = mCntx.getExternalFilesDir(null);
				if(dir == null) {
					return;
				}

				/// 拷贝，并记录路径
				for(int i=0; i<asset_names.length; i++){
					String name = asset_names[i];
					file_names[i] = dir.getAbsolutePath() + "/" + name;
					// Files already present are kept and not copied again, so later runs skip the
					// copy.
					copyAssetsFile(mCntx, name, file_names[i]);
				}

				/// 开始读取和验证
				onCreate(mCntx, file_names[0], file_names[1], file_names[2], file_names[3]);
			}
		}).start();
	}
	
	/**
	 * After this the handle is 0, so a second call passes 0 to ntvDestroy.
	 */
	public void Destroy(){
		ntvDestroy(lxCntx);
		lxCntx = 0;
	}
	
	public List<lxBox> Detect(byte[] yuv, int w, int h){
		return ntvDetectYuv420P(lxCntx, yuv, w, h);
	}
	
	/**
	 * is_rgba selects the native routine that matches the channel order of the packed ints; both
	 * routines get the same handle and size.
	 */
	public List<lxBox> Detect(int[] rgbas, int w, int h, boolean is_rgba){
		List<lxBox> boxs = null;
		
		if(is_rgba){
			boxs = ntvDetectRgba(lxCntx, rgbas, w, h);
		}else{
			boxs = ntvDetectBgra(lxCntx, rgbas, w, h);
		}
		return boxs;
	}

	private void onCreate(Context cntx, String pnet1, String pnet2, String rnet1, String rnet2)
	{
		// A null key, from missing meta-data or a failed lookup, is passed on unchanged to
		// ntvCreate.
		String msig = lxGesture.getInfo(cntx, "LXLIB_SIGKEY");
		lxCntx = ntvCreate(pnet1, pnet2, rnet1, rnet2, msig);
	}
	
	public static class lxBox {
		
		public float x;
		public float y;
		public float w;
		public float h;
		public float score;
		public int classname;

		private static final String[] classNamestrs = new String[]{
			"无", "OK", "掌", "YES"
		};

		public lxBox(float x, float y, float w, float h, float score, int classname){
			super();
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.score = score;
			this.classname = classname;
		}

		/**
		 * Any index outside 0..3 falls back to entry 0, e.g. classname 7 or -1 returns the same
		 * name as 0.
		 */
		public String getClasName(){
			int cls = this.classname;
			if(cls < 0 || cls >= classNamestrs.length){
				cls = 0;
			}

			return classNamestrs[cls];
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "[%4.1f, %4.1f, %4.1f, %4.1f]", x, y, w, h);
		}
	}
	
	
	
	public static String getInfo(Context cntx, String key){
        String sigKey = "";
        try {
            ApplicationInfo appInfo = cntx.getPackageManager().getApplicationInfo(cntx.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a missing key; a missing meta-data bundle throws
            // inside the try and also yields null.
            sigKey = appInfo.metaData.getString(key);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        return sigKey;
    }

	/**
	 * 递归方法, 拷贝所有的 asset 文件【保持原目录结构】;
	 * @param context            安卓上下文
	 * @param assetDirTar        asset 原目录
	 * @param outputDirTar        导出的目标目录
	 * @return            0: 完成;  -1: 参数错误; -2: asset错误.
	 */
	public int copyAssetsAllFiles(Context context, String assetDirTar, String outputDirTar) {
		if(context == null
		|| TextUtils.isEmpty(assetDirTar)
		|| TextUtils.isEmpty(outputDirTar)){
			return -1;
		}

		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(assetDirTar);

			if(names == null){
				return -2;
			}

			// AssetManager.list returns an empty array for a path that is a file, so such a path
			// is copied byte for byte in 1024-byte chunks.
			if(names.length <= 0){							/// 目标已经是文件形式;
				InputStream in = assets.open(assetDirTar);
				FileOutputStream os = new FileOutputStream(new File(outputDirTar));

				int nread = 0;
				byte[] buffer = new byte[1024];
				while ((nread = in.read(buffer)) != -1) {
					os.write(buffer, 0, nread);
				}
				os.flush();
				in.close();
				os.close();
			}else{
				/// 递归处理目录
				(new File(outputDirTar)).mkdirs();

				// Each child path appends the entry name to both the asset path and the output
				// path, keeping the directory structure.
				for(String subpath : names){
					copyAssetsAllFiles(
							context,
							assetDirTar + "/" + subpath,
							outputDirTar + "/" + subpath);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 从 assets 拷贝一个文件到指定路径
	 *
	 * @param context            安卓上下文
	 * @param assetFilePath    	 asset 文件路径(原文件)
	 * @param destFilePath       保存路径(目标文件)
	 * @return                   0: 成功导出, 以及已经导出过; -1: 参数错误; -2: 其他错误.
	 */
	public int copyAssetsFile(Context context, String assetFilePath, String destFilePath) {
		if(context == null
		|| TextUtils.isEmpty(assetFilePath)
		|| TextUtils.isEmpty(destFilePath)) {
			return -1;
		}

		File file = new File(destFilePath);
		// 目标是目录, 不是文件地址
		if(file.isDirectory()){
			return -2;
		}

		// 模型已经存在, 可以直接加载
		if(file.exists()){
			return 0;
		}

		try {
			InputStream in = context.getAssets().open(assetFilePath);
			FileOutputStream os = new FileOutputStream(file);

			int nread = 0;
			byte[] buffer = new byte[1024];
			while ((nread = in.read(buffer)) != -1) {
				os.write(buffer, 0, nread);
			}
			os.flush();
			in.close();
			os.close();

			return 0;
		}catch(Exception e) {
			e.printStackTrace();
			return -2;
		}
	}

	/**
	 * Stores both values in the public fields and forwards them to the native context.
	 */
	public void setThreshold(float th1, float th2) {
		mThresholdV1 = th1;
		mThresholdV2 = th2;

		ntvSetThreshold(lxCntx, mThresholdV1, mThresholdV2);
	}
}
