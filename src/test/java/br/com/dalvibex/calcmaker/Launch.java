/*
 * Shares the launch and driving helpers used by every test class, so that all tests start the app
 * the same way AppStart does. Most helpers idle the main looper after acting, because dialogs,
 * toasts and ad callbacks are posted rather than run at once. Database helpers open a new SQLConn
 * on the application and close it before returning, so tests read what the activity committed.
 */
package br.com.dalvibex.calcmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What the tests share: the app launched as AppStart launches it, and ways to drive it. */
final class Launch {

    /** Launches MainActivity as AppStart does, with a view for the tests. */
    static ActivityController<MainActivity> controller() {
        AppStart.createProviders();
        // setup() runs the whole create, start, resume and visible sequence, so views are laid out
        // when the controller is returned.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity main() {
        // Every call builds a new activity and counts as another app start, which the rate-prompt
        // test relies on.
        return controller().get();
    }

    /** Picks a drawer item as a user does. */
    static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
    }

    static SharedPreferences prefs() {
        // These are the application's default preferences; tests write them before a launch to
        // steer what the activity does at start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the billing code's background threads have handed back. */
    static void settle() {
        // Fifty rounds of idling with 10 ms sleeps give at least half a second for background
        // threads to post their results back to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Being interrupted while waiting is turned into a test failure instead of being
                // ignored.
                throw new AssertionError(e);
            }
        }
    }

    static void press(MainActivity main, int... keys) {
        for (int key : keys) {
            // Keys are clicked in the given order, each one acting on the text the previous click
            // left.
            main.findViewById(key).performClick();
        }
    }

    static String text(MainActivity main) {
        return ((EditText) main.findViewById(R.id.et_calc)).getText().toString();
    }

    static int historyRows() {
        SQLConn conn = new SQLConn(RuntimeEnvironment.getApplication()).open();
        int rows = conn.getAllHistoric().size();
        conn.close();
        return rows;
    }

    static List<Calculo> saved() {
        SQLConn conn = new SQLConn(RuntimeEnvironment.getApplication()).open();
        List<Calculo> saved = conn.getAllCalculo();
        conn.close();
        return saved;
    }

    static String toast() {
        // Returns the latest toast only, so a test checks right after the action whose toast it
        // expects.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, once its show listeners have run. */
    static AlertDialog dialog() {
        // Idling first lets a dialog posted by the last action appear and its show listeners run,
        // so its views and buttons are ready.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers often post their effects; idling afterwards makes those effects visible
        // to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Launch() {
    }
}
