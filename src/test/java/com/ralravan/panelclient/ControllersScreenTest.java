/*
 * Drives the controllers screen under Robolectric: each test clicks through the category, section
 * and group lists or presses a control. It then checks the views and what the simulated panel on
 * the link received or now holds for a controller. Panel replies are injected with
 * link.panel.reply, and conditions are waited for with PanelLink.await, because answers reach the
 * screen on the link's thread. The helpers open, views, texts, rows, controller and awaitPanel are
 * inherited from PanelScreen.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralravan.panelclient.activities.MainActCrop;
import com.ralravan.panelclient.controls.GeneralCurtainButton;
import com.ralravan.panelclient.controls.GeneralGangButton;
import com.ralravan.panelclient.controls.WCGangButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.Arrays;
import java.util.List;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ControllersScreenTest extends PanelScreen {

    /**
     * Walks categories, sections and a group down and back up, then opens a category that holds
     * one section.
     */
    @Test
    public void categoriesSectionsGroupsAndBack() throws Exception {
        // a section photo that does not decode leaves the section without a picture
        File photo = new File(Environment.getExternalStorageDirectory(), "demohouse/images/image_1_1.jpg");
        // mkdirs must come first so Files.write can create the file; the bytes written are plain
        // text, not an image.
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), "half a copy".getBytes());
        assertEquals(Arrays.asList("آشپزخانه", "اتاق خواب", "حمام و سرویس بهداشتی"), texts(R.id.category_title));
        // The first category tile must show the same colour as the kitchen drawable.
        assertEquals(pictureColour(R.drawable.kitchen2), shownColour(views(R.id.category_image).get(0)));
        views(R.id.category_item_container).get(0).performClick();
        // The next list is awaited rather than asserted, as it appears only after the click is
        // handled.
        PanelLink.await("sections", () -> texts(R.id.section_title).equals(Arrays.asList("اصلی", "میهمان")));
        views(R.id.section_item_container).get(0).performClick();
        PanelLink.await("section rows", () -> rows().containsAll(Arrays.asList("چراغ سقف", "کلید دو پل", "پرده برقی", "نورها")));
        // Rows inside a group are not listed with the section until the group is opened.
        assertFalse(rows().contains("نور مخفی"));
        // containsAll ignores order and extra messages, so only these three requests must have
        // reached the panel.
        PanelLink.await("state requests", () -> link.panel.received().containsAll(Arrays.asList(
                "3,13,getMultiGangWifiSwitchState", "4,23,getMultiGangWifiTwoWaySwitchState",
                "-1,-1,get_devices_status|101,102,103,104,105")));
        // the gang titles come last, half a second after the state
        PanelLink.await("gang titles", () -> texts(R.id.textTitle).contains("کابینت"));

        views(R.id.controller_group_item_container).get(0).performClick();
        PanelLink.await("group rows", () -> rows().containsAll(Arrays.asList("نور مخفی", "نور کابینت")) && !rows().contains("چراغ سقف"));
        // leaving before the group's replies are in would hand them to the section's list, whose
        // group placeholder has no id (a path the code does not guard)
        PanelLink.await("group gang title", () -> texts(R.id.textTitle).contains("کابینت"));
        // Each back press goes up one level: group to section rows, section rows to the section
        // list, section list to categories.
        main.onBackPressed();
        PanelLink.await("section again", () -> rows().contains("چراغ سقف"));
        main.onBackPressed();
        PanelLink.await("sections again", () -> texts(R.id.section_title).size() == 2);
        main.onBackPressed();
        PanelLink.await("categories again", () -> texts(R.id.category_title).size() == 3);

        // a category with one section opens it at once
        views(R.id.category_item_container).get(1).performClick();
        // With only one section, the rows appear without the section list in between.
        PanelLink.await("bedroom rows", () -> rows().contains("ترموستات"));
    }

    /**
     * Each control's click must change the panel's stored state and, for the Wi-Fi buttons, the
     * button state shown once the reply comes back.
     */
    @Test
    public void switchesSendTheirCommandsAndTheRowsFollowTheReplies() throws Exception {
        open(0, 0);
        views(R.id.buttonOnLamp).get(0).performClick();
        // Waits until controller 1 on the panel has State set to on.
        awaitPanel("lamp on", 1, "State", "on");
        views(R.id.buttonOnCurtain).get(0).performClick();
        awaitPanel("RF curtain", 2, "State", "on");

        GeneralGangButton gang = (GeneralGangButton) views(R.id.wifi_switch_two_gang_1_btn).get(0);
        // Waiting for the first state reply makes the click start from a known off state, 0, so it
        // must end at 1.
        PanelLink.await("gang state", () -> gang.getSwitchGangIsOnOrOff() == 0);
        gang.performClick();
        PanelLink.await("gang lit", () -> ((GeneralGangButton) views(R.id.wifi_switch_two_gang_1_btn).get(0)).getSwitchGangIsOnOrOff() == 1);
        // controller(3) is the panel's record; its first relay must read On after the click.
        assertEquals("On", controller(3).getJSONArray("Relays").getString(0));

        views(R.id.wifi_double_two_way_switch_2_btn).get(0).performClick();
        PanelLink.await("two-way lit", () -> ((GeneralGangButton) views(R.id.wifi_double_two_way_switch_2_btn).get(0)).getSwitchGangIsOnOrOff() == 1);

        // The curtain open button must report moving once the reply arrives, and the panel's
        // Curtain1 must be Open.
        views(R.id.double_curtain_1_open_btn).get(0).performClick();
        PanelLink.await("curtain moving", () -> ((GeneralCurtainButton) views(R.id.double_curtain_1_open_btn).get(0)).getCurtainButtonIsOnOrOff());
        assertEquals("Open", controller(5).getString("Curtain1"));
    }

    @Test
    public void coolersRemoteAndWcSendTheirCommands() throws Exception {
        open(2, 0);
        views(R.id.button_power_aqua_cooler_btn).get(0).performClick();
        awaitPanel("old cooler", 30, "old_aqua_cooler_power_toggle", true);
        TextView timer = (TextView) views(R.id.newAquaCoolerTimerValueTextView).get(0);
        // The timer starts at 60 and one click moves it to 90, which the panel and the view must
        // both show.
        assertEquals("60", timer.getText().toString());
        timer.performClick();
        awaitPanel("timer", 31, "AquaCoolerTimerValue", 90);
        PanelLink.await("timer shown", () -> texts(R.id.newAquaCoolerTimerValueTextView).contains("90"));
        views(R.id.buttonRemote).get(0).performClick();
        awaitPanel("remote", 36, "State", "press");
        WCGangButton wc = (WCGangButton) views(R.id.wifi_wc_light_btn).get(0);
        wc.performClick();
        // The lookup throws until controller 39 has a Relays array, so an exception counts as not
        // yet.
        PanelLink.await("wc light", () -> {
            try {
                return controller(39).getJSONArray("Relays").getString(0).equals("On");
            } catch (Exception e) {
                return false;
            }
        });

        // the cooler rows, bound again to the bedroom's remotes and thermostats, show no cooler keys
        while (texts(R.id.category_title).size() != 3) {
            main.onBackPressed();
            PanelLink.await("a level up", () -> true);
        }
        open(1, 0);
        PanelLink.await("bedroom rows", () -> rows().contains("ترموستات"));
        // Rows bound again for another section must drop the cooler key containers.
        assertTrue(views(R.id.aquaCoolerContainerLinearLayout).isEmpty() && views(R.id.newAquaCoolerKeysContainer).isEmpty());
    }

    @Test
    public void allOnReportsItsProgressAndTurnsTheSectionOn() throws Exception {
        open(0, 0);
        views(R.id.all_light_controllers_on_btn).get(0).performClick();
        PanelLink.await("all on", () -> {
            try {
                return controller(3).getJSONArray("Relays").toString().equals("[\"On\",\"On\"]")
                        && controller(7).getJSONArray("Relays").toString().equals("[\"On\"]");
            } catch (Exception e) {
                return false;
            }
        });
        // The section-wide command must have been sent to the panel.
        assertTrue(link.panel.received().contains(",-2,toggleSectionAllOffOn|1,1,On"));
        // the panel's progress shows on the bar until the last switch is done
        link.panel.reply(PanelLink.DEVICE_ID, -2, -8, "setSectionAllOffOnProgress|1;1;3;1;false;true;[(1,1)]");
        PanelLink.await("progress shown", () -> views(R.id.all_light_controllers_on_pb).size() == 1
                && ((ProgressBar) views(R.id.all_light_controllers_on_pb).get(0)).getMax() == 3
                && ((ProgressBar) views(R.id.all_light_controllers_on_pb).get(0)).getProgress() == 1);
        link.panel.reply(PanelLink.DEVICE_ID, -2, -8, "setSectionAllOffOnProgress|1;1;3;3;true;true;[(1,1)]");
        PanelLink.await("progress hidden", () -> views(R.id.all_light_controllers_on_pb).isEmpty());
    }

    /**
     * A disabled controller is drawn under a cover, and a later unavailability notice from the
     * panel must not make the screen send the connect message again.
     */
    @Test
    public void disabledControllersAreCovered() throws Exception {
        open(1, 0);
        PanelLink.await("cover", () -> views(R.id.cover_controller_buttons_container).size() == 1);
        View covered = views(R.id.cover_controller_buttons_container).get(0);
        // The cover's parent is the row, whose title names the covered controller.
        View row = (View) covered.getParent();
        assertEquals("کلید چهار پل", ((TextView) row.findViewById(R.id.item_controller_text_title)).getText().toString());
        // the panel's word on the unavailable device comes on the link's thread, here while the
        // screen is settled: the link stays up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "controllers_accessibility_status|126");
        Thread.sleep(500);
        // The sleep and the 1.5 s wait leave time for any reconnection; the connect message must
        // still have gone out only once.
        long until = System.currentTimeMillis() + 1500;
        PanelLink.await("a while on the link", () -> System.currentTimeMillis() > until);
        assertEquals(1, link.panel.received().stream().filter(m -> m.endsWith(main.getString(R.string.connect_string))).count());
        assertTrue(rows().contains("کلید چهار پل"));
    }

    @Test
    public void notReadyDevicesStrayRepliesAndABadCatalogueAreHandled() throws Exception {
        open(2, 0);
        // Marking controller 32 not ready on the panel makes the click answer with the
        // device_not_available toast.
        controller(32).put("Ready", false);
        views(R.id.wifi_single_two_way_switch_1_btn).get(0).performClick();
        PanelLink.await("not ready message", () -> main.getString(R.string.device_not_available).equals(ShadowToast.getTextOfLatestToast()));

        List<String> shown = rows();
        // Two unsolicited replies, one for id 999, must leave the row titles exactly as they were.
        link.panel.reply(PanelLink.DEVICE_ID, 25, 14, "setMultiGangWifiSwitchLEDsAndRelays|Off,Off,Off|On,On,On");
        link.panel.reply(PanelLink.DEVICE_ID, 999, 1, "rf_controller_action|res:ok");
        Thread.sleep(300);
        PanelLink.await("rows kept", () -> rows().equals(shown));

        main.onBackPressed();
        PanelLink.await("categories", () -> texts(R.id.category_title).size() == 3);
        // A catalogue cut off mid-JSON must leave the three categories on screen.
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "controllers_data|{\"controllers\":[{\"Name\":1}");
        Thread.sleep(300);
        PanelLink.await("category view kept", () -> texts(R.id.category_title).size() == 3);
    }

    /**
     * Picks a gallery PNG through the picker and the crop screen, then checks the saved JPEG, the
     * section tile and the chunked transfer to the panel.
     */
    @Test
    public void sectionPhotoIsCroppedSavedShownOnItsTileAndSentToThePanel() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/room.png");
        picture.getParentFile().mkdirs();
        // A 400 by 400 PNG is written for the picker to list as its first item.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(0, 0);
        // with no photo saved there is nothing to send
        main.findViewById(R.id.btn_send_photos).performClick();
        // Reading storage is granted before the photo button, so the gallery choice can open the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_section_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_image_source_btn).performClick();

        // The picker and crop activities are built from the intents the screen started, and their
        // results are fed back with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick.intent).setup().get();
        ListView files = (ListView) shadowOf(picker).getContentView();
        shadowOf(files).performItemClick(0);
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("IMAGE_TO_CROP"));
        MainActCrop cropper = Robolectric.buildActivity(MainActCrop.class, crop.intent).setup().get();
        cropper.findViewById(R.id.Button_crop).performClick();
        PanelLink.await("cropped", cropper::isFinishing);
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The crop must be saved as image_1_1.jpg with some content.
        File saved = new File(Environment.getExternalStorageDirectory(), "demohouse/images/image_1_1.jpg");
        assertTrue(saved.length() > 0);
        main.onBackPressed();
        // only the tile of the section with a photo shows an image
        PanelLink.await("tile", () -> texts(R.id.section_title).size() == 2 && views(R.id.section_image).size() == 1);
        assertNotNull(((ImageView) views(R.id.section_image).get(0)).getDrawable());

        main.findViewById(R.id.btn_send_photos).performClick();
        // The panel side stores received images under link.storage; an equal length means every
        // chunk arrived.
        File sent = new File(link.storage, "images/image_1_1.jpg");
        PanelLink.await("photo on the panel", () -> sent.length() == saved.length());
        PanelLink.await("all chunks", () -> link.panel.received().contains("-1,-1,all_image_chunks_were_sent"));
        // Only one ready request must have been sent for the single photo.
        assertEquals(1, link.panel.received().stream().filter(m -> m.endsWith("is_panel_ready_to_recieve_images_data")).count());

        // a late second "ready" finds nothing to send, and the link stays up
        assertTrue(main.isPanelAccessible());
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "panel_is_ready_to_recieve_images_data");
        Thread.sleep(500);
        PanelLink.await("late ready handled", () -> true);
        assertTrue(main.isPanelAccessible());
    }
}
