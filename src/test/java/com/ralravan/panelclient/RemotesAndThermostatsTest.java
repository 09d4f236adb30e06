package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravan.panelclient.controls.Croller;
import com.ralravan.panelclient.controls.toggleswitch.ToggleSwitch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemotesAndThermostatsTest extends PanelScreen {

    /**
     * The fragment is added only after the main looper runs, so it is awaited, with its view,
     * before that view is returned.
     */
    private View screen(String tag) throws Exception {
        PanelLink.await(tag, () -> {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the bedroom (one section) and taps a row's button: the n-th of that id. */
    private View openRemote(int buttonId, int index, String tag) throws Exception {
        open(1, 0);
        views(buttonId).get(index).performClick();
        return screen(tag);
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JSONObject state(int id, String key) throws Exception {
        return controller(id).getJSONObject(key);
    }

    /**
     * Compares by String.valueOf, so an int 25 in the JSON matches 25 passed here and
     * "ac_mode_heat" matches as text.
     */
    private void awaitState(int id, String key, String field, Object value) throws Exception {
        PanelLink.await(key + "." + field + "=" + value, () -> {
            try {
                return String.valueOf(value).equals(String.valueOf(state(id, key).get(field)));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A drag on the dial to a value: down, a move to the value's angle, up. */
    private static void turn(Croller dial, int min, int max, int value) throws Exception {
        PanelLink.await("dial laid out", () -> dial.getWidth() > 0);
        // The dial's range spans 300 degrees, starting at 120 degrees from the positive x axis,
        // clockwise because screen y grows downward. For 28 on 16..32: 120 + 300 * 12 / 16 = 345
        // degrees.
        double angle = Math.toRadians(120 + 300.0 * (value - min) / (max - min));
        float cx = dial.getWidth() / 2f;
        float cy = dial.getHeight() / 2f;
        float r = dial.getWidth() / 3f;
        // The touch goes down and up at the centre; only the move reaches the point at radius
        // width/3 on the value's angle.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                (float) (cx + r * Math.cos(angle)), (float) (cy + r * Math.sin(angle)), 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    /**
     * Picks a position by clicking that child of the switch; position 0 is the first child.
     */
    private static void choose(View screen, int switchId, int position) {
        ((ToggleSwitch) screen.findViewById(switchId)).getChildAt(position).performClick();
    }

    @Test
    public void airConditionerShowsItsStateAndSendsEachKey() throws Exception {
        View ac = openRemote(R.id.buttonIRRemote, 0, "FragmentAirConditioner");
        // Opening the air-conditioner screen asks the panel for the remote's type.
        assertTrue(link.panel.received().contains("22,11,getIRRemoteControllerType:noparam"));
        assertEquals("24", text(ac, R.id.ac_remote_temperature));
        // The key is clicked only once it is drawn on screen.
        PanelLink.await("remote on screen", () -> ac.findViewById(R.id.buttonAcRemoteIncreaseTemp).getGlobalVisibleRect(new Rect()));
        ac.findViewById(R.id.buttonAcRemoteIncreaseTemp).performClick();
        // The temperature goes from the 24 shown above to 25.
        awaitState(22, "Ac", "t", 25);
        PanelLink.await("shown 25", () -> text(ac, R.id.ac_remote_temperature).equals("25"));
        // a later word for this remote that is not a reply to a key undoes nothing
        link.panel.reply(PanelLink.DEVICE_ID, 22, 11, "setIRRemoteAirConditionerTemp|res:busy");
        // After the sleep, an await whose condition is already true still idles the main looper
        // for 20 ms, which handles the word that came in.
        Thread.sleep(300);
        PanelLink.await("word handled", () -> true);
        assertEquals("25", text(ac, R.id.ac_remote_temperature));
        ac.findViewById(R.id.ir_remote_air_conditioner_heater_type_btn).performClick();
        awaitState(22, "Ac", "m", "ac_mode_heat");
        View heater = ac.findViewById(R.id.ir_remote_air_conditioner_heater_type_btn);
        // The centre pixel of the drawn button is compared with the centre pixel of the "selected"
        // image.
        int heatSelected = pictureColour(R.drawable.sun_nature_selected3);
        PanelLink.await("heat shown", () -> shownColour(heater) == heatSelected);
        ac.findViewById(R.id.ir_remote_air_conditioner_fanspeed_2x_btn).performClick();
        awaitState(22, "Ac", "f", "ac_fan_med");
        View off = ac.findViewById(R.id.buttonAcRemotePowerOff);
        off.performClick();
        awaitState(22, "Ac", "p", "ac_ws_off");
        // off again while off: the screen stays off
        int offSelected = pictureColour(R.drawable.ac_power_off_selected_bg);
        PanelLink.await("off shown", () -> shownColour(off) == offSelected);
        off.performClick();
        // Two power-off messages prove that the second click was sent too.
        PanelLink.await("off sent again", () -> link.panel.received().stream().filter(m -> m.endsWith("setIRRemoteAirConditionerPower:0")).count() == 2);
        Thread.sleep(300);
        PanelLink.await("reply handled", () -> true);
        assertEquals(offSelected, shownColour(off));
    }

    @Test
    public void airConditionerKeepsItsLimits() throws Exception {
        state(22, "Ac").put("t", 30);
        View ac = openRemote(R.id.buttonIRRemote, 0, "FragmentAirConditioner");
        assertEquals("30", text(ac, R.id.ac_remote_temperature));
        int sent = link.panel.received().size();
        // At 30 the increase key sends nothing: the count of received messages stays the same.
        ac.findViewById(R.id.buttonAcRemoteIncreaseTemp).performClick();
        Thread.sleep(300);
        assertEquals(sent, link.panel.received().size());
    }

    @Test
    public void tvKeysAndDigitsAreSentAndFlash() throws Exception {
        View tv = openRemote(R.id.buttonIRRemote, 1, "FragmentTV");
        tv.findViewById(R.id.button_irremote_tv_volume_up).performClick();
        awaitPanel("volume up", 23, "LastKey", "tv_v_up");
        TextView volume = tv.findViewById(R.id.button_irremote_tv_volume_up_txtview);
        PanelLink.await("green flash", () -> volume.getCurrentTextColor() == main.getColor(R.color.flash_green));
        tv.findViewById(R.id.button_irremote_tv_digits).performClick();
        // The digits key shows the number pad.
        assertEquals(View.VISIBLE, tv.findViewById(R.id.irremote_tv_numbers_pad_container).getVisibility());
        tv.findViewById(R.id.irremote_tv_keypad_number_five).performClick();
        awaitPanel("digit", 23, "LastKey", "5");
        assertEquals("تلویزیون", main.getTitle().toString());
        main.onBackPressed();
        // Leaving the TV screen puts the app name back as the title.
        PanelLink.await("title reset", () -> main.getString(R.string.app_name).equals(main.getTitle().toString()));
        // the digit's reply and the end of its flash come after leaving
        Thread.sleep(300);
        // Idles a second of main-looper time so that the late reply and the flash end run while
        // the test is still alive.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aRemoteOpensAfterTheCatalogueComesAgain() throws Exception {
        open(1, 0);
        // Pushes the catalogue again, as the panel does with controllers_data, so the lists are
        // rebuilt before the remote is opened from the new rows.
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "controllers_data|"
                + new JSONObject().put("controllers", link.panel.data.getJSONArray("controllers")));
        PanelLink.await("categories again", () -> texts(R.id.category_title).size() == 3);
        openRemote(R.id.buttonIRRemote, 0, "FragmentAirConditioner");
    }

    @Test
    public void fireplaceKeysAreSent() throws Exception {
        View fireplace = openRemote(R.id.buttonIRRemote, 2, "FragmentFirePlace");
        fireplace.findViewById(R.id.ir_fireplace_key_3_button).performClick();
        awaitPanel("fireplace key", 24, "LastKey", "key_3");
    }

    @Test
    public void aRemoteThatIsNotReadySaysSo() throws Exception {
        // With Ready false, tapping the remote shows a message instead of its screen.
        controller(23).put("Ready", false);
        open(1, 0);
        views(R.id.buttonIRRemote).get(1).performClick();
        PanelLink.await("message", () -> main.getString(R.string.ir_device_not_ready_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thermostatShowsItsStatusAndSendsEachSetting() throws Exception {
        View t = openRemote(R.id.buttonThermostat, 0, "FragmentThermostat");
        PanelLink.await("status", () -> text(t, R.id.textThermostatTemperature).equals("23"));
        Croller setPoint = t.findViewById(R.id.seekBarThermostat);
        // Shown from the panel's status: set point 24, leave-heat dial at 2, power at the second
        // position.
        assertEquals(24, setPoint.getProgress());
        assertEquals(2, ((Croller) t.findViewById(R.id.seekBarThermostatGarmayesh)).getProgress());
        assertEquals(1, ((ToggleSwitch) t.findViewById(R.id.toggleThermostatPower)).getCheckedPosition());

        // Dragging to 28 sends the new set point to the panel.
        turn(setPoint, 16, 32, 28);
        awaitState(20, "Thermostat", "setPoint", 28);
        t.findViewById(R.id.thermostat_cooler_type_btn).performClick();
        awaitState(20, "Thermostat", "mode", "cool");
        t.findViewById(R.id.thermostat_fanspeed_2x_btn).performClick();
        awaitState(20, "Thermostat", "fan", "medium");
        choose(t, R.id.toggleThermostatPower, 0);
        awaitState(20, "Thermostat", "power", "Off");
        // Turning the power off shows the covers over the dials.
        PanelLink.await("covers", () -> t.findViewById(R.id.thermostat_croller_cover).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.btn_extras).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.thermostat_extras_container).getVisibility());
        // each position sends the state that the status shows there: unLock 0, lock 1, Off 0, On 1
        ToggleSwitch lock = t.findViewById(R.id.toggleThermostatLock);
        assertEquals("قفل", ((TextView) lock.getChildAt(1)).getText().toString());
        choose(t, R.id.toggleThermostatLock, 1);
        awaitState(20, "Thermostat", "lock", "lock");
        assertEquals("باز", ((TextView) lock.getChildAt(0)).getText().toString());
        choose(t, R.id.toggleThermostatLock, 0);
        awaitState(20, "Thermostat", "lock", "unLock");
        choose(t, R.id.toggleThermostatFanMatlub, 1);
        awaitState(20, "Thermostat", "fanMatlub", "On");
        choose(t, R.id.toggleThermostatFanMatlub, 0);
        awaitState(20, "Thermostat", "fanMatlub", "Off");
        // The 0..8 leave-heat dial is offset by 14: progress 6 is sent as 20, as progress 2 shows
        // 16 below.
        turn(t.findViewById(R.id.seekBarThermostatGarmayesh), 0, 8, 6);
        awaitState(20, "Thermostat", "leaveHeat", 20);
        // The 0..8 leave-cool dial is offset by 22: progress 2 is sent as 24.
        turn(t.findViewById(R.id.seekBarThermostatSarmayesh), 0, 8, 2);
        awaitState(20, "Thermostat", "leaveCool", 24);

        // The first back closes the extras; the second closes the thermostat screen.
        main.onBackPressed();
        assertEquals(View.GONE, t.findViewById(R.id.thermostat_extras_container).getVisibility());
        main.onBackPressed();
        PanelLink.await("closed", () -> main.getSupportFragmentManager().findFragmentByTag("FragmentThermostat") == null);
    }

    @Test
    public void thermostatRevertsWhatThePanelRefuses() throws Exception {
        // With these maximums the panel refuses a set point of 30 and a leave-heat of 14 + 7 = 21.
        state(20, "Thermostat").put("setPointMax", 25).put("leaveHeatMax", 18);
        View t = openRemote(R.id.buttonThermostat, 0, "FragmentThermostat");
        PanelLink.await("status", () -> text(t, R.id.textThermostatTemperature).equals("23"));
        Croller setPoint = t.findViewById(R.id.seekBarThermostat);
        turn(setPoint, 16, 32, 30);
        // After the refusal, the dial and its text go back to the 24 the panel holds.
        PanelLink.await("set point back", () -> setPoint.getProgress() == 24 && text(t, R.id.textSeekBarThermostat).equals("24"));
        main.findViewById(R.id.btn_extras).performClick();
        Croller leaveHeat = t.findViewById(R.id.seekBarThermostatGarmayesh);
        turn(leaveHeat, 0, 8, 7);
        PanelLink.await("leave heat back", () -> leaveHeat.getProgress() == 2 && text(t, R.id.textSeekBarThermostatGarmayesh).equals("16"));
        // The third position sends power "Out".
        choose(t, R.id.toggleThermostatPower, 2);
        awaitState(20, "Thermostat", "power", "Out");
    }

    @Test
    public void thermostatThatIsNotReadyCloses() throws Exception {
        // The screen still asks for the state, then closes when the panel reports not ready,
        // leaving the back stack empty.
        controller(20).put("Ready", false);
        open(1, 0);
        views(R.id.buttonThermostat).get(0).performClick();
        PanelLink.await("asked", () -> link.panel.received().contains("20,9,getThermostatState:noparam"));
        PanelLink.await("closed", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 0
                && main.getSupportFragmentManager().findFragmentByTag("FragmentThermostat") == null);
    }

    @Test
    public void iotThermostatShowsItsStatusSendsAndReverts() throws Exception {
        // With leaveCoolMax 24, progress 1 (22 + 1 = 23) is kept, and progress 6 (22 + 6 = 28) is
        // refused, so the dial goes back to 1.
        state(21, "Thermostat").put("leaveCoolMax", 24);
        View t = openRemote(R.id.buttonThermostat, 1, "FragmentThermostatIOT");
        PanelLink.await("status", () -> text(t, R.id.textThermostatTemperature).equals("23"));
        assertEquals(4, ((Croller) t.findViewById(R.id.seekBarThermostatSarmayesh)).getProgress());
        t.findViewById(R.id.thermostat_fanspeed_3x_btn).performClick();
        awaitState(21, "Thermostat", "fan", "fast");
        // The IoT thermostat sends its fan speed as this message.
        assertTrue(link.panel.received().contains("21,24,setThermostatFanState:fast"));
        main.findViewById(R.id.btn_extras).performClick();
        choose(t, R.id.toggleThermostatLock, 1);
        awaitState(21, "Thermostat", "lock", "lock");
        choose(t, R.id.toggleThermostatFanMatlub, 1);
        awaitState(21, "Thermostat", "fanMatlub", "On");
        Croller leaveCool = t.findViewById(R.id.seekBarThermostatSarmayesh);
        turn(leaveCool, 0, 8, 1);
        awaitState(21, "Thermostat", "leaveCool", 23);
        turn(leaveCool, 0, 8, 6);
        PanelLink.await("leave cool back", () -> leaveCool.getProgress() == 1);
        // The first back closes the extras; the second closes the screen.
        main.onBackPressed();
        main.onBackPressed();
        PanelLink.await("closed", () -> main.getSupportFragmentManager().findFragmentByTag("FragmentThermostatIOT") == null);
    }
}
