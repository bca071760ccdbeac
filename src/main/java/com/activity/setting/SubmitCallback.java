/*
 * Keeps the activity and the profile values that submitInfo sent, in the same order as the update
 * URL parameters after the user id. onResult passes the raw reply to a UiResultTask run through
 * runOnUiThread, so the toasts and the finish call happen on the UI thread.
 */
package com.activity.setting;

import unnamed.ApiClient;

public class SubmitCallback implements ApiClient.ResultCallback {
    public final ActSetInFo activity;
    public final String nickName;
    public final String country;
    public final String email;
    public final String address;
    public final int sex;
    public final String reserved1;
    public final String tel;
    public final String reserved2;
    public final String age;
    public final String reserved3;
    public final String reserved4;

    public SubmitCallback(final ActSetInFo activity,
                   final String nickName,
                   final String country,
                   final String email,
                   final String address,
                   final int sex,
                   final String reserved1,
                   final String tel,
                   final String reserved2,
                   final String age,
                   final String reserved3,
                   final String reserved4) {
        this.activity = activity;
        this.nickName = nickName;
        this.country = country;
        this.email = email;
        this.address = address;
        this.sex = sex;
        this.reserved1 = reserved1;
        this.tel = tel;
        this.reserved2 = reserved2;
        this.age = age;
        this.reserved3 = reserved3;
        this.reserved4 = reserved4;
    }

    @Override
    public void onResult(final Object args, final String body) {
        // The args object is ignored; only the response body is passed on.
        this.activity.runOnUiThread(new UiResultTask(this, body));
    }
}
