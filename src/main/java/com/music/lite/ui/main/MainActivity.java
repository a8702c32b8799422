package com.music.lite.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import b.b.o.f_2;
import b.b.p.p0;

import c.c.a.b.j.e0;
import c.c.a.b.j.j;
import c.c.a.d.a.a.e_2;
import c.c.a.d.a.a.l;
import c.c.a.d.a.a.m;
import c.c.a.d.a.d.c_2;
import c.c.a.d.a.h.d_2;
import c.c.a.d.a.h.o;
import c.c.b.r.k;
import c.c.b.r.n;
import app.Fonts;
import app.Ids;
import app.ui.main.AppItem;
import app.ui.main.AppUpdateInfoListener;
import app.ui.main.RemoteConfigListener;
import app.ui.main.RestartClickListener;
import app.ui.main.SectionsPagerAdapter;
import app.ui.main.WebPageFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.FirebaseApp;
import com.music.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends AppCompatActivity implements View.OnClickListener, c_2, b.w.a.b_2.j {

    public SectionsPagerAdapter sectionsPagerAdapter;
    public ProgressBar progressBar;
    public final int requestCode = 10020;
    public c.c.a.d.a.a.b_2 appUpdateManager;
    public TextView titleView;
    public TextView subTitleView;
    public int backPressCount;
    public HashMap viewCache;

    /**
     * Tells the user the connection failed, then closes this activity.
     */
    public static final void showConnectionErrorAndFinish(MainActivity activity) {
        Toast.makeText(activity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public static final c.c.a.d.a.a.b_2 getAppUpdateManager(MainActivity activity) {
        return activity.appUpdateManager;
    }

    /**
     * Returns one AppItem per entry of the "apps" array, in array order. A missing "apps" array
     * gives an empty list. Missing fields become "" or 0, and "order" is stored but not used for
     * sorting here.
     */
    public static final List parseApps(MainActivity activity, String json) {
        try {
            JSONObject object = new JSONObject(json);
            ArrayList list = new ArrayList<>();
            JSONArray apps = object.optJSONArray("apps");
            if (apps != null) {
                int length = apps.length();
                for (int index = 0; index < length; index++) {
                    JSONObject appItem = apps.optJSONObject(index);
                    String id = appItem.optString("id");
                    String url = appItem.optString("url");
                    int order = appItem.optInt("order");
                    list.add(new AppItem(id, url, order));
                }
            }
            return list;
        } catch (JSONException e) {
            // JSONException is checked. Writing "throw" in front of sneakyThrow only tells the
            // compiler this path ends, because the call itself never returns.
            throw MainActivity.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This listener registration is undone with b(this) in onDestroy, so the manager does not
        // keep a destroyed activity.
        e_2 appUpdateManager = new e_2(new l(this), this);
        this.appUpdateManager = appUpdateManager;
        appUpdateManager.a(this);
        o<c.c.a.d.a.a.a> appUpdateInfoTask = ((e_2) this.appUpdateManager).a();
        AppUpdateInfoListener appUpdateInfoListener = new AppUpdateInfoListener<>(this);
        appUpdateInfoTask.a(d_2.a, appUpdateInfoListener);

        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it must be cleared for
        // fullscreen to take effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        progressBar.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.subTitle);
        titleView.setTypeface(Fonts.typeface);
        subTitleView.setTypeface(Fonts.typeface);

        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        firebaseApp.a();
        c.c.b.r.f_2 remoteConfig = firebaseApp.d.a(n.class).a("firebase");
        k.b_2 settingsBuilder = new k.b_2();
        settingsBuilder.c_4 = 10L;
        k settings = new k(settingsBuilder, null);
        c.c.a.b.c.q.d_2.a(remoteConfig.b, new c.c.b.r.e_2(remoteConfig, settings));
        c.c.b.r.p.k fetchHandler = remoteConfig.f;
        // If "is_developer_mode_enabled" is true, the fetch interval is 0. Otherwise it is the
        // stored minimum, or c.c.b.r.p.k.j when none is stored.
        long minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", c.c.b.r.p.k.j);
        long fetchInterval = fetchHandler.h.a.getBoolean("is_developer_mode_enabled", false) ? 0L : minimumFetchInterval;
        c.c.a.b.j.h_2 fetchTask = fetchHandler.f.b().b(fetchHandler.c_4,
                task -> c.c.b.r.p.k.a(fetchHandler, fetchInterval, task));
        // RemoteConfigListener is attached to the last task in the chain, so it runs only after
        // the earlier steps have finished.
        c.c.a.b.j.h_2 activateTask = ((e0) fetchTask).a(j.a, c.c.b.r.d_2.a).a(remoteConfig.b, new c.c.b.r.b_2(remoteConfig));
        RemoteConfigListener remoteConfigListener = new RemoteConfigListener<>(this, remoteConfig);
        ((e0) activateTask).a(j.a, remoteConfigListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int updateRequestCode = this.requestCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, so an update that was interrupted while the app was in
        // the background is picked up again.
        o<c.c.a.d.a.a.a> appUpdateInfoTask = ((e_2) appUpdateManager).a();

        appUpdateInfoTask.a(d_2.a, new c.c.a.d.a.h.b_2() {
            @Override
            public void a(Object result) {
                c.c.a.d.a.a.a appUpdateInfo = (c.c.a.d.a.a.a) result;
                // 3: an update started earlier is still in progress
                if (((m) appUpdateInfo).c == 3) {
                    e_2 manager = (e_2) MainActivity.getAppUpdateManager(MainActivity.this);
                    try {
                        // 0: flexible update flow
                        manager.a(appUpdateInfo, 0, MainActivity.this, MainActivity.this.requestCode);
                    } catch (Exception e) {
                        // If the flow cannot be resumed, the error is only logged and the activity
                        // keeps running.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        ((e_2) appUpdateManager).b(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_overflow) {
            p0 popupMenu = new p0(this, view);
            popupMenu.d = new p0.b_2() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    return MainActivity.this.onMenuItemClick(item);
                }
            };
            f_2 inflater = new f_2(popupMenu.a_4);
            inflater.inflate(R.menu.activity_menu, popupMenu.b_4);
            if (!popupMenu.c.d()) {
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the visible page's WebView history. A press counts toward exiting only
        // when there is nothing to go back to.
        WebPageFragment fragment = sectionsPagerAdapter.primaryFragment;
        WebView webView;
        boolean handled;
        if (fragment.J && (webView = fragment.webView) != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = false;
        }
        if (!handled) {
            // The second unhandled press exits the app and resets the count. The first one only
            // shows a hint.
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
    public void a(Object state) {
        c.c.a.d.a.d.b_2 installState = (c.c.a.d.a.d.b_2) state;
        // 11: the update has been downloaded
        if (((c.c.a.d.a.d.d_2) installState).a == 11) {
            // LENGTH_INDEFINITE keeps the prompt on screen until the user acts, because the
            // downloaded update is applied only on restart.
            Snackbar snackbar = Snackbar.make(
                findViewById(R.id.main_view),
                R.string.restart_to_update,
                Snackbar.LENGTH_INDEFINITE
            );
            RestartClickListener restartClickListener = new RestartClickListener(this);
            // This follows Snackbar.setAction. A non-empty label shows the action button wired to
            // the restart listener, and an empty label hides it.
            CharSequence text = snackbar.b_4.getText(R.string.action_restart);
            TextView actionView = ((SnackbarContentLayout) snackbar.c_4.getChildAt(0)).getActionView();
            if (!TextUtils.isEmpty(text)) {
                snackbar.t = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(text);
                actionView.setOnClickListener(new c.c.a.c.g0.o(snackbar, restartClickListener));
            } else {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbar.t = false;
            }
            snackbar.show();
        }
    }

    /**
     * Always returns true, so every item counts as handled, even ids that match no branch.
     */
    private boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.rate) {
            String appPackageName = getPackageName();
            try {
                startActivity(
                    new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)
                    )
                );
            } catch (ActivityNotFoundException anfe) {
                startActivity(
                    new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://store.example/app")
                    )
                );
            }
        } else if (itemId == R.id.share) {
            int mainViewId = Ids.main_view;
            // The cache is created on first use and maps a view id to its view, so findViewById
            // runs once per id.
            if (viewCache == null) {
                viewCache = new HashMap<>();
            }
            View mainView = (View) viewCache.get(mainViewId);
            if (mainView == null) {
                mainView = findViewById(mainViewId);
                viewCache.put(mainViewId, mainView);
            }
            // This cast requires main_view to be a CoordinatorLayout.
            View itemView = (CoordinatorLayout) mainView;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            Context context = itemView.getContext();
            intent.putExtra(Intent.EXTRA_TEXT,
                    context.getResources().getString(R.string.share_content) + "\n" + "http://share.example/app");
            intent.setType("text/plain");
            // The chooser lets the user pick a target every time. A null title gives the system
            // default heading.
            Intent chooser = Intent.createChooser(intent, null);
            try {
                itemView.getContext().startActivity(chooser);
            } catch (Exception e) {
                // Any failure to launch the chooser is shown in a snackbar instead of propagating.
                Snackbar.make(itemView, "Something is wrong. Please try again after sometime", Snackbar.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    public void b(int position) {
        // The subtitle shows the url of the adapter's primary fragment. The position argument is
        // not used.
        AppItem appItem = sectionsPagerAdapter.primaryFragment.appItem;
        String title = appItem.url;
        subTitleView.setText(title);
    }

    /**
     * Scroll-state changes are ignored. Only a page selection updates the UI.
     */
    @Override
    public void a(int state) {

    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
