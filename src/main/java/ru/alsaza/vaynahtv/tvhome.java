/*
 * Opens the news screen: a WebView showing the news page, wrapped in a toolbar, a navigation
 * drawer and swipe-to-refresh. onCreate calls initContent first, which shows a progress dialog and
 * starts the load. It then calls initToolbar, then initializeNavigationDrawer, which needs the
 * toolbar field that initToolbar sets, and finally checkConnectivity, which only warns and does
 * not stop the load already begun. The drawer's first item reruns initContent to reload the news,
 * the next four start other screens, and the last finishes and ends the process. failedUrl links
 * the WebViewClient's error callback to onRefresh's retry from the error page.
 */
package ru.alsaza.vaynahtv;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class tvhome extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "myLogs";
    private Drawer drawerResult;
    WebView webViewN;
    ProgressDialog pd;
    private Toolbar toolbar;
    private SwipeRefreshLayout mSwipeLayout;
    /** The address whose load failed last: a refresh of the error page asks for it again. */
    private String failedUrl;
    /**
     * Boxed and null until checkConnectivity runs in onCreate. Afterwards it is true when a mobile
     * or Wi-Fi network is connected or connecting. Only the connectivity log reads it.
     */
    Boolean isOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvhome);

        Toolbar toolbar1 = findViewById(R.id.toolbar);
        if (toolbar1 != null) {
            setSupportActionBar(toolbar1);
            // Called right after setSupportActionBar, so getSupportActionBar() returns the
            // toolbar's action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initContent();

        initToolbar();
        initializeNavigationDrawer();
        checkConnectivity();

    }


    /**
     * Runs at start-up and again from drawer item 1. Each run creates and shows a new progress
     * dialog, finds the same WebView and loads the news address from scratch. It also installs
     * fresh client and key listeners that replace the previous ones.
     */
    private void initContent() {

        pd = new ProgressDialog(this);
        pd.setMessage("Идет загрузка...");
        pd.show();

        webViewN = findViewById(R.id.webViewN);
        WebSettings webSettings = webViewN.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webViewN.loadUrl("https://tv-channel.example/api/Android/tvNews/index.php");

        webViewN.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Kept before the error page loads, because the WebView's URL then becomes the
                // asset path. onRefresh uses it to request the failed address again.
                failedUrl = failingUrl;
                // A load failure swaps in a bundled asset page. Its own onPageFinished call still
                // dismisses the progress dialog.
                webViewN.loadUrl("file:///android_asset/custom_url_error.htm");
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Загрузка страницы завершена!");
                // Fires for every finished page, not only the first, and closes whichever dialog
                // pd currently holds.
                pd.dismiss();
            }

        });

        webViewN.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes through WebView history first, one page a press. Returning false once it
                // is empty leaves the key to the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webViewN.canGoBack()) {
                    webViewN.goBack();
                    return true;
                }
                return false;
            }
        });
        mSwipeLayout = findViewById(R.id.swipe);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout = findViewById(R.id.swipe);
        mSwipeLayout.setOnRefreshListener(this);

    }


    /**
     * Must run before initializeNavigationDrawer, whose builder reads the toolbar field assigned
     * here.
     */
    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_share:
                        // ACTION_SEND with type text/plain lets any app that accepts shared plain
                        // text receive the message.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "Приложение для просмотра ТВ Канал, можно бесплатно скачать с Google Play. Подробно на сайте http://tv-channel.example или https://play.google.com/store/apps/developer?id=ExampleDeveloper");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        Log.i(TAG, "Нажата кнопка Share ");
                        break;
                    case R.id.action_ocenit:
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The market: URI names this app by its package. When no app can open it,
                        // ActivityNotFoundException is caught and a short toast is shown.
                        i.setData(Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(tvhome.this, "У Вас не установлен магазин приложений.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case R.id.action_contact_us:

                        // Диалоговое окно на отправку
                        String feedback_subject = "App: Support TV Channel";
                        String feedback_text = "Ваш текст обращения";
                        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                        // email. The catch covers a device with none.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedback_subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback_text);
                        try {
                            startActivity(Intent.createChooser(emailIntent,
                                    "Отправить электронную почту, используя..."));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(tvhome.this, "У Вас не настроено эл. почта.",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Every click, handled or not, is reported as not consumed.
                return false;
            }
        });

        toolbar.inflateMenu(R.menu.menu_tv_home);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv_home, menu);
        return true;
    }


    /**
     * Builds the drawer against the toolbar and the account header, so toolbar must already be
     * set. The six items carry identifiers 1 to 6, and the click listener switches on these rather
     * than on position, so reordering items does not change what each one does.
     */
    private void initializeNavigationDrawer() {


        AccountHeader headerResult = createAccountHeader();

        drawerResult = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .withActionBarDrawerToggleAnimated(true)
                .withSliderBackgroundColorRes(R.color.colorPrimary)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_home).withIcon(R.drawable.ic_news).withTextColorRes(R.color.material_drawer_header_selection_text).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_online).withIcon(R.drawable.ic_onair).withTextColorRes(R.color.material_drawer_header_selection_text).withIdentifier(2),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_videonews).withIcon(R.drawable.ic_videonews).withTextColorRes(R.color.material_drawer_header_selection_text).withIdentifier(3),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_tvprogram).withIcon(R.drawable.ic_tvprogram).withTextColorRes(R.color.material_drawer_header_selection_text).withIdentifier(4),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_about).withIcon(R.drawable.ic_about).withTextColorRes(R.color.material_drawer_header_selection_text).withIdentifier(5),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_exit).withIcon(R.drawable.ic_exit).withTextColorRes(R.color.material_drawer_header_selection_text).withIdentifier(6)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // getIdentifier() returns a long that is narrowed to int for the switch.
                        // The identifiers 1 to 6 set above fit, and any other value matches no
                        // case.
                        switch ((int) drawerItem.getIdentifier()) {

                            case 1:
                                Log.d(TAG, "1 Новости");
                                drawerResult.closeDrawer();

                                // Reloads the news page in this activity rather than starting a
                                // new one, by rerunning the whole content setup.
                                initContent();
                                break;

                            case 2:
                                Log.d(TAG, "2 Прямой эфир");
                                drawerResult.closeDrawer();
                                Intent i = new Intent(tvhome.this, tv_online.class);
                                startActivity(i);
                                break;

                            case 3:
                                Log.d(TAG, "3 Видео новости");
                                drawerResult.closeDrawer();
                                Intent a = new Intent(tvhome.this, tv_newsvideo.class);
                                startActivity(a);

                                break;
                            case 4:
                                Log.d(TAG, "4 Телепрограмма");
                                drawerResult.closeDrawer();
                                Intent b = new Intent(tvhome.this, tv_programm.class);
                                startActivity(b);

                                break;
                            case 5:
                                Log.d(TAG, "5 О нас");
                                drawerResult.closeDrawer();
                                Intent o = new Intent(tvhome.this, tv_about.class);
                                startActivity(o);

                                break;
                            case 6:
                                Log.d(TAG, "6 Выход");
                                drawerResult.closeDrawer();
                                // finish() closes this screen, and System.exit(0) then ends the
                                // whole process, taking the app's other activities with it.
                                tvhome.this.finish();
                                System.exit(0);

                                break;
                        }

                        // Each case closes the drawer itself before acting.
                        return true;
                    }

                })
                .build();

        // Added after build(), so the divider goes after the exit item at the end of the list.
        drawerResult.addItem(new DividerDrawerItem());

        // The sticky footer stays pinned below the scrolling list. It is given no identifier
        // through withIdentifier.
        drawerResult.addStickyFooterItem(new PrimaryDrawerItem().withName("www.tv-channel.example").withIcon(R.drawable.logom_round).withTextColorRes(R.color.colorRed));

    }


    /**
     * One profile with a name, an email line and a logo icon, shown over the header background.
     */
    private AccountHeader createAccountHeader() {
        ProfileDrawerItem info = new ProfileDrawerItem().withName("ГТРК Канал").withEmail("E-mail: info@tv-channel.example").withIcon(getResources().getDrawable(R.drawable.logom_round));

        return new AccountHeaderBuilder().withActivity(this).withHeaderBackground(R.drawable.header).addProfiles(info).build();

    }


    /**
     * Back first closes an open drawer; otherwise the default behaviour finishes the activity. The
     * WebView's key listener has already taken Back while the WebView had history.
     */
    @Override
    public void onBackPressed() {
        if (drawerResult != null && drawerResult.isDrawerOpen()) {
            drawerResult.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onRefresh() {

        Log.d("my_tag", "refresh");

        // After 2000 ms the spinner is stopped and the page reloaded (the error page loads the failed
        // address again), regardless of how long the reload takes. The Handler belongs to the main
        // thread, so the runnable may touch views.
        new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 mSwipeLayout.setRefreshing(false);
                 // On the error page, reload() would only reload the asset, so the stored failed
                 // address is requested instead. For example, if the news address failed, getUrl()
                 // returns the asset URL and the news address is loaded again. On any other page
                 // the current page is reloaded.
                 if ("file:///android_asset/custom_url_error.htm".equals(webViewN.getUrl())) {
                     webViewN.loadUrl(failedUrl);
                 } else {
                     webViewN.reload();
                 }
                        // refresh complete
                    }
                }, 2000);

        }





    /**
     * Queries ConnectivityManager for its mobile and Wi-Fi network entries. Only when neither is
     * connected or connecting is isOnline set to false and a long toast shown. The check runs
     * after the news load has started, so it warns without preventing the load.
     */
    private void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(!mobileNetwork.isConnectedOrConnecting() && !wifiNetwork.isConnectedOrConnecting()) {
            isOnline = false;
            Toast.makeText(getApplicationContext(), "Включите интернет", Toast.LENGTH_LONG).show();
        } else {
            isOnline = true;
        }
        Log.d(TAG, "Интернет " + isOnline);
    }
}
