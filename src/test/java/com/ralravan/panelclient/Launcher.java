/*
 * Runs as a program: main hands the single run() test to JUnit so that Robolectric sets up the
 * app, then run() loops, passing each input line to act() and then to settle() and show(). A stack
 * of activities with a parallel stack of request codes plays the task: settle() builds whatever an
 * activity asked to start, pushes it, and when the top one finishes pops it and passes its result
 * down. While no command is waiting, pass() moves the main looper's clock on in 50 ms steps, fires
 * due alarms and saves preferences through Device. The next line is read only after the previous
 * command has settled and been shown, under a one-permit semaphore.
 */
package com.ralravan.panelclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.activities.ScanActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Starts the app under Robolectric, its host here, and does the host's part: it starts the
 * activities the app asks for, hands results back, keeps the main looper running, and prints what
 * the screen shows after each command read from standard input (and saves target/screen.png).
 * Commands (ID:N names the N-th view with that id): show, tap ID, type ID TEXT, drag ID X,Y X,Y..., back, wait MS, scan TEXT, pick PATH..., quit.
 * See Device for the rest of the device's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class Launcher {

    /**
     * When set, every ScanActivity the app starts gets this text as its scan result at once, and a
     * visible login screen has its panel button pressed at start.
     */
    private static final String QR = System.getProperty("qr");
    /**
     * Descriptor 0 is read directly and not through System.in, whose buffer could hold bytes past
     * the current line.
     */
    private static final java.io.InputStream STDIN = new java.io.FileInputStream(java.io.FileDescriptor.in);
    /**
     * Written by the main and test threads and read by the shutdown hook's thread, hence volatile.
     */
    private static volatile boolean quitting;

    public static void main(String[] args) {
        // An exit that the launcher did not make is the app's own restart: the start runs it again.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The marker is deleted first so that createNewFile makes a new file even when an
            // earlier one was left behind.
            if (!quitting) {
                new java.io.File("target/relaunch").delete();
                try {
                    new java.io.File("target/relaunch").createNewFile();
                } catch (java.io.IOException ignored) {
                }
            }
        }));
        // JUnitCore runs the class through its RobolectricTestRunner, which loads the Android
        // environment that run() needs; success maps to exit status 0.
        boolean ok = new JUnitCore().run(Launcher.class).wasSuccessful();
        // Set before System.exit so that the hook does not take this exit for a restart.
        quitting = true;
        System.exit(ok ? 0 : 1);
    }

    /**
     * The head of the stack is the activity on screen; each entry in requestCodes belongs to the
     * activity at the same depth, and both are always pushed and popped together.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // A line is read only when the last command is done, so a restart of the app (its
        // System.exit) loses none: the next start reads on.
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        // One permit lets the first line be read at once; each later line waits for the release
        // after a command has been shown.
        Semaphore wanted = new Semaphore(1);
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    wanted.acquire();
                    String line = readLine();
                    // End of input turns into "quit", so a closed pipe ends the session normally.
                    input.add(line == null ? "quit" : line.trim());
                    if (line == null) {
                        return;
                    }
                }
            } catch (Exception ignored) {
                // Any failure while reading also ends the session instead of leaving the loop
                // waiting.
                input.add("quit");
            }
        });
        // As a daemon, a reader blocked in read does not keep the JVM alive once run() returns.
        reader.setDaemon(true);
        reader.start();

        // Runs before the first activity, so saved preferences, media files, the bound MQTT
        // service and the API base are in place when MainActivity starts.
        Device.prepare();
        stack.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        // -1 marks the root: when it finishes, no result is passed to anything.
        requestCodes.push(-1);
        settle();
        if (QR != null && stack.peek().findViewById(R.id.login_container) != null
                && stack.peek().findViewById(R.id.login_container).getVisibility() == View.VISIBLE) {
            stack.peek().findViewById(R.id.btn_login_panel).performClick();
            settle();
        }
        show();
        while (true) {
            // The 50 ms poll timeout matches the pass() step, so idle time at the prompt still
            // advances the app's clock and fires its timers.
            String command = input.poll(50, TimeUnit.MILLISECONDS);
            if (command == null) {
                pass(50);
                continue;
            }
            if (command.isEmpty()) {
                continue;
            }
            System.out.println("> " + command);
            // An empty stack means the app finished its last activity, so no command can reach it.
            if (command.equals("quit") || stack.isEmpty()) {
                break;
            }
            try {
                // Splitting into at most three parts keeps the rest of the line whole, so typed
                // text and drag points may contain spaces.
                act(command.split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
            // Released only now, after settle and show, so the reader never takes a line the
            // current run might lose.
            wanted.release();
        }
        quitting = true;
        Device.savePreferences();
    }

    /** Lets time pass on the main looper, as the device's clock would, firing due alarms. */
    private void pass(long millis) {
        // idleFor moves the looper clock forward and runs every task that comes due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Device.fireDueAlarms();
        Device.savePreferences();
        settle();
    }

    /** One line of standard input, read byte by byte so that nothing further is taken from the pipe. */
    private static String readLine() throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Reading stops at the newline, which is not kept; at end of input a partial line is still
        // returned, and only an empty one gives null.
        for (int b; (b = STDIN.read()) != '\n'; ) {
            if (b < 0) {
                return bytes.size() == 0 ? null : bytes.toString("UTF-8");
            }
            bytes.write(b);
        }
        return bytes.toString("UTF-8");
    }

    /** The windows a user sees: the dialogs showing, the latest first, then the top activity's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walking the shown list backwards puts the latest dialog first, so its views win over
        // older windows in view().
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                windows.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        // The top activity's window always comes last, so show() can treat every window before it
        // as a dialog.
        windows.add(stack.peek().getWindow().getDecorView());
        return windows;
    }

    /** The view with that id in the windows shown; ID:N is the N-th of several (in a list). */
    private View view(String idName) {
        Activity top = stack.peek();
        String[] parts = idName.split(":");
        // getIdentifier gives 0 for an unknown name; that case searches nothing and ends in the
        // exception below.
        int id = top.getResources().getIdentifier(parts[0], "id", top.getPackageName());
        // N counts from 1: "item:2" becomes index 1, and a plain id means the first match.
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        // The first window holding enough matches wins, so a dialog's view hides one with the same
        // id in the activity below it.
        for (View window : windows()) {
            List<View> found = id == 0 ? new ArrayList<>() : PanelLink.views(window, id);
            if (index < found.size()) {
                return found.get(index);
            }
        }
        throw new IllegalArgumentException("no view " + idName);
    }

    /** A view that a touch can reach: some of it is drawn on the screen. */
    private View onScreen(View view, String idName) {
        // getGlobalVisibleRect returns false when no part of the view is visible on screen, such
        // as when it is scrolled away or clipped.
        if (!view.getGlobalVisibleRect(new Rect())) {
            throw new IllegalArgumentException(idName + " is not on screen");
        }
        return view;
    }

    private void act(String[] words) {
        switch (words[0]) {
            case "tap":
                onScreen(view(words[1]), words[1]).performClick();
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "drag":
                View view = onScreen(view(words[1]), words[1]);
                // All points arrive together in the third part, separated by spaces, such as
                // "10,20 10,200".
                String[] points = words[2].split(" ");
                long now = SystemClock.uptimeMillis();
                float x = 0;
                float y = 0;
                for (int i = 0; i < points.length; i++) {
                    String[] xy = points[i].split(",");
                    x = Float.parseFloat(xy[0]);
                    y = Float.parseFloat(xy[1]);
                    // Coordinates are relative to the view's own top-left, since the events go
                    // straight to that view; the first point is the press and the others are
                    // moves, all with the same timestamp.
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN
                            : MotionEvent.ACTION_MOVE, x, y, 0));
                }
                // The release lands on the last point given, which ends the gesture.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "back":
                stack.peek().onBackPressed();
                break;
            case "wait":
                // Time runs in 50 ms steps, each advancing the looper and also sleeping in real
                // time, so "wait 120" takes three steps (120, 70, 20) and lasts 150 ms.
                for (long left = Long.parseLong(words[1]); left > 0; left -= 50) {
                    pass(50);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                break;
            case "pick":
                // the file picker's choice; paths relative to external storage
                String[] chosen = words.length > 2 ? (words[1] + " " + words[2]).split(" ") : new String[]{words[1]};
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = new java.io.File(android.os.Environment.getExternalStorageDirectory(), chosen[i]).getAbsolutePath();
                }
                try {
                    // The media picker takes only the first path, as one row clicked; any other
                    // top activity is assumed to be showing the file picker as its latest dialog.
                    if (stack.peek() instanceof MediaPickerActivity) {
                        Device.pick((ListView) shadowOf(stack.peek()).getContentView(), chosen[0]);
                    } else {
                        Device.pick(ShadowDialog.getLatestDialog(), chosen);
                    }
                } catch (Exception e) {
                    System.out.println("! no file picker: " + e);
                }
                break;
            case "scan":
                ((ScanActivity) stack.peek()).handleResult(new Result(words[1], null, null, BarcodeFormat.QR_CODE));
                break;
            case "show":
                break;
            default:
                System.out.println("! commands: show, tap ID, type ID TEXT, drag ID X,Y X,Y..., back, wait MS, scan TEXT, pick PATH..., quit");
        }
    }

    /** Starts what the top activity asked for and pops finished activities, handing results back. */
    private void settle() {
        // Each pass idles the looper, then either starts one pending activity or pops a finishing
        // top, and repeats until a pass changes nothing.
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            // The deque iterates from its head, so the top activity's request is found first, but
            // requests from lower activities are started too.
            for (Activity activity : stack) {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                // Fetching a request consumes it, so an intent without an explicit component is
                // dropped, because there is no class to build.
                if (next != null && next.intent.getComponent() != null) {
                    start(next.intent, next.requestCode);
                    changed = true;
                    break;
                }
            }
            // A finishing top is popped only in a pass that started nothing, so its own pending
            // start requests are handled first.
            if (!changed && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                int requestCode = requestCodes.pop();
                ShadowActivity shadow = shadowOf(done);
                // Only a non-negative code gets a result, which excludes the root pushed with -1.
                if (!stack.isEmpty() && requestCode >= 0) {
                    // The request is identified to the shadow by an intent naming the finished
                    // activity's class.
                    shadowOf(stack.peek()).receiveResult(new Intent(done, done.getClass()),
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                changed = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            // The component's class name is loaded as is; the cast is unchecked because the name
            // carries no type.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            stack.push(started);
            requestCodes.push(requestCode);
            // The scan result is delivered at once, before settle() runs, so the scanner finishes
            // in the same settle loop.
            if (started instanceof ScanActivity && QR != null) {
                // the camera is a device: the scanner's result is the payload given at the start
                ((ScanActivity) started).handleResult(new Result(QR, null, null, BarcodeFormat.QR_CODE));
            }
        } catch (ClassNotFoundException e) {
            // An unknown class is reported and nothing is pushed, so the stacks stay in step.
            System.out.println("! cannot start " + intent);
        }
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(no activity: the app has closed)");
            return;
        }
        Activity top = stack.peek();
        List<View> windows = windows();
        // Every window but the last is a dialog, the latest printed first.
        for (View window : windows.subList(0, windows.size() - 1)) {
            System.out.println("== dialog");
            print(window, 0);
        }
        System.out.println("== " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
        View root = top.getWindow().getDecorView();
        print(root, 0);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Before layout the decor view measures zero, and a bitmap of that size cannot be created,
        // so no screenshot is saved then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // the dialogs showing, over the screen, the latest on top
            for (int i = windows.size() - 2; i >= 0; i--) {
                int[] at = new int[2];
                windows.get(i).getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                windows.get(i).draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void print(View view, int depth) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids from the app's own resource package (top byte 0x7f) are named; framework ids
        // and generated ids are left out.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        // Views with no id and nothing to show are not printed, but their children still are, one
        // level deeper, so indentation follows the real tree depth.
        if (id != null || line.length() > 0) {
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName()
                    + (id != null ? " #" + id : "") + " " + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
