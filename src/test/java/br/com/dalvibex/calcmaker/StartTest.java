/*
 * These tests check the app's start under Robolectric. MyApplication from the manifest runs first,
 * then MainActivity shows its toolbar, keypad, a nine-item drawer and an AdView banner.
 * MyApplication keeps appOpenManager in a private static field, which is read and set by
 * reflection. The second test empties that field and reruns onCreate with the ads flag set, to
 * show that no manager is made for purchasers.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.prefs;
import static br.com.dalvibex.calcmaker.Launch.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The start: MyApplication from the manifest, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityShowsToolbarKeypadDrawerAndBanner() {
        MainActivity main = Launch.main();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(string(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("7", ((Button) main.findViewById(R.id.btn_7)).getText().toString());
        assertEquals(string(R.string.btn_mod), ((Button) main.findViewById(R.id.btn_mod)).getText().toString());
        assertEquals(9, ((NavigationView) main.findViewById(R.id.navView)).getMenu().size());
        // The banner is expected as the footer's first child.
        assertTrue(((RelativeLayout) main.findViewById(R.id.rl_banner_footer)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void appOpenManagerStartsOnlyWhileTheAdsAreNotRemoved() throws Exception {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The field is static, so it is read and written with null as the target.
        Field manager = MyApplication.class.getDeclaredField("appOpenManager");
        manager.setAccessible(true);
        // Robolectric already ran onCreate with no purchase flag, so the manager exists.
        assertNotNull(manager.get(null));

        // The field is emptied first, so a null afterwards shows onCreate made no manager rather
        // than leaving an old one.
        manager.set(null, null);
        prefs().edit().putBoolean(Settings.wasAdRemoved, true).apply();
        application.onCreate();
        assertNull(manager.get(null));
    }
}
