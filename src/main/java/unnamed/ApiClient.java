/*
 * url joins the base address, a path and URL-encoded key/value pairs, and each build method only
 * fixes a path and its keys. getAsync then splits such a URL at '?', posts the part after it as a
 * form body on a new thread and passes the answer's text to the callback. ApiResponse reads that
 * text, and UserInfo turns the user's data into JSON and back. The static userInfo is refilled in
 * place by restoreLoginInfo from the JSON that saveLoginInfo stored.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.xdrone.app.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The app's client of its account server: the request URLs (log in, register, e-mailed code,
 * password changes, profile), an asynchronous request that posts the URL's parameters as a form,
 * the server's answer, and the logged-in user, kept in Prefs between starts. The server's address
 * is the setting xdrone.api.base.
 */
public class ApiClient {
    /**
     * The Prefs key under which the logged-in user's JSON is kept.
     */
    private static final String LOGIN_INFO_KEY = "LoginInfoKey";

    /**
     * One shared instance that every screen reads and updates in place; restoreLoginInfo fills it
     * at start.
     */
    public static UserInfo userInfo = new UserInfo();

    public interface ResultCallback {
        /** Runs off the UI thread; result is the answer's body, or null when none came. */
        void onResult(Object param, String result);
    }

    private static String baseUrl() {
        String base = System.getProperty("xdrone.api.base", "https://account.example.com/");
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * keyValues alternates key and value; a pair whose value is null is left out, and an odd last
     * key is ignored because the loop needs i+1. For example, url("a", "email", "x@y", "isSave",
     * 1) gives base + "a?email=x%40y&isSave=1"; values are encoded, keys are not.
     */
    private static String url(String path, Object... keyValues) {
        StringBuilder sb = new StringBuilder(baseUrl()).append(path);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) continue;
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(keyValues[i]).append('=');
            try {
                sb.append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this branch is not expected to
                // run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public static String buildLoginUrl(String email, String pwd, boolean isSave) {
        // The flag is sent as 1 or 0 rather than true or false.
        return url("app/user/login", "email", email, "password", pwd, "isSave", isSave ? 1 : 0);
    }

    public static String buildRegistUrl(String email, String pwd, String langTag, String countryCode, String appLanguage) {
        // The key contryCode is spelled as in UserInfo's JSON fields.
        return url("app/user/register", "email", email, "password", pwd, "language", langTag,
                "contryCode", countryCode, "appLanguage", appLanguage);
    }

    public static String buildSendCodeUrl(String email) {
        return url("app/user/sendCode", "email", email);
    }

    public static String buildUpdatePwdByCodeUrl(String account, String newPwd, String code) {
        return url("app/user/updatePwdByCode", "account", account, "password", newPwd, "code", code);
    }

    public static String buildUpdatePwdByOldPwdUrl(long userId, String newPwd, String oldPwd) {
        return url("app/user/updatePwdByOldPwd", "id", userId, "password", newPwd, "oldPassword", oldPwd);
    }

    public static String buildUpdateAppUserUrl(long id, String nickName, String contryCode, String email, String address, int sex,
                                               String linkPhone0, String linkPhone1, String userData0, String userData1,
                                               String userData2, String userData3) {
        // A null profile field is left out of the request, while sex, an int, is always sent.
        return url("app/user/update", "id", id, "nickName", nickName, "contryCode", contryCode, "email", email,
                "address", address, "sex", sex, "linkPhone0", linkPhone0, "linkPhone1", linkPhone1,
                "userData0", userData0, "userData1", userData1, "userData2", userData2, "userData3", userData3);
    }

    /**
     * When the URL has a query, setDoOutput makes HttpURLConnection send a POST with the query as
     * a form body; without '?' it sends a plain GET.
     */
    public static void getAsync(final String url, final int timeoutMs, final Object param, final ResultCallback callback) {
        new Thread("ApiClient") {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection conn = null;
                try {
                    // The parameters (passwords among them) go in the body, not in the URL that logs keep.
                    int query = url.indexOf('?');
                    conn = (HttpURLConnection) new URL(query < 0 ? url : url.substring(0, query)).openConnection();
                    // Both the connect and the read use timeoutMs; for HttpURLConnection, 0 means
                    // no timeout.
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    if (query >= 0) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(url.substring(query + 1).getBytes("UTF-8"));
                        }
                    }
                    // From status 400 on, the error stream is read so the server's error text
                    // still reaches the callback; if that stream is null, the loop reads nothing
                    // and the body is "".
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    // Any failure, such as no network or a timeout, gives a null body, which
                    // ApiResponse treats as no answer.
                    body = null;
                } finally {
                    // The connection is closed before the callback runs.
                    if (conn != null) conn.disconnect();
                }
                // The callback is called once per request, whether it succeeded or not.
                if (callback != null) callback.onResult(param, body);
            }
        }.start();
    }

    /**
     * A key whose value is JSON null counts as absent: {"data":null} gives false.
     */
    public static boolean hasJsonValue(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static void saveLoginInfo(Context context, String json) {
        // The text is stored as given; restoreLoginInfo also reads a "loginTime" field from it.
        Prefs.put(context, LOGIN_INFO_KEY, json);
    }

    public static void restoreLoginInfo(Context context) {
        // The default "" means nothing was saved, so the user stays at its defaults.
        String json = (String) Prefs.get(context, LOGIN_INFO_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject o = new JSONObject(json);
                // A missing loginTime gives 0 through optLong.
                userInfo.loadFromJson(o, o.optLong("loginTime"));
            } catch (Exception ignored) {
            }
        }
    }

    /** A pushed message ({display_type, extra:{transmission}, msg_id}): its text is shown. */
    public static void handlePushMessage(Context context, String json) {
        // Only extra.transmission is read; a missing field gives null through optString, and
        // broken JSON is ignored without a toast.
        try {
            JSONObject extra = new JSONObject(json).optJSONObject("extra");
            String text = extra == null ? null : extra.optString("transmission", null);
            if (!TextUtils.isEmpty(text)) LxUtil.showToast(context, text);
        } catch (Exception ignored) {
        }
    }

    /** The server's answer: {"resultCode": 0 for success, "msg": text, "data": {...}}. */
    public static class ApiResponse {
        /**
         * Stays -1 when the body is missing or is not JSON, so callers can treat anything but 0 as
         * failure.
         */
        public int resultCode = -1;
        public String msg = null;
        public Object data = null;
        /**
         * Tells "no answer" (a null body) apart from an answer that could not be parsed.
         */
        private final boolean answered;

        public ApiResponse(String body) {
            answered = body != null;
            try {
                JSONObject o = new JSONObject(body);
                resultCode = o.optInt("resultCode", -1);
                msg = o.optString("msg", null);
                data = o.opt("data");
            } catch (Exception ignored) {
            }
        }

        public String resolveMessage(Context context) {
            if (!TextUtils.isEmpty(msg)) return msg;
            // With no msg, a null body gives rqTimeOut and any other body, e.g. "oops", gives
            // ShowMsg_Fail.
            return context.getString(answered ? R.string.ShowMsg_Fail : R.string.rqTimeOut);
        }
    }

    /** Flight time (ms) and flights counted on this phone. */
    public static class FlyStats {
        public long flyTime = 0;
        public long flyCount = 0;

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the digits ASCII whatever the device language is.
            return String.format(Locale.ENGLISH, "FlyStats{time=%dms, count=%d}", flyTime, flyCount);
        }
    }

    public static class UserInfo {
        private long id = 0;
        private String account = "";
        private String nickName = "";
        private String contryCode = "";
        private String email = "";
        private String address = "";
        private int sex = 0;
        private String linkPhone0 = "", linkPhone1 = "";
        private String userData0 = "", userData1 = "", userData2 = "", userData3 = "";
        private long loginTime = 0;
        public final FlyStats flyStats = new FlyStats();

        public long getLongId() { return id; }
        public String getAccount() { return account; }
        public String getNickName() { return nickName; }
        public String getContryCode() { return contryCode; }
        public int getSex() { return sex; }
        public String getLinkPhone1() { return linkPhone1; }
        public String getUserData1() { return userData1; }

        /** Takes the user from the server's data (a JSON object or its text). */
        public void loadFromJson(Object data, long loginTimeMs) {
            try {
                JSONObject o = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
                id = o.optLong("id", id);
                account = o.optString("account", o.optString("email", account));
                nickName = o.optString("nickName", nickName);
                contryCode = o.optString("contryCode", contryCode);
                email = o.optString("email", email);
                address = o.optString("address", address);
                sex = o.optInt("sex", sex);
                linkPhone0 = o.optString("linkPhone0", linkPhone0);
                linkPhone1 = o.optString("linkPhone1", linkPhone1);
                userData0 = o.optString("userData0", userData0);
                userData1 = o.optString("userData1", userData1);
                userData2 = o.optString("userData2", userData2);
                userData3 = o.optString("userData3", userData3);
                loginTime = loginTimeMs;
            } catch (Exception ignored) {
            }
        }

        /**
         * The keys match those loadFromJson and restoreLoginInfo read, so this text can be saved
         * and restored; flyStats is not included.
         */
        public String toJson() {
            try {
                return new JSONObject().put("id", id).put("account", account).put("nickName", nickName)
                        .put("contryCode", contryCode).put("email", email).put("address", address).put("sex", sex)
                        .put("linkPhone0", linkPhone0).put("linkPhone1", linkPhone1).put("userData0", userData0)
                        .put("userData1", userData1).put("userData2", userData2).put("userData3", userData3)
                        .put("loginTime", loginTime).toString();
            } catch (Exception e) {
                return "{}";
            }
        }

        /**
         * A null argument keeps the current value, matching how buildUpdateAppUserUrl leaves nulls
         * out, while sex is always replaced.
         */
        public void setProfile(String nickName, String contryCode, String email, String address, int sex, String linkPhone0,
                               String linkPhone1, String userData0, String userData1, String userData2, String userData3) {
            if (nickName != null) this.nickName = nickName;
            if (contryCode != null) this.contryCode = contryCode;
            if (email != null) this.email = email;
            if (address != null) this.address = address;
            this.sex = sex;
            if (linkPhone0 != null) this.linkPhone0 = linkPhone0;
            if (linkPhone1 != null) this.linkPhone1 = linkPhone1;
            if (userData0 != null) this.userData0 = userData0;
            if (userData1 != null) this.userData1 = userData1;
            if (userData2 != null) this.userData2 = userData2;
            if (userData3 != null) this.userData3 = userData3;
        }

        public void addFlyTime(Context context, long ms) {
            // The running total, not the increment, is written to Prefs after each addition.
            flyStats.flyTime += ms;
            Prefs.put(context, "FlyTimeKey", flyStats.flyTime);
        }

        public void addFlyCount(Context context, long count) {
            flyStats.flyCount += count;
            // As with flight time, the new total count is stored under its own key.
            Prefs.put(context, "FlyCountKey", flyStats.flyCount);
        }
    }
}
