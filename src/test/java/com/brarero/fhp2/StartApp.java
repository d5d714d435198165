/*
 * Starts the Tester and brings MainActivity up under Robolectric. Once the status text shows the
 * connected label, it walks the visible view tree under the content frame and prints each
 * TextView's class and text below a title line. Tester.start comes before setup, and Tester.stop
 * comes only after the screen is destroyed.
 */
package com.brarero.fhp2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarero.fhp2.testing.Tester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: runs the app under Robolectric with the tester stand-in bonded, opens the
 * launcher screen and prints what it shows. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Tester.start();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        TextView status = launcher.get().findViewById(R.id.tv_status);
        // Printing waits until tv_status reads "已连接", with 10000 passed to await as its second
        // argument, so the dump shows the screen after the link is made.
        Tester.await(() -> "已连接".equals(status.getText().toString()), 10000);
        StringBuilder screen = new StringBuilder("== " + launcher.get().getTitle() + " ==\n");
        print(launcher.get().findViewById(android.R.id.content), screen);
        System.out.println(screen);
        launcher.pause().stop().destroy();
        Tester.stop();
    }

    private static void print(View view, StringBuilder out) {
        // A view that is not VISIBLE is dropped together with its whole subtree, so text inside a
        // collapsed group never prints.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in index order, so the output is a depth-first walk in layout
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
