/*
 * Starts the app the way the host does and prints the first screen, as a smoke run rather than an
 * assertion-based test. createProviders is shared with Launch and AdsTest, so every launched
 * activity sees the same initialised libraries. printKeys walks the view tree depth-first,
 * printing each button's label.
 */
package br.com.dalvibex.calcmaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part of starting the app. Robolectric creates MyApplication from
 * the manifest; this creates the manifest's providers, as Android does at process start, then
 * launches the LAUNCHER activity and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The manifest's providers, created as Android does at process start. */
    static void createProviders() {
        // The authority strings give each provider the authority it would have on a device; the
        // androidx startup provider runs the app's startup initializers and the Firebase one
        // initialises Firebase.
        Robolectric.setupContentProvider(InitializationProvider.class, "br.com.dalvibex.calcmaker.androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "br.com.dalvibex.calcmaker.firebaseinitprovider");
    }

    @Test
    public void start() {
        createProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Field: [" + ((EditText) main.findViewById(R.id.et_calc)).getText() + "]");
        printKeys(main.findViewById(R.id.activity_main));
    }

    /**
     * Recursion reaches buttons nested at any depth; views that are neither buttons nor groups
     * print nothing.
     */
    private static void printKeys(View view) {
        if (view instanceof Button) {
            System.out.print("[" + ((Button) view).getText() + "] ");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printKeys(group.getChildAt(i));
            }
            // A group whose first child is a button is treated as a keypad row, so its buttons end
            // up together on one printed line.
            if (group.getChildAt(0) instanceof Button) {
                System.out.println();
            }
        }
    }
}
