/*
 * Tests for the drawer on the news screen, tvhome, built fresh before each test and driven the way
 * a user would drive it. openDrawer and clickDrawerItem press the toolbar toggle or a drawer row,
 * give the main looper one second so the slide can run, and then assert whether the drawer is
 * open. The tests check that back closes the drawer first, what the header and rows show, that row
 * 1 reloads the news in place, and that rows 2 to 5 each start a section screen. They reuse the
 * helpers and addresses from ScreensTest.
 */
package ru.alsaza.vaynahtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alsaza.vaynahtv.ScreensTest.NEWS;
import static ru.alsaza.vaynahtv.ScreensTest.SITE;
import static ru.alsaza.vaynahtv.ScreensTest.navigationButton;
import static ru.alsaza.vaynahtv.ScreensTest.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.mikepenz.materialdrawer.R.id;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** The news screen's drawer. It slides in frames that are drawn, so these tests draw them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    private tvhome home;

    @Before
    public void startNews() {
        // This is a static switch, so it is turned on before the build below, which already lays
        // out and draws the activity.
        ShadowView.setUseRealDrawTraversals(true);
        home = Robolectric.buildActivity(tvhome.class).setup().get();
    }

    private boolean drawerOpen() {
        // The drawer layout's id comes from the drawer library's R, not the app's. START is the
        // side that the toggle opens.
        return ((DrawerLayout) home.findViewById(id.material_drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /** Opens the drawer with the toolbar's toggle, as a user does. */
    private void openDrawer() {
        navigationButton(home).performClick();
        // Advancing one second of main-looper time lets the slide finish. The assertion then fails
        // if the drawer is still closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawerOpen());
    }

    private void clickDrawerItem(int position) {
        // Rows exist as views only while the drawer is laid out, so it is opened first. Otherwise
        // findViewHolderForAdapterPosition returns null.
        openDrawer();
        RecyclerView items = home.findViewById(id.material_drawer_recycler_view);
        // Positions count adapter rows, and per the count asserted below those include the header.
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a click, the drawer is expected to close by itself.
        assertFalse(drawerOpen());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeavingTheNews() {
        openDrawer();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drawerOpen());
        assertFalse(home.isFinishing());
        // finish() marks the activity at once, so the second press needs no idle before the check.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerHasItsHeaderAndItemOneReloadsTheNewsInPlace() {
        assertEquals("ГТРК Канал", ((TextView) home.findViewById(id.material_drawer_account_header_name)).getText().toString());
        RecyclerView items = home.findViewById(id.material_drawer_recycler_view);
        // Eight rows: one header, six items and one divider.
        assertEquals("header, six items and the divider", 8, items.getAdapter().getItemCount());

        // Loading another address first means the news address can only come back as the last load
        // through the click below.
        web(home).loadUrl("https://tv-channel.example/elsewhere");
        clickDrawerItem(1);
        assertEquals(NEWS, shadowOf(web(home)).getLastLoadedUrl());
        // No started activity shows that row 1 stays in this activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemsTwoToFiveOpenScreensThatLoadTheirAddressesAndFinishOnUp() {
        // Each entry holds the adapter position, the screen class it should start and its path
        // below SITE.
        Object[][] items = {
                {2, tv_online.class, "tvOnline/index.php"},
                {3, tv_newsvideo.class, "tvNewsVideo/index.php"},
                {4, tv_programm.class, "tvProgramm/index_tvp.php"},
                {5, tv_about.class, "tvAbout/index.php"},
        };
        for (Object[] item : items) {
            // The same home is reused, so each click reopens the drawer first.
            clickDrawerItem((Integer) item[0]);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());

            // The started screen is built from the very intent that the drawer sent. The cast from
            // Object is why the unchecked warning is suppressed.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) item[1], started).setup().get();
            assertEquals(SITE + item[2], shadowOf(web(screen)).getLastLoadedUrl());
            // Up on a section screen is expected to finish it.
            navigationButton(screen).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
