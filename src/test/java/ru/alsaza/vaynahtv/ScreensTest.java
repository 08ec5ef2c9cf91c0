/*
 * Tests for tvhome and tv_programm, the two classes that set up their own WebView, toolbar menu,
 * pull-to-refresh and back handling. The section screens extend tv_programm. Each test builds a
 * fresh activity through setup() and calls the WebViewClient, refresh listener or key listener
 * directly, then checks what Robolectric's shadows recorded: loaded addresses, reloads, goBack
 * calls, started intents and toasts. Tests that loop over SCREENS pass the class name as the
 * assertion message, so a failure names the screen. SITE, NEWS, web and navigationButton are
 * shared with DrawerTest.
 */
package ru.alsaza.vaynahtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The news screen and the section screens, which hold their own copy of its code. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * This is the common prefix of every page address. Each screen's path is appended to it.
     */
    static final String SITE = "https://tv-channel.example/api/Android/";
    static final String NEWS = SITE + "tvNews/index.php";
    /** The screens that hold their own WebView, menu, refresh and back code. */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(tvhome.class, tv_programm.class);

    /**
     * Every screen keeps its WebView under this same id.
     */
    static WebView web(Activity activity) {
        return activity.findViewById(R.id.webViewN);
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /** The toolbar's navigation button: Up on the section screens, the drawer toggle on tvhome. */
    static View navigationButton(Activity activity) {
        // The first ImageButton child is returned, and the AssertionError fails the test if the
        // toolbar has none.
        Toolbar toolbar = toolbar(activity);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void startShowsWhiteTitleLoadsNewsWithJavaScriptAndDismissesDialogWhenPageFinishes() {
        tvhome activity = Robolectric.buildActivity(tvhome.class).setup().get();
        Toolbar toolbar = toolbar(activity);
        assertEquals("ТВ Канал", toolbar.getTitle().toString());
        // Every TextView child of the toolbar is checked, so any one that is not opaque white
        // (ARGB 0xFFFFFFFF) fails the test.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                assertEquals(0xFFFFFFFF, ((TextView) toolbar.getChildAt(i)).getCurrentTextColor());
            }
        }
        WebView web = web(activity);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(NEWS, shadowOf(web).getLastLoadedUrl());
        // The latest dialog is the progress dialog shown while the news page loads.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Идет загрузка...", ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
        assertTrue(dialog.isShowing());
        // The callback is invoked directly, as the WebView would when the page completes, and that
        // should dismiss the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, NEWS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectivityWarnsOnlyWhenNeitherMobileNorWifiIsUp() {
        tvhome online = Robolectric.buildActivity(tvhome.class).setup().get();
        // The assertion shows that the test environment's default network counts as online.
        assertTrue(online.isOnline);
        assertNull(ShadowToast.getLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are set to DISCONNECTED while isAvailable stays true, so only the
        // connection state differs from the first build.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A new activity is built because the network is checked while the activity starts.
        tvhome offline = Robolectric.buildActivity(tvhome.class).setup().get();
        assertFalse(offline.isOnline);
        assertEquals("Включите интернет", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorShowsTheShippedAssetPage() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            WebView web = web(activity);
            // This is the older four-argument error callback, passed the address that failed.
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host",
                    shadowOf(web).getLastLoadedUrl());
            assertEquals(screen.getName(), "file:///android_asset/custom_url_error.htm", shadowOf(web).getLastLoadedUrl());
            // Opening the asset fails with an IOException if the error page is not shipped in
            // assets.
            activity.getAssets().open("custom_url_error.htm").close();
        }
    }

    @Test
    public void pullToRefreshStopsSpinnerAndReloadsAfterTwoSeconds() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
            // The spinner is set as a pull would leave it, so the test can see the handler turn it
            // off.
            swipe.setRefreshing(true);
            // What the layout calls once a pull has gone far enough.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // At 1999 ms the two-second delay has not run yet: the spinner is still on and nothing
            // has reloaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
            assertTrue(screen.getName(), swipe.isRefreshing());
            assertEquals(0, shadowOf(web(activity)).getReloadInvocations());
            // One more millisecond reaches 2000 ms, so the spinner stops and exactly one reload is
            // recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertFalse(swipe.isRefreshing());
            assertEquals(1, shadowOf(web(activity)).getReloadInvocations());

            // After a failed load, a refresh asks for the failed address again, not the error page.
            WebView web = web(activity);
            // This address is kept because the error callback below makes the error asset the last
            // load.
            String page = shadowOf(web).getLastLoadedUrl();
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", page);
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // The full 2000 ms is idled so the delayed refresh has run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(screen.getName(), page, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void backWalksTheWebViewHistoryFirst() {
        for (Class<? extends Activity> screen : SCREENS) {
            WebView web = web(Robolectric.buildActivity(screen).setup().get());
            // The same key-down event is reused for both history states below.
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            shadowOf(web).setCanGoBack(true);
            // A WebView under Robolectric hands no key to its listener: call the listener as the view would.
            View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
            // True means the press was consumed by walking the WebView back.
            assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
            // The release of the same press goes back no further.
            keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Exactly one goBack over the down and up events shows that only the down event acts.
            assertEquals(screen.getName(), 1, shadowOf(web).getGoBackInvocations());
            shadowOf(web).setCanGoBack(false);
            // With no history, the listener returns false, so the press is left to the activity.
            assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, shadowOf(web).getGoBackInvocations());
        }
    }

    @Test
    public void toolbarMenuSharesRatesAndMailsSupportOrToastsWithoutMailApp() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The options menu is taken from the toolbar, so the actions are found there.
            Menu menu = toolbar(activity).getMenu();
            menu.performIdentifierAction(R.id.action_share, 0);
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            // Only the beginning of the shared text is checked.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Приложение для просмотра ТВ Канал"));

            menu.performIdentifierAction(R.id.action_ocenit, 0);
            Intent rate = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            // The store address is built from the app's package name.
            assertEquals("market://details?id=ru.alsaza.vaynahtv", rate.getDataString());

            menu.performIdentifierAction(R.id.action_contact_us, 0);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:support@mail.example", mail.getDataString());
            assertEquals("App: Support TV Channel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Ваш текст обращения", mail.getStringExtra(Intent.EXTRA_TEXT));

            // With this check on, starting an intent that no installed activity resolves fails, so
            // the rate and mail actions take their toast paths.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            menu.performIdentifierAction(R.id.action_ocenit, 0);
            assertEquals("У Вас не установлен магазин приложений.", ShadowToast.getTextOfLatestToast());
            menu.performIdentifierAction(R.id.action_contact_us, 0);
            assertEquals("У Вас не настроено эл. почта.", ShadowToast.getTextOfLatestToast());
            // Neither failing action should leave a started intent behind.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The check is turned off again so the next screen in the loop records its intents
            // normally.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }
}
