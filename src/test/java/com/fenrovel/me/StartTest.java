/*
 * Each test follows SplashActivity to LoginActivity. The second also checks that a recreated
 * splash starts the login only once and that a stopped one starts nothing until resumed.
 * collectTexts walks the view tree depth first to gather the texts that are printed and checked
 * for "Log in".
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovel.me.activity.LoginActivity;
import com.fenrovel.me.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher activity shows the splash, then the login screen, whose
 * texts are printed and whose picture is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsSplashThenLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry must be SplashActivity itself, not the login screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        LoginActivity login = follow(splash, LoginActivity.class);
        // The splash must finish after handing over to the login screen.
        assertTrue(splash.isFinishing());

        View screen = login.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Screen reached: " + login.getClass().getSimpleName() + "\nVisible texts:" + texts);
        assertTrue(texts.toString(), texts.toString().contains("Log in"));

        // The bitmap takes the decor view's laid-out size; under the NATIVE graphics mode
        // Robolectric draws real pixels into it, which the PNG then holds.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    @Test
    public void splashOpensLoginOnceWhenRecreatedAndOnlyWhileShown() throws Exception {
        ActivityController<SplashActivity> turned = Robolectric.buildActivity(SplashActivity.class).setup();
        turned.recreate();
        follow(turned.get(), LoginActivity.class);
        // After the one start that was followed, a further second must leave no other start
        // queued.
        Thread.sleep(1000);
        assertNull(shadowOf(turned.get()).getNextStartedActivity());

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop();
        // While paused and stopped, four seconds pass without any start; only after start and
        // resume does the login open.
        Thread.sleep(4000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        left.start().resume();
        follow(left.get(), LoginActivity.class);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field reports its hint instead, so input fields show up by their prompt.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) texts.append("\n  ").append(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
