package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void savedSessionStartsMainActivity() throws Exception {
        TestSupport.backend();
        TestSupport.login("passenger@standin.example", "secret123");
        ActivityController<PreloaderActivity> pre = Robolectric.buildActivity(PreloaderActivity.class).setup();
        TestSupport.waitUntil("main activity started", () -> shadowOf(pre.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(pre.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        TestSupport.waitUntil("home", () -> main.get().peekPage() != null);
        System.out.println("PAGE " + main.get().peekPage() + " " + TestSupport.visibleTexts(main.get().getWindow().getDecorView()));
        assertNotNull(main.get().peekPage());
    }
}
