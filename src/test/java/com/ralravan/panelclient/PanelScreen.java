package com.ralravan.panelclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ralravan.panelclient.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the app started as the launcher starts it, logged in to the panel stand-in, on a
 * tall screen so that every row of a list is laid out, with real images (section photos).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PanelScreen {
    protected PanelLink link;
    protected MainActivity main;

    @Before
    public void setUp() throws Exception {
        link = new PanelLink();
        link.saveRegisteredLogin();
        main = link.startApp();
        PanelLink.await("panel", () -> main.isPanelAccessible());
        // the log settings come after the catalogue the panel pushes on connecting; the catalogue
        // is also fetched over HTTP at the start, and either one shows the categories again
        PanelLink.await("log settings", () -> !link.api.clientLogs().isEmpty());
        PanelLink.await("catalogue fetched", () -> link.api.served().contains("get_controllers.php"));
        Thread.sleep(200);
        PanelLink.await("categories", () -> texts(R.id.category_title).size() == 3);
    }

    @After
    public void tearDown() throws Exception {
        link.stop();
    }

    protected List<View> views(int id) {
        return PanelLink.views(main.getWindow().getDecorView(), id);
    }

    protected List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** Row titles of the controllers list: Wi-Fi rows, generic rows and group rows. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>(texts(R.id.item_controller_text_title));
        rows.addAll(texts(R.id.controller_title));
        rows.addAll(texts(R.id.controller_group_text_title));
        return rows;
    }

    protected void open(int category, int section) throws Exception {
        views(R.id.category_item_container).get(category).performClick();
        PanelLink.await("sections", () -> !views(R.id.section_item_container).isEmpty() || !rows().isEmpty());
        if (!views(R.id.section_item_container).isEmpty()) {
            views(R.id.section_item_container).get(section).performClick();
        }
        PanelLink.await("rows", () -> !rows().isEmpty());
    }

    /** The colour a user sees in the middle of a view, and the one in the middle of a picture. */
    protected static int shownColour(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    protected int pictureColour(int drawable) {
        Bitmap picture = BitmapFactory.decodeResource(main.getResources(), drawable);
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    protected JSONObject controller(int id) throws Exception {
        synchronized (link.panel) {
            return link.panel.controller(id);
        }
    }

    protected void awaitPanel(String what, int id, String key, Object value) throws Exception {
        PanelLink.await(what, () -> {
            try {
                return String.valueOf(value).equals(String.valueOf(controller(id).opt(key)));
            } catch (Exception e) {
                return false;
            }
        });
    }

}
