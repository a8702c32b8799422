/*
 * Runs a fullscreen screen that shows a title and subtitle, keeps Play in-app updates going and
 * fetches Firebase Remote Config. onCreate registers the activity as the install-state listener,
 * then asks for update info, which AppUpdateInfoListener handles, and runs fetchAndActivate, whose
 * result goes to RemoteConfigListener. onResume restarts an update flow that is still in progress,
 * and onStateUpdate offers a restart once the download is done. The back button first walks the
 * visible page's web history and then needs a second press to exit. The overflow menu offers
 * rating and sharing, and a page change copies the current fragment's URL into the subtitle.
 */
package com.music.lite.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import android.view.MenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import app.Fonts;
import app.ui.main.AppItem;
import app.ui.main.AppUpdateInfoListener;
import app.ui.main.RemoteConfigListener;
import app.ui.main.RestartClickListener;
import app.ui.main.SectionsPagerAdapter;
import app.ui.main.WebPageFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.music.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, install-state listener and page-change listener, so
 * these callbacks share the fields below.
 */
public final class MainActivity extends AppCompatActivity implements View.OnClickListener, InstallStateUpdatedListener, ViewPager.OnPageChangeListener {

    public SectionsPagerAdapter sectionsPagerAdapter;
    public ProgressBar progressBar;
    /**
     * This is passed to startUpdateFlowForResult, but onActivityResult does not check it and only
     * calls super.
     */
    public final int requestCode = 10020;
    public AppUpdateManager appUpdateManager;
    public TextView titleView;
    public TextView subTitleView;
    /**
     * Counts back presses that the web view did not use. Presses that the web history uses leave
     * it unchanged, so two unused presses with history steps between them still exit.
     */
    public int backPressCount;
    /**
     * A raw map from view id to view. It is created on the first share and filled lazily, so
     * main_view is looked up only once.
     */
    public HashMap viewCache;

