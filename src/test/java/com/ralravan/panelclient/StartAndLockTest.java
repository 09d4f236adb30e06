/*
 * Runs the start-up and lock screens under Robolectric: a plain start, setting a PIN or pattern,
 * unlocking with the stored value, wrong entries, and the security switches. The screens pass
 * their mode through intent extras: a Pin or Pattern extra of "JADID" opens the screen in set
 * mode, while a stored value such as 4821 makes it check entries against that value. A match
 * starts MainActivity with AUTHENTICATION set to ALLOWED. Locks persist in PrefsStore, so within
 * one test what a setter screen stores is what the next MainActivity start reads.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.andrognito.patternlockview.PatternLockView;
import com.mukesh.OtpView;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.activities.security.SetPaternActivity;
import com.ralravan.panelclient.activities.security.SetPinActivity;
import com.ralravan.panelclient.activities.security.SetSecurityActivity;
import com.ralravan.panelclient.api.LabelTables;
import com.ralravan.panelclient.api.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartAndLockTest {

    private final android.content.Context app = RuntimeEnvironment.getApplication();

    private static Intent unlocked() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("AUTHENTICATION", "ALLOWED");
    }

    @Test
    public void appStartsToItsMainScreen() {
        // setup() takes the activity through create, start and resume; with no lock stored the
        // start does not finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.main_container));
        // Starting MainActivity records it as AppController's current activity.
        assertSame(main, AppController.currentActivity);
        // The font check below relies on Calligraphy caching loaded typefaces by path, so
        // assertSame holds only when inflated text uses the iransans asset.
        assertNotNull(AppController.typeface);
        // the app font is applied to what the screen inflates
        assertSame(TypefaceUtils.load(main.getAssets(), "fonts/iransans.ttf"),
                ((TextView) main.findViewById(R.id.connection_status)).getTypeface());
        assertEquals("آشپزخانه", LabelTables.categoryNames.get(1));
        main.findViewById(R.id.btn_security).performClick();
        assertEquals(SetSecurityActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the PIN screen with the given Pin extra, which selects set mode or the value to match.
     */
    private SetPinActivity pinScreen(String pin) {
        return Robolectric.buildActivity(SetPinActivity.class,
                new Intent(app, SetPinActivity.class).putExtra("Pin", pin)).setup().get();
    }

    @Test
    public void pinIsSetThenUnlocksTheApp() {
        SetPinActivity setter = pinScreen("JADID");
        ((OtpView) setter.findViewById(R.id.otp_view)).setText("4821");
        // The four digits just entered complete the entry: in set mode the screen closes and the
        // PIN lock is recorded as set.
        assertTrue(setter.isFinishing());
        assertTrue(PrefsStore.isPinLockSet(app));

        // A locked start goes to the PIN screen with the stored PIN and closes itself.
        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(locked.isFinishing());
        Intent lock = shadowOf(locked).getNextStartedActivity();
        assertEquals(SetPinActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("4821", lock.getStringExtra("Pin"));

        // The intent MainActivity started is reused, so the unlock screen gets the stored PIN from
        // its extra.
        SetPinActivity unlock = Robolectric.buildActivity(SetPinActivity.class, lock).setup().get();
        ((OtpView) unlock.findViewById(R.id.otp_view)).setText("4821");
        Intent allowed = shadowOf(unlock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), allowed.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, allowed).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPinLeavesTheAppLocked() {
        PrefsStore.setPinLockString(app, "4821");
        PrefsStore.setPinLockSet(app, true);
        SetPinActivity unlock = pinScreen("4821");
        ((OtpView) unlock.findViewById(R.id.otp_view)).setText("1111");
        // A mismatch neither closes the screen nor starts any activity.
        assertFalse(unlock.isFinishing());
        assertNull(shadowOf(unlock).getNextStartedActivity());
    }

    private static void drag(PatternLockView view, int... cells) {
        // Cells are numbered 0 to 8 row by row on a 3 by 3 grid; with a 300 px wide view, cell 5
        // is column 2, row 1, touched at (250, 150), the centre of that square.
        float cell = view.getWidth() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * cell;
            float y = (cells[i] / 3 + 0.5f) * cell;
            // The first point presses, the rest move, and the up event ends the drag wherever it
            // lands.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private SetPaternActivity patternScreen(String pattern) {
        return Robolectric.buildActivity(SetPaternActivity.class,
                new Intent(app, SetPaternActivity.class).putExtra("Pattern", pattern)).setup().get();
    }

    @Test
    public void patternIsSetThenUnlocksTheApp() {
        SetPaternActivity setter = patternScreen("JADID");
        drag((PatternLockView) setter.findViewById(R.id.patternView), 0, 1, 2, 5);
        assertTrue(setter.isFinishing());
        assertTrue(PrefsStore.isPatternLockEnabled(app));
        // The pattern is stored as its cell numbers in drag order.
        assertEquals("0125", PrefsStore.getPatternLockString(app));

        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lock = shadowOf(locked).getNextStartedActivity();
        assertEquals(SetPaternActivity.class.getName(), lock.getComponent().getClassName());

        SetPaternActivity unlock = Robolectric.buildActivity(SetPaternActivity.class, lock).setup().get();
        drag((PatternLockView) unlock.findViewById(R.id.patternView), 0, 1, 2, 5);
        Intent allowed = shadowOf(unlock).getNextStartedActivity();
        // Drawing the stored pattern starts MainActivity marked as allowed.
        assertEquals("ALLOWED", allowed.getStringExtra("AUTHENTICATION"));
    }

    @Test
    public void wrongPatternShowsTheWrongState() {
        SetPaternActivity unlock = patternScreen("0125");
        PatternLockView view = unlock.findViewById(R.id.patternView);
        drag(view, 6, 7, 8);
        // After 6, 7, 8 fails to match 0125, the screen sets the view's mode to 2 and stays open.
        assertEquals(2, view.getPatternViewMode());
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void emptyPatternExtraDoesNothing() {
        // An empty Pattern extra acts as neither set mode nor a value to match, so a full drag
        // finishes nothing and starts nothing.
        SetPaternActivity screen = patternScreen("");
        drag((PatternLockView) screen.findViewById(R.id.patternView), 0, 4, 8);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void securitySwitchesSetAndClearTheLocks() {
        ActivityController<SetSecurityActivity> screen = Robolectric.buildActivity(SetSecurityActivity.class).setup();
        ((Switch) screen.get().findViewById(R.id.sw_pin)).setChecked(true);
        // Turning the PIN switch on opens the PIN screen in set mode and closes the settings
        // screen.
        Intent setPin = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("JADID", setPin.getStringExtra("Pin"));
        assertTrue(screen.get().isFinishing());

        // With a pattern lock stored, the settings screen opens with its pattern switch on;
        // turning it off clears both the flag and the stored string.
        PrefsStore.setPatternLockString(app, "0125");
        PrefsStore.setPatternLockEnabled(app, true);
        SetSecurityActivity again = Robolectric.buildActivity(SetSecurityActivity.class).setup().get();
        Switch pattern = again.findViewById(R.id.sw_pattern);
        assertTrue(pattern.isChecked());
        pattern.setChecked(false);
        assertFalse(PrefsStore.isPatternLockEnabled(app));
        assertEquals("", PrefsStore.getPatternLockString(app));
    }
}
