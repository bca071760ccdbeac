/*
 * Shows and edits the user's personal profile. onScreenReady builds a title bar, a back button,
 * two white groups of three tappable rows (nickname, age and sex; phone, email and country) and
 * submit and cancel buttons, then fills the rows from the shared ApiClient.userInfo.
 * onScreenSizeChanged places every view as a fraction of the screen size, so it dereferences views
 * created in onScreenReady and needs that method to have run first. onClick sends each tap to an
 * input popup, a two-choice sex dialog or the country picker activity, and each edit changes only
 * the row text, the sex tag or the country field. submitInfo reads those values back and sends
 * them asynchronously, and SubmitCallback and UiResultTask apply the reply.
 */
package com.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.login.ActCountry;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxIptWindows;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.almeDor.lxRlTextBtn;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.LocaleUtil;
import unnamed.LxUtil;
import unnamed.ViewFactory;
import unnamed.Logger;

/**
 * 设置中个人信息
 */
public class ActSetInFo extends ActBasic implements View.OnClickListener {
    private static final String TAG = "ActSetInFo";

    /**
     * Passed to startActivityNewTaskForResult and matched in onActivityResult; results that carry
     * any other request code are ignored there.
     */
    private static final int REQUEST_COUNTRY = 2000;


    private ViewGroup rootView = null; //创建主体布局,所有视图均在自定义root中创建
    private lxImg backButton = null;  //返回键
    private TextView titleView = null; //设置title 的值
    private FrameLayout basicInfoGroup = null; //基本信息
    private FrameLayout contactGroup = null; // 联系方式
    private lxRlTextBtn nicknameItem = null;  //昵称
    private lxRlTextBtn ageItem = null; //年龄
    private lxRlTextBtn sexItem = null;  //性别
    private lxRlTextBtn telItem = null;  //电话
    private lxRlTextBtn emailItem = null; // 邮件
    private lxRlTextBtn countryItem = null; //国籍

    private Button submitButton = null; //提交
    private Button cancelButton = null; // 取消

	//输入框容器
	private ViewGroup windowContainer = null;

	//输入框
	private lxIptWindows inputWindow = null;


    /**
     * Holds the selected country. resolveCountryName or a picker result fills it, and submitInfo
     * sends its country code rather than the text shown in the country row.
     */
    private final ActCountry.Country country = new ActCountry.Country(); //国家

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

