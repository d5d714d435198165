package com.dalrevex.sdk.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brarero.fhp2.testing.ShadowRealSleep;
import com.dalrevex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void measureAndDraw(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static float angleAfter(SpeedOmeterView view, Runnable move) {
        move.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ReflectionHelpers.getField(view, "mAngle");
    }

    @Test
    @Config(shadows = ShadowRealSleep.class)
    public void speedOmeterMovesItsPointer() throws Exception {
        SpeedOmeterView gigabit = new SpeedOmeterView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.is_gigabit, "true").build());
        measureAndDraw(gigabit, 800);
        assertEquals(400, gigabit.getMeasuredHeight());
        assertEquals(76f, angleAfter(gigabit, () -> gigabit.speed(500)), 0.01f);
        SpeedOmeterView view = new SpeedOmeterView(context);
        assertEquals(76f, angleAfter(view, () -> view.movePointer(50)), 0.01f);
        assertEquals(6f, angleAfter(view, view::startSpeedMeasurement), 0.01f);
        assertEquals(0f, angleAfter(view, view::endSpeedMeasurement), 0.01f);
        view.startAutoSpeed();
        Thread.sleep(100);
        float random = angleAfter(view, () -> { });
        assertEquals(true, random >= 6f && random <= 6f + 119 * 1.4f + 0.01f);
        assertEquals(6f, angleAfter(view, view::stopAutoSpeed), 0.01f);
        assertEquals(false, (boolean) ReflectionHelpers.getField(view, "isRunning"));
    }

    @Test
    public void networkTopologySwitchesQualityColours() {
        NetworkTopologyView view = new NetworkTopologyView(context);
        measureAndDraw(view, 999);
        assertEquals(499, view.getMeasuredHeight());
        int good = context.getResources().getColor(R.color.quality_good);
        int poor = context.getResources().getColor(R.color.quality_poor);
        view.setNetColor(true);
        assertEquals(poor, (int) ReflectionHelpers.getField(view, "netColor"));
        assertEquals(good, (int) ReflectionHelpers.getField(view, "sourceColor"));
        view.setAll(true);
        assertEquals(poor, (int) ReflectionHelpers.getField(view, "sourceColor"));
        view.setAll(false);
        assertEquals(good, (int) ReflectionHelpers.getField(view, "netColor"));
        measureAndDraw(view, 999);
    }

    @Test
    public void videoLevelHighlightsOnlyTheChosenGrade() {
        VideoLevel view = new VideoLevel(context);
        measureAndDraw(view, 400);
        int gray = context.getResources().getColor(R.color.gray);
        int green = context.getResources().getColor(R.color.green);
        String[] grades = {"excellentColor", "goodColor", "partiallyColor", "notSatisfactoryColor"};
        view.setSelct(VideoLevel.TYPE_PARTIALLY);
        for (int i = 0; i < 4; i++) {
            assertEquals(grades[i], i == 2 ? green : gray, (int) ReflectionHelpers.getField(view, grades[i]));
        }
        view.setSelct(9);
        for (String grade : grades) {
            assertEquals(grade, gray, (int) ReflectionHelpers.getField(view, grade));
        }
        measureAndDraw(view, 400);
    }
}
