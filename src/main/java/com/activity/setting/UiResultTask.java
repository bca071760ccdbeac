/*
 * Finishes a profile submit on the UI thread. It hides the loading view and parses the body. On
 * result code 0 it copies the sent values into the shared ApiClient.userInfo, saves that as JSON
 * and closes the screen. Any other code shows the resolved message and keeps the screen open.
 */
package com.activity.setting;

import com.almeDor.lxLoadView;
import com.xdrone.app.R;

import unnamed.ApiClient;
import unnamed.LxUtil;

public class UiResultTask implements Runnable {
    public final SubmitCallback callback;
    public final String body;

    public UiResultTask(final SubmitCallback callback, final String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        // The loader is hidden before parsing, so it goes away on both success and failure.
        lxLoadView pLoadView = this.callback.activity.getLoadView();
        if (pLoadView != null) {
            pLoadView.hide();
        }

        ApiClient.ApiResponse pResp = new ApiClient.ApiResponse(this.body);
        if (pResp.resultCode == 0) {
            LxUtil.showToast(this.callback.activity, this.callback.activity.getString(R.string.rqSuccess));
            ApiClient.UserInfo pUser = ApiClient.userInfo;
            pUser.setProfile(this.callback.nickName,
                    this.callback.country,
                    this.callback.email,
                    this.callback.address,
                    this.callback.sex,
                    this.callback.reserved1,
                    this.callback.tel,
                    this.callback.reserved2,
                    this.callback.age,
                    this.callback.reserved3,
                    this.callback.reserved4);
            // The profile is saved before finish, so the stored login info already matches the
            // submitted values.
            ApiClient.saveLoginInfo(this.callback.activity, pUser.toJson());
            this.callback.activity.finish();
        } else {
            // On failure the edits stay on screen, so the user can submit again.
            LxUtil.showToast(this.callback.activity, pResp.resolveMessage(this.callback.activity));
        }
    }
}