    public static final void showConnectionErrorAndFinish(MainActivity activity) {
        Toast.makeText(activity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public static final AppUpdateManager getAppUpdateManager(MainActivity activity) {
        return activity.appUpdateManager;
    }

    /**
     * Expects an object with an "apps" array of objects. If "apps" is missing, the list is empty.
     * A missing id or url becomes an empty string and a missing order becomes 0, so
     * {"apps":[{"id":"a"}]} gives one item ("a", "", 0). Each element must be an object, since
     * optJSONObject gives null otherwise.
     */
    public static final List<AppItem> parseApps(MainActivity activity, String json) {
        try {
            JSONObject object = new JSONObject(json);
            ArrayList list = new ArrayList<>();
            JSONArray apps = object.optJSONArray("apps");
            if (apps != null) {
                int length = apps.length();
                for (int index = 0; index < length; index++) {
                    JSONObject appJson = apps.optJSONObject(index);
                    String id = appJson.optString("id");
                    String url = appJson.optString("url");
                    int order = appJson.optInt("order");
                    list.add(new AppItem(id, url, order));
                }
            }
            return list;
        } catch (JSONException e) {
            // Malformed JSON leaves as the original JSONException, even though this method
            // declares no checked exception.
            throw MainActivity.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This listener registration is undone with unregisterListener(this) in onDestroy, so the manager does not
        // keep a destroyed activity.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        this.appUpdateManager = appUpdateManager;
        appUpdateManager.registerListener(this);
        Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
        AppUpdateInfoListener appUpdateInfoListener = new AppUpdateInfoListener(this);
        // This runs on the main thread and only when the query succeeds; a failed query is
        // dropped.
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, appUpdateInfoListener);

        // The window flags are set before setContentView, so the layout is laid out fullscreen
        // from its first pass.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // These lookups must come after setContentView, since before it findViewById finds
        // nothing.
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        progressBar.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.subTitle);
        titleView.setTypeface(Fonts.typeface);
        subTitleView.setTypeface(Fonts.typeface);

        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance(firebaseApp);
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // A fetch within 10 seconds of the last one is served from the cached values.
        settingsBuilder.setMinimumFetchIntervalInSeconds(10L);
        FirebaseRemoteConfigSettings settings = settingsBuilder.build();
        remoteConfig.setConfigSettingsAsync(settings);
        // RemoteConfigListener is attached to the task that fetchAndActivate returns, so it runs
        // only after the fetch and the activation have finished.
        Task<Boolean> activateTask = remoteConfig.fetchAndActivate();
        RemoteConfigListener remoteConfigListener = new RemoteConfigListener(this, remoteConfig);
        // An OnCompleteListener runs whether the fetch succeeds or fails, so RemoteConfigListener
        // sees both outcomes.
        activateTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, remoteConfigListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update state is checked again on each resume, so a flow left while the app was in
        // the background is shown again.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                AppUpdateInfo appUpdateInfo = (AppUpdateInfo) result;
                // 3: an update started earlier is still in progress
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    AppUpdateManager manager = MainActivity.getAppUpdateManager(MainActivity.this);
                    try {
                        // 0: flexible update flow
                        manager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, MainActivity.this.requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no install-state callback reaches the
        // activity while it is being torn down.
        appUpdateManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the overflow image opens the menu; clicks on any other view do nothing.
        if (view.getId() == R.id.img_overflow) {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    return MainActivity.this.onMenuItemClick(item);
                }
            });
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.activity_menu, popupMenu.getMenu());
            popupMenu.show();
        }
    }

    @Override
    public void onBackPressed() {
        // A null adapter or primary fragment means the press is not used by a web view.
        WebPageFragment fragment = sectionsPagerAdapter == null ? null : sectionsPagerAdapter.primaryFragment;
        WebView webView;
        boolean handled;
        // The fragment must be visible to the user and its web view must have history; webView is
        // assigned inside the condition so the goBack call can use it.
        if (fragment != null && fragment.getUserVisibleHint() && (webView = fragment.webView) != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = false;
        }
        if (!handled) {
            // With no history, the first press takes the count to 1 and shows the toast. The
            // second takes it to 2, which is over 1, so the count goes back to 0 and the app
            // exits.
            if (++backPressCount > 1) {
                backPressCount = 0;
                ExitHelper.exitApp();
            } else {
                Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // 11: the update has been downloaded
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // LENGTH_INDEFINITE keeps the prompt up until the action is tapped or the bar is
            // dismissed.
            Snackbar snackbar = Snackbar.make(
                findViewById(R.id.main_view),
                R.string.restart_to_update,
                Snackbar.LENGTH_INDEFINITE
            );
            // The listener gets the activity so the restart can act on it.
            RestartClickListener restartClickListener = new RestartClickListener(this);
            // Snackbar.setAction: a non-empty label shows the action button wired to
            // the restart listener, and an empty label hides it.
            snackbar.setAction(R.string.action_restart, restartClickListener);
            snackbar.show();
        }
    }

    private boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.rate) {
            // The package name picks this app's listing in the store app.
            String appPackageName = getPackageName();
            try {
                startActivity(
                    new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)
                    )
                );
            } catch (ActivityNotFoundException anfe) {
                // Without a store app to handle market: links, the web link opens instead.
                startActivity(
                    new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://store.example/app")
                    )
                );
            }
        } else if (itemId == R.id.share) {
            int mainViewId = R.id.main_view;
            if (viewCache == null) {
                viewCache = new HashMap<>();
            }
            View mainView = (View) viewCache.get(mainViewId);
            if (mainView == null) {
                mainView = findViewById(mainViewId);
                viewCache.put(mainViewId, mainView);
            }
            // The cast requires main_view to be a CoordinatorLayout, and the view gives the
            // context for the share.
            View itemView = (CoordinatorLayout) mainView;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            Context context = itemView.getContext();
            // The shared text is the share_content string, a line break, then the link.
            intent.putExtra(Intent.EXTRA_TEXT,
                    context.getResources().getString(R.string.share_content) + "\n" + "http://share.example/app");
            intent.setType("text/plain");
            // A null title leaves the chooser with its default heading.
            Intent chooser = Intent.createChooser(intent, null);
            try {
                itemView.getContext().startActivity(chooser);
            } catch (Exception e) {
                Snackbar.make(itemView, "Something is wrong. Please try again after sometime", Snackbar.LENGTH_SHORT).show();
            }
        }
        // Returns true for every item, so each click counts as handled, including ids with no
        // branch.
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // position is not used; the URL comes from whatever fragment the adapter holds as primary
        // at this moment.
        AppItem appItem = sectionsPagerAdapter.primaryFragment.appItem;
        String url = appItem.url;
        subTitleView.setText(url);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the given throwable
        // leaves unchanged. The call site infers T as RuntimeException, so the compiler asks for
        // no catch or throws clause. The return type only lets callers write throw before the
        // call.
        throw (T) thrown;
    }

}
