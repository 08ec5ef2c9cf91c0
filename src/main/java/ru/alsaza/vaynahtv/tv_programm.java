/*
 * Shows one web page in a WebView under a toolbar, with a progress dialog over the first load, a
 * bundled error page when a load fails, and swipe-to-refresh. onCreate installs the toolbar as the
 * action bar. initToolbar then wires the share, rate and contact actions, and initContent starts
 * loading pageUrl() and installs the WebView callbacks. The WebViewClient's error callback stores
 * the failing address in failedUrl, which onRefresh reads to retry while the error page is
 * showing. The Back key is taken first by the WebView's history, then by onBackPressed.
 */
package ru.alsaza.vaynahtv;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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

import com.mikepenz.materialdrawer.Drawer;

public class tv_programm extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "myLogs";
    private Drawer drawerResult;
    WebView webViewN;
    /**
     * Created and shown in initContent. The WebViewClient's onPageFinished dismisses it, so it
     * stays up until the first page finishes, the error page included.
     */
    ProgressDialog pd;
    private Toolbar toolbar;
    private SwipeRefreshLayout mSwipeLayout;
    /** The address whose load failed last: a refresh of the error page asks for it again. */
    private String failedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_programm);

        Toolbar toolbar1 = findViewById(R.id.toolbar);
        if (toolbar1 != null) {
            setSupportActionBar(toolbar1);
            // getSupportActionBar() returns the toolbar's action bar because setSupportActionBar
            // was just called. The Up arrow it enables is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initToolbar();
        initContent();
    }

    /**
     * The address that this screen shows; the other section screens override it.
     */
    String pageUrl() {
        return "https://tv-channel.example/api/Android/tvProgramm/index_tvp.php";
    }

    /**
     * Must run after setContentView, since the WebView and the swipe layout are looked up in the
     * inflated layout.
     */
    private void initContent() {

        pd = new ProgressDialog(this);
        pd.setMessage("Идет загрузка...");
        pd.show();

        webViewN = findViewById(R.id.webViewN);

        WebSettings webSettings = webViewN.getSettings();
        webSettings.setJavaScriptEnabled(true);
       webViewN.loadUrl(pageUrl());

        webViewN.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stored before the error page is loaded, because from then on the WebView's
                // current URL is the asset page and the failing address would be lost. onRefresh
                // reads it back.
                failedUrl = failingUrl;
                // Replaces the failed page with a bundled asset page. onPageFinished still fires
                // for it, so the progress dialog closes even when the network fails.
                webViewN.loadUrl("file:///android_asset/custom_url_error.htm");
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Загрузка страницы завершена!");
                pd.dismiss();
            }

        });

        webViewN.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first walks the WebView's own history, one page a press. Once that history is
                // empty, returning false leaves the key to the activity.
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




    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // ACTION_SEND with type text/plain lets the user pick any app that accepts
                    // shared text.
                    case R.id.action_share:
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
                        // The market: scheme names this app by its own package name. When no
                        // installed app handles it, startActivity throws ActivityNotFoundException
                        // and the catch shows a short toast instead.
                        i.setData(Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(tv_programm.this, "У Вас не установлен магазин приложений.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case R.id.action_contact_us:

                        // Диалоговое окно на отправку
                        String feedback_subject = "App: Support TV Channel";
                        String feedback_text = "Ваш текст обращения";
                        // ACTION_SENDTO with a mailto: URI matches only apps that handle that
                        // scheme. The chooser lists them, and the catch shows a toast when there
                        // is none.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedback_subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback_text);
                        try {
                            startActivity(Intent.createChooser(emailIntent,
                                    "Отправить электронную почту, используя..."));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(tv_programm.this, "У Вас не настроено эл. почта.",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Every click, handled or not, is reported as not consumed.
                return false;
            }
        });

        // Adds the menu's items to the toolbar itself. onCreateOptionsMenu inflates the same
        // resource into the options menu.
        toolbar.inflateMenu(R.menu.menu_tv_home);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv_home, menu);
        return true;
    }

    /**
     * Returns true for every item, so each selection counts as handled. Only the Up/Home id acts,
     * by finishing the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * When drawerResult is null or its drawer is closed, Back falls through to the default
     * behaviour, which finishes the activity.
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

        // The spinner keeps turning for 2000 ms and is then stopped before the reload starts (the
        // error page loads the failed address again), so it does not track the reload itself. The
        // Handler is created on the main thread, so the runnable may touch views.
        new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 mSwipeLayout.setRefreshing(false);
                 // On the error page, reload() would only reload the asset, so the stored address
                 // is requested instead. For example, if a page failed, getUrl() returns the asset
                 // URL and the failed address is loaded again. On any other page the current page
                 // is reloaded.
                 if ("file:///android_asset/custom_url_error.htm".equals(webViewN.getUrl())) {
                     webViewN.loadUrl(failedUrl);
                 } else {
                     webViewN.reload();
                 }
                        // refresh complete
                    }
                }, 2000);

    }
}
