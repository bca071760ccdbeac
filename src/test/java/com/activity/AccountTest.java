/*
 * Drives the account screens in Robolectric against an account server started fresh for each test.
 * Users are registered directly through URLs that ApiClient builds. The tests then click through
 * ActLogin, ActSetPwd, FrgmCenter, ActSetInFo, ActHtml and ActCountry, reaching their private
 * views by name with StartTest.field. Steps that depend on a server answer are polled with
 * StartTest.await instead of asserted at once. Started activities are taken from each shadow's
 * queue and built by hand from the captured Intent, and results are fed back with receiveResult.
 * Several tests also check that no password appears in the server's request lines.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.activity.StartTest.await;
import static com.activity.StartTest.field;
import static com.activity.StartTest.openTab;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.basic.ActStart;
import com.activity.home.ActHome;
import com.activity.home.fragment.FrgmCenter;
import com.activity.login.ActCountry;
import com.activity.login.ActLogin;
import com.activity.other.ActHtml;
import com.activity.setting.ActSetInFo;
import com.activity.setting.ActSetPwd;
import com.almeDor.lxBtn;
import com.almeDor.lxBtnTextView;
import com.almeDor.lxInputView;
import com.almeDor.lxIptView;
import com.almeDor.lxRlTextBtn;
import com.xdrone.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.AccountStandIn;
import unnamed.ApiClient;

/** The account screens, against the account stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each test gets a new directory. The server writes mailed codes into its "mail" subfolder,
     * where the reset test looks for one file per address.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AccountStandIn server;

    @Before
    public void startServer() throws Exception {
        // Each test has its own server instance and its own mail folder, closed again after the
        // test.
        server = new AccountStandIn(folder.newFolder("mail")).start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** The account server's answer to a request that ApiClient builds. */
    private static String ask(String url) throws Exception {
        // Reads the whole response body as text. It is used to register users without the UI and
        // to read back the user record that a login answer carries.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    private static void register(String email, String password) throws Exception {
        // The register answer is ignored; only the account it creates matters to the callers.
        ask(ApiClient.buildRegistUrl(email, password, "en-US", "US", "en"));
    }

    /** The server's log of request lines (method and URL) holds none of these passwords. */
    private void assertNotLogged(String... passwords) {
        // Every request line is checked against every password, and a failure reports the
        // offending line.
        for (String line : server.requestLines) {
            for (String password : passwords) assertFalse(line, line.contains(password));
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Server-driven toasts appear only after the answer arrives, so the latest toast is polled
        // until it matches.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ActLogin agreedLogin() throws Exception {
        // Dismisses the privacy prompt, opens the login form and ticks the agree box (the first
        // child of agreeBtn), which leaves loginBtn enabled.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((View) field(login.getPromitView(), "okButton")).performClick();
        ((View) field(login, "bottomLoginBtn")).performClick();
        lxBtnTextView agree = field(login, "agreeBtn");
        agree.getChildAt(0).performClick();
        return login;
    }

    private static void submit(ActLogin login, String email, String password) throws Exception {
        ((lxIptView) field(login, "emailInput")).setText(email);
        ((lxIptView) field(login, "pwdInput")).setText(password);
        ((View) field(login, "loginBtn")).performClick();
    }

    @Test
    public void logInNeedsPrivacyAgreementAndTheRightPasswordThenLogsInByItself() throws Exception {
        register("pilot@example.com", "secret1");
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // A new ActLogin shows the privacy prompt first, and the bottom button does nothing until
        // it is accepted.
        assertEquals(View.VISIBLE, login.getPromitView().getVisibility());
        ((View) field(login, "bottomLoginBtn")).performClick(); // not agreed: the prompt stays
        assertEquals(View.VISIBLE, login.getPromitView().getVisibility());
        ((View) field(login.getPromitView(), "okButton")).performClick();
        ((View) field(login, "bottomLoginBtn")).performClick();
        lxBtn loginBtn = field(login, "loginBtn");
        // The login button stays disabled until the agree box is ticked.
        assertFalse(loginBtn.getIsEnable());
        ((lxBtnTextView) field(login, "agreeBtn")).getChildAt(0).performClick();
        assertTrue(loginBtn.getIsEnable());

        // These three checks run in the activity without a server call, so their toasts are
        // asserted immediately: an empty email, "pilot@" failing the format check, and an empty
        // password.
        submit(login, "", "x");
        assertEquals(login.getString(R.string.iptEmailEmpty), ShadowToast.getTextOfLatestToast());
        submit(login, "pilot@", "x");
        assertEquals(login.getString(R.string.EmailFormatError), ShadowToast.getTextOfLatestToast());
        submit(login, "pilot@example.com", "");
        assertEquals(login.getString(R.string.iptPwdIsEmpty), ShadowToast.getTextOfLatestToast());
        submit(login, "pilot@example.com", "wrong");
        // A wrong password is refused by the server, so its toast is awaited.
        awaitToast("Wrong password");
        submit(login, "pilot@example.com", "secret1");
        // peek leaves the start in the queue, so the next line can take it and check that it is
        // ActHome.
        await("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // After a successful login, a second ActLogin finishes itself and forwards straight to
        // ActHome.
        ActLogin next = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(ActHome.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerThenTheNewAccountLogsIn() throws Exception {
        ActLogin login = agreedLogin();
        ((View) field(login, "registerBtn")).performClick(); // to register mode
        // In register mode the same fields and button register the account instead of logging in.
        submit(login, "new@example.com", "pw123");
        awaitToast(login.getString(R.string.rqSuccess));
        ((View) field(login, "registerBtn")).performClick(); // back to log in
        submit(login, "new@example.com", "pw123");
        await("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The logged-in account is held in the static ApiClient.userInfo.
        assertEquals("new@example.com", ApiClient.userInfo.getAccount());
        assertNotLogged("pw123");
    }

    private static void fill(ActSetPwd screen, String... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ((lxInputView) field(screen, namesAndValues[i])).setText(namesAndValues[i + 1]);
        }
        ((View) field(screen, "submitButton")).performClick();
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeAndTheNewOneLogsIn() throws Exception {
        register("lost@example.com", "old");
        ActLogin login = agreedLogin();
        ((View) field(login, "forgetBtn")).performClick();
        // The intent is kept so that the reset screen's result can later be matched to this
        // request in receiveResult.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity(); // the same start, from the plain queue
        ActSetPwd reset = Robolectric.buildActivity(ActSetPwd.class, open).setup().get();
        ((lxInputView) field(reset, "accountInput")).setText("lost@example.com");
        ((View) field(reset, "checkCodeButton")).performClick();
        // The server writes the code to mail/<address>.txt, so the file's existence shows the code
        // request arrived.
        await("code mailed", () -> new java.io.File(folder.getRoot(), "mail/lost@example.com.txt").exists());
        assertTrue(reset.isRequesting()); // the 60 s countdown runs
        // The code is read back from the server, so the test uses exactly what was mailed.
        fill(reset, "newPwdInput", "fresh", "confirmPwdInput", "fresh", "codeInput", server.mailedCode("lost@example.com"));
        await("reset", reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Once the reset result is handed back, ActLogin logs in with the new password by itself,
        // which the next await checks.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        await("logged in with the new password", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotLogged("fresh");
    }

    @Test
    public void centerMenuChangesThePasswordAndLogsOut() throws Exception {
        register("owner@example.com", "first");
        ActLogin login = agreedLogin();
        submit(login, "owner@example.com", "first");
        // A positive long id marks the login answer as processed.
        await("logged in", () -> ApiClient.userInfo.getLongId() > 0);

        // startAgain clears the in-memory user, so reaching a greeting with the account shows that
        // the login survived.
        ActHome home = startAgain(); // still logged in
        FrgmCenter center = openTab(home, 2, FrgmCenter.class);
        assertEquals("Hi~ owner@example.com", ((TextView) field(center, "greetingText")).getText().toString());
        // Menu items are triggered by calling onSelected directly with the item's view.
        center.onSelected(field(center, "pwdItem"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActSetPwd.class.getName(), next.getComponent().getClassName());
        ActSetPwd change = Robolectric.buildActivity(ActSetPwd.class, next).setup().get();
        // In this mode accountInput takes the current password; "wrong" is refused with the
        // server's wrong-password toast.
        fill(change, "accountInput", "wrong", "newPwdInput", "second", "confirmPwdInput", "second");
        awaitToast("Wrong password");
        fill(change, "accountInput", "first", "newPwdInput", "second", "confirmPwdInput", "second");
        await("changed", change::isFinishing);
        assertNotLogged("wrong", "second");
        // A login with the new password must now give resultCode 0.
        assertTrue(ask(ApiClient.buildLoginUrl("owner@example.com", "second", false)).contains("\"resultCode\":0"));
        // log out: back to ActLogin, which then waits for a log-in
        center.onSelected(field(center, "exitItem"));
        ((View) field(home.getPromitView(), "okButton")).performClick();
        // Confirming logout on the home screen's prompt starts ActLogin and finishes the home
        // screen.
        assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // After logout, a new ActLogin no longer forwards to home.
        assertFalse(Robolectric.buildActivity(ActLogin.class).setup().get().isFinishing());
        FrgmCenter nobody = openTab(startAgain(), 2, FrgmCenter.class);
        // With no user, the greeting is just the prefix.
        assertEquals("Hi~ ", ((TextView) field(nobody, "greetingText")).getText().toString());
    }

    /** The app started again: a new process, with no user in memory, through the splash to the home screen. */
    private static ActHome startAgain() throws Exception {
        // Replacing the static user drops the in-memory session, as a new process would.
        ApiClient.userInfo = new ApiClient.UserInfo();
        ActStart start = Robolectric.buildActivity(ActStart.class).setup().get();
        // Waits for the splash to start its next activity, then builds ActHome from that intent.
        await("home", () -> shadowOf(start).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ActHome.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void termsAndPrivacyPagesOpenFromTheAgreeTextAndSwitchByTab() throws Exception {
        ActLogin login = agreedLogin();
        ((lxBtnTextView) field(login, "agreeBtn")).getTextView().performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ActHtml page = Robolectric.buildActivity(ActHtml.class, next).setup().get();
        WebView web = ActHtml.getWebView(page);
        // The agree text opens the English privacy policy first.
        assertEquals("file:///android_asset/PrivacyPolicy_en.htm", shadowOf(web).getLastLoadedUrl());
        ((View) field(page, "termsButton")).performClick();
        assertEquals("file:///android_asset/Terms_en.htm", shadowOf(web).getLastLoadedUrl());
        // open throws if the asset is absent, which fails the test.
        page.getAssets().open("Terms_en.htm").close(); // shipped with the app
    }

    @Test
    public void countryPickerSearchesAndReturnsThePickToRegistration() throws Exception {
        ActLogin login = agreedLogin();
        ((View) field(login, "registerBtn")).performClick(); // register mode shows the country button
        login.onCountryClick(field(login, "countryBtn"));
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        ActCountry countries = Robolectric.buildActivity(ActCountry.class, pick).setup().get();
        ListView list = field(countries, "listView");
        // The unfiltered list holds more than 200 countries.
        assertTrue(list.getCount() > 200);
        // The query "Norw" narrows the list to a single row, which is picked next.
        countries.onQueryChanged(field(countries, "searchView"), "Norw");
        assertEquals(1, list.getCount());
        countries.onItemClick(list, null, 0, 0);
        assertTrue(countries.isFinishing());
        Intent result = shadowOf(countries).getResultIntent();
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("Norway", ((TextView) field(field(login, "countryBtn"), "textView")).getText().toString());
        // The pick shows the name on the country button and stores the matching country code.
        assertEquals("NO", ((ActCountry.Country) field(login, "countryInfo")).getCountryCode());
    }

    @Test
    public void profileIsSavedOnTheServerAndInTheUserInfo() throws Exception {
        register("me@example.com", "pw");
        submit(agreedLogin(), "me@example.com", "pw");
        // Both the account and the id are awaited, since either alone does not show that login has
        // finished.
        await("logged in", () -> "me@example.com".equals(ApiClient.userInfo.getAccount()) && ApiClient.userInfo.getLongId() > 0);
        // The profile screen then runs with the user restored through the splash, not the one
        // login left in memory.
        startAgain();

        ActSetInFo profile = Robolectric.buildActivity(ActSetInFo.class).setup().get();
        ((lxRlTextBtn) field(profile, "nicknameItem")).setValue("Ace");
        ((lxRlTextBtn) field(profile, "telItem")).setValue("5551234");
        ((View) field(profile, "submitButton")).performClick();
        await("saved", profile::isFinishing);
        assertEquals("Ace", ApiClient.userInfo.getNickName());
        // The login answer carries the stored user record, which must now hold the new nickname
        // and phone.
        String user = ask(ApiClient.buildLoginUrl("me@example.com", "pw", false));
        assertTrue(user, user.contains("\"nickName\":\"Ace\"") && user.contains("5551234"));
    }
}