    /**
     * 重载基类方法，创建UI
     */
    @Override
    public void onScreenReady() {
        rootView = getMainView(0);     // 获得主体布局容器
		windowContainer = getMainView(1);
		// If either container is missing, no view is created and every view field stays null.
		if (rootView != null && windowContainer != null) { //判断视图是否加载
			rootView.setVisibility(View.VISIBLE);
			windowContainer.setVisibility(View.VISIBLE);

			// The input popup lives in the second container, apart from the form rows in the
			// first.
			inputWindow = new lxIptWindows(this);
			windowContainer.addView(inputWindow);

			rootView.setBackgroundColor(0xffededed);  //背景色
			rootView.setOnClickListener(new View.OnClickListener() { //点击空白部分隐藏软键盘
				@Override
				public void onClick(View v) {
					LxUtil.hideSoftKeyboard(ActSetInFo.this);
				}
			});

			titleView = unnamed.ViewFactory.createAlignedTextView(this, rootView, getString(R.string.actsetinfo_title), 0xff666666, 0, null);    //创建titile 视图

			backButton = unnamed.ViewFactory.createLxImg(this, rootView, false, R.mipmap.returnbtn_nor,//创建返回键视图
					R.mipmap.returnbtn_sel, this);                  //第五个参数为加载图片的id


			basicInfoGroup = unnamed.ViewFactory.createFrameLayout(this, rootView, android.graphics.Color.WHITE);  //创建基本信息视图
			contactGroup = unnamed.ViewFactory.createFrameLayout(this, rootView, Color.WHITE);   //创建联系方式视图
			// Every row gets this activity as its click listener, so onClick can tell the rows
			// apart by object identity.
			nicknameItem = unnamed.ViewFactory.createLxRlTextBtn(this, basicInfoGroup, getString(R.string.actsetinfo_niker) + ":", null, this);
			ageItem = unnamed.ViewFactory.createLxRlTextBtn(this, basicInfoGroup, getString(R.string.actsetinfo_age) + ":", null, this);
			sexItem = unnamed.ViewFactory.createLxRlTextBtn(this, basicInfoGroup, getString(R.string.actsetinfo_sex) + ":", null, this);
			telItem = unnamed.ViewFactory.createLxRlTextBtn(this, contactGroup, getString(R.string.actsetinfo_tel) + ":", null, this);
			emailItem = unnamed.ViewFactory.createLxRlTextBtn(this, contactGroup, getString(R.string.actsetinfo_email) + ":", null, this);
			countryItem = unnamed.ViewFactory.createLxRlTextBtn(this, contactGroup, getString(R.string.actsetinfo_contry) + ":", null, this);

			submitButton = unnamed.ViewFactory.createButton(this, rootView, getString(R.string.actsetinfo_submit), android.graphics.Color.WHITE, this);  //创建提交视图
			cancelButton = unnamed.ViewFactory.createButton(this, rootView, getString(R.string.actsetinfo_cancel), android.graphics.Color.WHITE, this);  //创建取消视图


			titleView.setBackgroundColor(Color.WHITE);
			// The rows are filled only after all of them exist, because fillFields writes into
			// each one.
			fillFields();

		}
	}

/*通知SCREEN匹配传递进来的屏幕的尺寸值(单位:像素):宽度和高度*/

