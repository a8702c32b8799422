/*
 * Robolectric tests that drive MainActivity through its life cycle and check the screen it builds
 * from remote config. Most tests write a JSON template with a jingleConfig entry to a temp file,
 * point the template system property at it, and wait until the progress bar hides or the activity
 * finishes before asserting. The update tests replace the activity's AppUpdateManager with a proxy
 * over a FakeAppUpdateManager, and the proxy records each flow start. tearDown clears FirebaseApp
 * instances and the property, so no test sees another test's configuration.
 */
package com.music.lite.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import app.Fonts;
import app.ui.main.AppUpdateInfoListener;
import app.ui.main.WebPageFragment;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.music.lite.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The runner supplies the shadows of Looper, Toast, Process, WebView and the package manager that
 * the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tab names in order; apps(count) takes the first count of them, so count can be at most 3.
     */
    private static final String[] NAMES = {"Pop", "Rock", "Jazz"};
    /**
     * The toast text the tests expect whenever the activity gives up for lack of apps or network.
     */
    private static final String NO_CONNECTION = "Please check your internet connection and try again";

    /**
     * Set by startOn and by one update test, which need the controller after setup; other tests
     * build their own controllers.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Remote config instances are kept per FirebaseApp, and one kept from an earlier test
        // could skip its fetch within the minimum interval.
        FirebaseApp.clearInstancesForTest();
        // If the property stayed set, a later test that never calls start would read this test's
        // template.
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_URL);
    }

    private static String url(int index) {
        return "https://" + NAMES[index].toLowerCase() + ".example/";
    }

    /**
     * Builds the jingleConfig value: apps(2) gives an apps array with Pop at order 0 and Rock at
     * order 1, and apps(0) gives an empty array.
     */
    private static String apps(int count) throws Exception {
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A comma goes before every entry except the first, which keeps the array valid JSON.
            apps.append(i == 0 ? "" : ",").append(new JSONObject()
                    .put("id", NAMES[i]).put("url", url(i)).put("order", i));
        }
        return "{\"apps\":[" + apps + "]}";
    }

    /** Serves jingleConfig from a template file, starts MainActivity and waits for its remote config. */
    private MainActivity start(String jingleConfig) throws Exception {
        // A new file for each call keeps tests from reading each other's templates.
        File template = File.createTempFile("template", ".json");
        template.deleteOnExit();
        // The app list is stored as one string value under entries, the shape that
        // fetchAndActivate reads back with getString.
        Files.writeString(template.toPath(), new JSONObject()
                .put("entries", new JSONObject().put("jingleConfig", jingleConfig)).toString());
        // A file URI lets the fetch read the template through URL.openStream.
        return startOn(template.toURI().toString());
    }

    private MainActivity startOn(String templateUrl) throws Exception {
        // Set before the activity is built, so any fetch it starts reads this template.
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_URL, templateUrl);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Polls up to 1000 times, 10 ms apart, about ten seconds in all, because the fetch runs on
        // another thread and its result arrives through the main looper.
        for (int i = 0; i < 1000 && activity.progressBar.getVisibility() == View.VISIBLE
                && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle drains whatever the last callback posted.
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the main looper; the tests call it after each action that
        // posts work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickMenuItem(MainActivity activity, int position) {
        // The overflow click opens a popup, and its list is read from the latest popup window.
        activity.findViewById(R.id.img_overflow).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // Both menu tests rely on exactly two entries: position 0 rates and position 1 shares.
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, position, 0);
    }

    private static String snackbarText(MainActivity activity, int id) {
        idle();
        TextView view = activity.findViewById(id);
        // A null result means no view has that id, for example when no snackbar is showing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void startsFullScreenWithProgressInTheAppTypeface() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A nonzero result of the mask means the window has the fullscreen flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertSame(Fonts.typeface, activity.titleView.getTypeface());
        assertSame(Fonts.typeface, activity.subTitleView.getTypeface());
    }

    @Test
    public void remoteConfigBuildsOneTabPerApp() throws Exception {
        MainActivity activity = start(apps(3));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], tabs.getTabAt(i).getText().toString());
        }
        // At first the subtitle shows the first tab's name; selectingATabShowsItsUrl shows it
        // switching to a url.
        assertEquals("Pop", activity.subTitleView.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(((NoSwipeViewPager) activity.findViewById(R.id.view_pager)).getSwipeEnabled());
    }

    @Test
    public void emptyAppListFinishes() throws Exception {
        MainActivity activity = start(apps(0));

        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableAppListFinishes() throws Exception {
        // A jingleConfig that cannot be parsed as an app list is expected to end the same way as
        // an empty one.
        MainActivity activity = start("");

        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFetchFinishes() throws Exception {
        // The file does not exist, so opening the URL throws and the fetch fails before any
        // adapter is created.
        MainActivity activity = startOn(new File("missing-template.json").toURI().toString());

        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.sectionsPagerAdapter);
    }

    @Test
    public void selectingATabShowsItsUrl() throws Exception {
        MainActivity activity = start(apps(3));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();

        assertEquals(url(1), activity.subTitleView.getText().toString());
    }

    @Test
    public void eachPageLoadsItsUrlAndShowsItsState() throws Exception {
        MainActivity activity = start(apps(3));

        // All three pages are expected to be attached, not only the one in front.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        for (int i = 0; i < 3; i++) {
            WebView webView = ((WebPageFragment) pages.get(i)).webView;
            assertEquals(url(i), shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertTrue(webView.getSettings().getDomStorageEnabled());
            assertTrue(webView.getSettings().getDatabaseEnabled());
        }
        WebPageFragment page = activity.sectionsPagerAdapter.primaryFragment;
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, url(0), null);
        assertEquals(View.VISIBLE, page.getProgressBar().getVisibility());
        client.onPageFinished(page.webView, url(0));
        assertEquals(View.GONE, page.getProgressBar().getVisibility());
        // The error code is arbitrary, because the client shows the error view whatever code it
        // gets.
        client.onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "", url(0));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.errorview).getVisibility());
        // A one-element array lets the lambda record the grant, since a lambda cannot assign to a
        // local variable.
        boolean[] granted = {false};
        shadowOf(page.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                url(0), (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void pageWithoutNetworkFinishes() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // With no active network, the no-connection toast is expected even though the config
        // loads.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = start(apps(1));

        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWalksPageHistoryThenExitsOnTheSecondPress() throws Exception {
        MainActivity activity = start(apps(3));
        WebView webView = activity.sectionsPagerAdapter.primaryFragment.webView;
        // Two history entries give the WebView a page to go back to, so the first press navigates
        // instead of counting.
        shadowOf(webView).pushEntryToHistory(url(0));
        shadowOf(webView).pushEntryToHistory(url(0) + "next");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, activity.backPressCount);

        // With no history left, this press counts toward exit and shows a warning; the next one
        // kills the process and resets the count to 0.
        activity.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(0, activity.backPressCount);
    }

    @Test
    public void backBeforeThePagesAreBuiltCountsTowardExit() throws Exception {
        // No template is served, so no pages exist and the first press goes straight to the exit
        // count.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.backPressCount);
    }

    @Test
    public void overflowMenuRatesAndShares() throws Exception {
        MainActivity activity = start(apps(1));

        clickMenuItem(activity, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.music.lite", rate.getDataString());

        clickMenuItem(activity, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text is the share_content string, a newline, and then the link.
        assertEquals(activity.getString(R.string.share_content) + "\nhttp://share.example/app",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateFallsBackToTheWebAndShareFailureShowsASnackbar() throws Exception {
        MainActivity activity = start(apps(1));
        // With checkActivities on, startActivity throws for intents that no activity resolves, so
        // the market intent fails while the browser fallback resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/app")), browser);

        clickMenuItem(activity, 0);
        assertEquals("http://store.example/app", shadowOf(activity).getNextStartedActivity().getDataString());

        // No chooser target resolves, so the share start fails and a snackbar reports it.
        clickMenuItem(activity, 1);
        assertEquals("Something is wrong. Please try again after sometime",
                snackbarText(activity, com.google.android.material.R.id.snackbar_text));
    }

    /**
     * The update availability of each AppUpdateInfo passed to startUpdateFlowForResult, in call
     * order.
     */
    private final List<Integer> flowsStarted = new ArrayList<>();

    /** Sets the store's stand-in on the activity, as only a test may, and runs the update check of the start. */
    private FakeAppUpdateManager updateOffered(MainActivity activity) {
        FakeAppUpdateManager store = new FakeAppUpdateManager(activity);
        // The proxy forwards every call to the store, recording flow starts on the way.
        activity.appUpdateManager = (AppUpdateManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppUpdateManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("startUpdateFlowForResult")) {
                        flowsStarted.add(((AppUpdateInfo) args[0]).updateAvailability());
                    }
                    // method.invoke works on the store because FakeAppUpdateManager implements the
                    // same interface.
                    return method.invoke(store, args);
                });
        // The activity is registered for install state changes, so download progress reaches it.
        store.registerListener(activity);
        // 2 is the available version code reported in the update info.
        store.setUpdateAvailable(2);
        // Repeats the start-up check against the replaced manager, with the listener under test.
        store.getAppUpdateInfo().addOnSuccessListener(new AppUpdateInfoListener(activity));
        idle();
        return store;
    }

    @Test
    public void availableUpdateStartsTheFlexibleFlow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(updateOffered(activity).isConfirmationDialogVisible());
    }

    @Test
    public void updateInProgressResumesAndDestroyedActivityHearsNoMore() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FakeAppUpdateManager store = updateOffered(activity);
        // Accepting and then starting the download moves the store's update into progress.
        store.userAcceptsUpdate();
        store.downloadStarts();

        // On resume, the update in progress starts the flow again: 2 is UPDATE_AVAILABLE from the
        // first start and 3 is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS.
        controller.pause().resume();
        idle();
        assertEquals(List.of(2, 3), flowsStarted);

        // After destroy, a completed download is expected to show no snackbar on the old activity.
        controller.pause().stop().destroy();
        store.downloadCompletes();
        assertNull(snackbarText(activity, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void downloadedUpdateOffersRestart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeAppUpdateManager store = updateOffered(activity);
        store.userAcceptsUpdate();
        store.downloadStarts();

        // A finished download is expected to show the restart snackbar; its action text is
        // action_restart.
        store.downloadCompletes();
        assertEquals(activity.getString(R.string.restart_to_update),
                snackbarText(activity, com.google.android.material.R.id.snackbar_text));
        assertEquals(activity.getString(R.string.action_restart),
                snackbarText(activity, com.google.android.material.R.id.snackbar_action));
        // Clicking Restart completes the update, which the store shows as its install splash
        // screen.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(store.isInstallSplashScreenVisible());
    }
}
