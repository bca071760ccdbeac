/*
 * Base fragment for pages hosted by an ActBasic. onCreate keeps the host activity. onCreateView
 * inflates frgm_basic, passes its main view to bindMainView, computes headerHeight through
 * ActHome, reports the screen size through onMetricsChanged, and then marks the view ready. Hiding
 * the page sets its main view to GONE after 180 ms, and showing it makes the view visible at once.
 * Activity results are forwarded to child fragments so nested pages receive them.
 */
package com.activity.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.activity.home.ActHome;
import com.xdrone.app.R;

/**
 * 活动中各页面的基础Fragment
 */
public class FrgmBasic extends Fragment {
	
	private static final String TAG = "FrgmBasic";
	
	public static final float pageRatio = 0.09f; // 页面边距
	private static final float headerRatio = 0.10f;
	private static final float footerRatio = 0.025f;
	private DisplayMetrics dm = null;
	/**
	 * Reset in onAttach and set true only at the end of onCreateView, so it is still false while
	 * bindMainView and onMetricsChanged run.
	 */
	private boolean viewready = false; // 创建视图完成
	
	private ViewGroup mainView = null;	// 主菜单控制器
	
	public ActBasic activity = null;	// 从属的活动
	public int mode = 0;
	public float headerHeight = 0; 		// 头高度
	
	public FrgmCallback callback = null;
	
	/**
	 * Bound to the thread that creates the fragment; used only for the delayed hide.
	 */
	private Handler handler = new Handler();
	private boolean hidden = false;
	
	public boolean isPageHidden() {
		return this.hidden;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.onActivityReady();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getChildFragmentManager().getFragments() != null) {
			if (getChildFragmentManager().getFragments().size() > 0) {
				for (Fragment fragment : getChildFragmentManager().getFragments()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.viewready = false;
	}
	
	@Override
	public void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 所属活动信息
		this.activity = (ActBasic)this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 绑定布局
		View view = inflater.inflate(R.layout.frgm_basic, container, false);
		
		this.mainView = (ViewGroup)view.findViewById(R.id.frgm_main_view);
		// 第一次初始化
		this.bindMainView(mainView);
		this.dm = this.getResources().getDisplayMetrics();
		// dm stays null until this point, so getScreenWidth and getScreenHeight must not be called
		// before onCreateView.
		this.headerHeight = ActHome.calcMenuHeight(dm.heightPixels);
		// 通知尺寸
		this.onMetricsChanged(this.dm.widthPixels, this.dm.heightPixels);
		this.viewready = true;
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach () {
		super.onDetach();
	}
	
	@Override
	public void onHiddenChanged (boolean hidden) {
		this.hidden = hidden;
		// Any change cancels a pending hide. For example, hiding and then showing again within 180
		// ms drops the GONE post and leaves the view visible.
		this.handler.removeCallbacksAndMessages(null);
		if (hidden) {
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FrgmBasic.this.getMainView().setVisibility(View.GONE);
				}
			}, 180);
		} else {
			this.getMainView().setVisibility(View.VISIBLE);
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onPause () {
		super.onPause();
	}
	
	@Override
	public void onResume () {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop () {
		super.onStop();
	}
	
	/** 查看视图是否创建完成在这个里面就可以 */
	public boolean isViewReady() {
		return this.viewready;
	}
	
	/** 当窗口变化时调用 */
	public void onMetricsChanged(float w, float h) {}
	
	public float getScreenWidth() {
		return dm.widthPixels;
	}
	
	public float getScreenHeight() {
		return dm.heightPixels;
	}
	
	/** 是否全屏显示 */
	public boolean isFullscreenMode() {
		return false;
	}
	/** 第一次初始化时调用 */
	public void bindMainView(ViewGroup view) {}
	/** 当包含的视图准备好了 */
	public void onViewsReady() {}
	public void onActivityReady() {}
	
	public ViewGroup getMainView() {
		return mainView;
	}
	
	public interface FrgmCallback {
		public void onPageReady();
		public void onVisibilityChanged(boolean visible);
		public float getScreenHeight();
	}
}