	@Override
	public void onScreenSizeChanged(float w, float h) {
		// Worked example for w=600, h=1000: titleHeight 65, itemHeight 60, submitWidth
		// 0.9*600/2*0.75 = 202.5, submitHeight 50, cornerRadius 7.5 and textSize2 24 px; textSize2
		// also serves as the gap between sections.
		float titleHeight = h * 0.065f;                                      //标题栏高度

		float itemHeight = h * 0.06f;
		float submitWidth = 0.9f * w / 2.0f * 0.75f;
		float submitHeight = 0.05f * h;
		float cornerRadius = 0.15f * submitHeight;

		float textSize2 = itemHeight * 0.4f;


		ViewFactory.setFrameWithMargins(0, 0, w, h, inputWindow);//窗口

		// German titles use 0.33 of the row height instead of 0.4, so with itemHeight 60 the title
		// text is 19.8 px instead of 24 px.
		Locale cLocale = LocaleUtil.resolveLocale(this, Locale.ENGLISH);
		float ratio = 0.4f;
		if (cLocale != null && !TextUtils.isEmpty(cLocale.getLanguage()) && cLocale.getLanguage().startsWith("de")) {
			ratio = 0.33f;
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio * itemHeight);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);//submitText文字大小
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);  //cancelButton文字大小
		ViewFactory.setFrameWithMargins(0, 0, w, titleHeight, titleView);
		ViewFactory.setFrameWithMargins(0, 0, titleHeight, titleHeight, backButton);
		// Sections stack downward. With the sample sizes, the basic group starts at 65+24 = 89 and
		// is 180 tall, the contact group starts at 89+180+24 = 293, and the buttons start at
		// 293+180+60 = 533.
		float curTop = 0;
		curTop += titleHeight + textSize2;
		ViewFactory.setFrameWithMargins(0, curTop, w, itemHeight * 3, basicInfoGroup);

		curTop = curTop + itemHeight * 3 + textSize2;
		ViewFactory.setFrameWithMargins(0, curTop, w, itemHeight * 3, contactGroup);

		curTop = curTop + itemHeight * 3 + itemHeight;
		// The two buttons sit on either side of the centre with a gap of 2*textSize2 between them:
		// submit has left = 300-202.5-24 = 73.5, and cancel has left = 324.
		ViewFactory.setFrameWithMargins(w / 2.0f - submitWidth - textSize2, curTop, submitWidth, submitHeight, submitButton);
		ViewFactory.setFrameWithMargins(w / 2.0f + textSize2, curTop, submitWidth, submitHeight, cancelButton);

		// Row positions are relative to their group container, so both groups use tops 0,
		// itemHeight and 2*itemHeight.
		ViewFactory.setFrameWithMargins(0.0f, 0.0f, w, itemHeight, nicknameItem);
		ViewFactory.setFrameWithMargins(0.0f, itemHeight, w, itemHeight, ageItem);
		ViewFactory.setFrameWithMargins(0.0f, itemHeight * 2.0f, w, itemHeight, sexItem);
		ViewFactory.setFrameWithMargins(0.0f, 0.0f, w, itemHeight, telItem);
		ViewFactory.setFrameWithMargins(0.0f, itemHeight, w, itemHeight, emailItem);
		ViewFactory.setFrameWithMargins(0.0f, itemHeight * 2.0f, w, itemHeight, countryItem);

		LxUtil.setRoundedBackground(0xFFC6C6C6, 0, 0, cornerRadius, cancelButton);
		LxUtil.setRoundedBackground(0xFF4C8CED, 0, 0, cornerRadius, submitButton);
	}

	/**
	 * Reads the sex code that setSexValue stored as the row's tag; a missing or non-Integer tag
	 * gives 0.
	 */
	private int getSexTag() {
		Object tag = sexItem.getTag();

		return tag instanceof Integer ? ((Integer) tag).intValue() : 0;
	}

	/**
	 * These static accessors are how the anonymous listeners below reach the private rows and
	 * setSexValue.
	 */
	public static void applySex(ActSetInFo activity, int sex) {
		activity.setSexValue(sex);
	}

	public static lxRlTextBtn getTelItem(ActSetInFo activity) {
		return activity.telItem;
	}

	public static lxRlTextBtn getAgeItem(ActSetInFo activity) {
		return activity.ageItem;
	}

	public static lxRlTextBtn getNicknameItem(ActSetInFo activity) {
		return activity.nicknameItem;
	}

	/**
	 * Looks up the ISO 2-letter code. If a country with a non-empty name is found, it is copied
	 * into the country field, which is what submit sends, and its name is returned. Otherwise the
	 * result is null and the country field is left unchanged.
	 */
	public String resolveCountryName(final String pIso2Code) {
		final ActCountry.Country pTemp = ActCountry.findCountry(this, pIso2Code);
		if (pTemp != null && !TextUtils.isEmpty(pTemp.getName())) {
			this.country.copyFrom(pTemp);

			return pTemp.getName();
		}

		return null;
	}

	/* 注册回调通知启用ACTIVITIES,比如通知国家选择器 */
	@Override
	public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only an OK result from the country picker that carries data is handled; a cancelled pick
		// leaves both the country field and the row as they were.
		if (pRequestCode == REQUEST_COUNTRY && pResultCode == Activity.RESULT_OK && pData != null) {
			String pCountryJson = pData.getStringExtra("elxCountryItemKey");

			// A return of 0 from parseJson counts as success; on any other return the row text is
			// not updated.
			if (this.country.parseJson(pCountryJson) == 0) {
				String pTemp = this.country.getName();
				// An empty country name shows the select-country prompt instead of a blank.
				this.countryItem.setValue(TextUtils.isEmpty(pTemp) ? this.getString(R.string.register_selCountry) : pTemp);
			}
		}
	}

	/**
	 * Code 1 shows male and 2 shows female; any other code, such as 0, shows null text, yet the
	 * code is still stored as the tag and is submitted as it is.
	 */
	private void setSexValue(int pSex) {
		String pText = null;
		if (pSex == 1) {
			pText = getString(R.string.actsetinfo_male);
		} else if (pSex == 2) {
			pText = getString(R.string.actsetinfo_female);
		}

		this.sexItem.setValue(pText);
		this.sexItem.setTag(pSex);
	}

	private void openCountryPicker() {
		LxUtil.startActivityNewTaskForResult(this, ActCountry.class, null, REQUEST_COUNTRY);
	}

	private void fillFields() {
		// This is the same shared object that UiResultTask updates after a successful submit.
		ApiClient.UserInfo pUser = ApiClient.userInfo;
		getNicknameItem(this).setValue(pUser.getNickName());
		getAgeItem(this).setValue(pUser.getUserData1());

		setSexValue(pUser.getSex());
		getTelItem(this).setValue(pUser.getLinkPhone1());
		this.emailItem.setValue(pUser.getAccount());

		// Resolving the name here also seeds the country field, so an unedited country is
		// resubmitted with its code.
		this.countryItem.setValue(this.resolveCountryName(pUser.getContryCode()));
	}

	private void showNicknameInput() {
		inputWindow.show(getString(R.string.actsetinfo_niker),
				com.almeDor.lxInputView.InputType.TEXT,
				null,
				getString(R.string.actsetinfo_niker),
				new lxIptWindows.OnConfirmListener() {
					@Override
					public void onConfirm(final lxIptWindows pWindow, final String pValue) {
						// An empty nickname is refused with a toast, and the popup stays open for
						// another try.
						if (TextUtils.isEmpty(pValue)) {
							LxUtil.showToast(ActSetInFo.this, getString(R.string.setinfo_iptnameEmpty));
							return;
						}

						getNicknameItem(ActSetInFo.this).setValue(pValue);
						pWindow.hide();
					}
				});
	}


	private void showAgeInput() {
		inputWindow.show(getString(R.string.actsetinfo_age),
				com.almeDor.lxInputView.InputType.NUMBER,
				null,
				getString(R.string.actsetinfo_age),
				new lxIptWindows.OnConfirmListener() {
					@Override
					public void onConfirm(final lxIptWindows pWindow,
					                      final String pValue) {
						// Age is accepted as typed, including an empty value.
						getAgeItem(ActSetInFo.this).setValue(pValue);
						pWindow.hide();
					}
				});
	}


	private void showTelInput() {
		inputWindow.show(getString(R.string.actsetinfo_tel),
				com.almeDor.lxInputView.InputType.PHONE,
				null,
				getString(R.string.actsetinfo_tel),
				new lxIptWindows.OnConfirmListener() {
					@Override
					public void onConfirm(final lxIptWindows pWindow,
					                      final String pValue) {
						// The phone number is accepted as typed, including an empty value.
						getTelItem(ActSetInFo.this).setValue(pValue);
						pWindow.hide();
					}
				});
	}

	private void showEmailInput() {
		inputWindow.show(getString(R.string.actsetinfo_email),
				com.almeDor.lxInputView.InputType.EMAIL,
				null,
				getString(R.string.actsetinfo_email),
				new lxIptWindows.OnConfirmListener() {
					@Override
					public void onConfirm(final lxIptWindows pWindow,
					                      final String pValue) {
						// isValidEmail returning -1 means empty and 0 means a bad format, and the
						// popup stays open in both cases; any other value accepts the address.
						final int pState = LxUtil.isValidEmail(pValue);
						if (pState == -1) {
							LxUtil.showToast(ActSetInFo.this, getString(R.string.iptEmailEmptyTip));

							return;
						}

						if (pState == 0) {
							LxUtil.showToast(ActSetInFo.this, getString(R.string.EmailFormatError));

							return;
						}

						emailItem.setValue(pValue);
						pWindow.hide();
					}
				});
	}

	private void showSexPicker() {
		final lxPromitView pTipDlg = this.getPromitView();
		if (pTipDlg == null) {
			return;
		}

		// The female and male labels are passed as the dialog's choice texts; the callback maps
		// Choice.Ok to code 1 and any other choice to code 2.
		pTipDlg.showDefault(getString(R.string.actsetinfo_sex), null,
				getString(R.string.actsetinfo_female),
				getString(R.string.actsetinfo_male),
				0L,
				new com.almeDor.lxPromitView.Callback() {
					@Override
					public void onChoice(final lxPromitView pView,
					                     final com.almeDor.lxPromitView.Choice pType) {
						// The dialog is hidden here only on the Ok choice.
						if (pType == com.almeDor.lxPromitView.Choice.Ok) {
							pView.hide();
						}

						applySex(ActSetInFo.this, pType == com.almeDor.lxPromitView.Choice.Ok ? 1 : 2);
					}

					@Override
					public void onShow(final lxPromitView pView,
					                   final TextView pMessageTxt) {
					}
				});
	}


	/**
	 * The sent values come from the row texts, the sex tag and the country field; the address and
	 * the four reserved fields are always sent as null.
	 */
	private void submitInfo() {
		final long pUserId = ApiClient.userInfo.getLongId();
		 String pNickName = getNicknameItem(this).getValue();
		final String pCountry = country.getCountryCode();
		 String pEmail = this.emailItem.getValue();
		final String pAddress = null;
		final int pSex = this.getSexTag();
		final String pReserved1 = null;
		 String pContact = getTelItem(this).getValue();
		final String pReserved2 = null;
		 String pAge = getAgeItem(this).getValue();
		final String pReserved3 = null;
		final String pReserved4 = null;
		// The values are logged before the login check, so they are logged even when nothing is
		// sent.
		Logger.info(TAG,"个人信息: \n昵称:%s \n年龄:%s \n性别:%d.%s  \n电话:%s  \n邮件:%s  \n国籍:%s(%s)", pNickName,ageItem.getValue(),pSex,sexItem.getValue(),pContact,pEmail,countryItem.getValue(),country.getCountryCode());

		// A negative user id is treated as not logged in: a toast is shown and no request is made.
		if (pUserId < 0) {
			LxUtil.showToast(this, getString(R.string.withoutLogin));

			return;
		}

		// Without a load view the method returns quietly and sends nothing.
		final lxLoadView pLoadView = getLoadView();
		if (pLoadView == null) {
			return;
		}

		final String pRqTip = getString(R.string.sendNetWorkRq);
		// The loading view has a 10-second limit, and reaching it only shows a toast. The request
		// itself is given the same 10000 value.
		pLoadView.show(pRqTip, 10000L, new lxLoadView.LoadTimeoutListener() {
			@Override
			public void onTimeout(final lxLoadView pView) {
				LxUtil.showToast(ActSetInFo.this, getString(R.string.rqTimeOut));
			}
		});
		final String url = ApiClient.buildUpdateAppUserUrl(pUserId, pNickName, pCountry, pEmail, pAddress, pSex, pReserved1, pContact, pReserved2, pAge, pReserved3, pReserved4);
		// The callback takes the same values that went into the URL, so on success the local
		// profile stores exactly what was sent, even if the rows change in the meantime.
		ApiClient.getAsync(url, 10000, null, new SubmitCallback(this, pNickName, pCountry, pEmail, pAddress, pSex, pReserved1, pContact, pReserved2, pAge, pReserved3, pReserved4));
	}

	/* 方法重载,监听ONCLICKLISTENER点击项 */
	@Override
	public void onClick(View pView) {
		// Back and cancel both close the screen and drop any unsent edits.
		if (pView == this.backButton) {
			finish();

		} else if (pView == this.submitButton) {
			submitInfo();

		} else if (pView == this.cancelButton) {
			finish();

		} else if (pView == this.nicknameItem) {
			showNicknameInput();

		} else if (pView == this.ageItem) {
			showAgeInput();

		} else if (pView == this.sexItem) {
			showSexPicker();

		} else if (pView == this.telItem) {
			showTelInput();

		} else if (pView == this.emailItem) {
			showEmailInput();

		} else if (pView == this.countryItem) {
			openCountryPicker();
		}
		String pLog = "onClick " + " curCountry : " + country.getCountryCode();
	}

	@Override
	public void onResumeExtra() {
	}

}
