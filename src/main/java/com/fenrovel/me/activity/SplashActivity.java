package com.fenrovel.me.activity;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovel.me.R;
import com.fenrovel.me.util.Utils;

/**
 * Shows the splash fragment and waits up to splashduration milliseconds on a background thread,
 * then finishes and starts LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    protected static final String EXTRA_KEY_VERSION = "version";
    protected static final String EXTRA_KEY_THEME = "theme";
    protected static final int NAV_ITEM_INVALID = -1;
    protected static final int NAV_ITEM_TOOLBAR = 0;
    protected static final int NAV_ITEM_TOOLBAR_DARK = 1;
    protected static final int NAV_ITEM_MENU_ITEM = 2;
    protected static final int NAV_ITEM_MENU_ITEM_DARK = 3;
    protected static final int NAV_ITEM_TOGGLE = 4;
    protected static final int NAV_ITEM_HISTORY_TOGGLE = 5;
    protected static final int NAV_ITEM_FILTERS = 6;
    private static final String EXTRA_KEY_TEXT = "text";
    private static final String EXTRA_KEY_VERSION_MARGINS = "version_margins";



    /** Whether the splash screen is still counting down */
    protected boolean active = true;

    /** The running countdown; cleared when the screen pauses, so a stopped countdown opens nothing */
    private volatile Thread splashThread;


    /** The splash screen duration */
    protected int splashduration = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash_screen);

        // Added only on a fresh start. After recreation the fragment manager restores the
        // fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            // Add the PlaceholderFragment created below to the layout container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SplashActivity.PlaceholderFragment())
                    .commit();
        }
    }

    /** Each time the splash is shown (again, or after recreation) one countdown runs. */
    @Override
    protected void onResume() {
        super.onResume();
        startSplashThread();
    }

    /** Leaving or recreating the screen stops its countdown without opening the login screen. */
    @Override
    protected void onPause() {
        super.onPause();
        Thread countdown = splashThread;
        splashThread = null;
        if (countdown != null) {
            countdown.interrupt();
        }
    }

    /** function to create splash screen thread */
    private void startSplashThread() {
        // thread for displaying the SplashScreen
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    int waited = 0;
                    // Polls every 100 ms, so 3000 ms means 30 sleeps. Setting active to false ends
                    // the wait at the next check.
                    while (active && (waited < splashduration)) {
                        sleep(100);
                        if (active) {
                            waited += 100;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                } finally {

                    // LoginActivity is started only by the countdown still running, not by one that
                    // onPause stopped. finish() comes first so the splash leaves the back stack.
                    if (splashThread == this) {
                        finish();
                        automaticLogin();
                    }
                    interrupt();
                }
            }
        };


        splashThread.start();

    }



    private void automaticLogin() {
        Utils.startActivity(SplashActivity.this, LoginActivity.class);

    }



    /** A placeholder fragment showing the splash layout */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() { }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_splash, container, false);



            return rootView;
        }
    }


}
