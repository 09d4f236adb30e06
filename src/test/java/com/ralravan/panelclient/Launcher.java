package com.ralravan.panelclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralravan.panelclient.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here, and does the host's part: it starts the
 * activities the app asks for, hands results back, keeps the main looper running, and prints what
 * the screen shows after each command read from standard input (and saves target/screen.png).
 * Commands: show, tap ID, type ID TEXT, drag ID X,Y X,Y..., back, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        stack.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        requestCodes.push(-1);
        settle();
        show();
        while (true) {
            String command = input.poll(50, TimeUnit.MILLISECONDS);
            if (command == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                settle();
                continue;
            }
            if (command.isEmpty()) {
                continue;
            }
            System.out.println("> " + command);
            if (command.equals("quit") || stack.isEmpty()) {
                break;
            }
            try {
                act(command.split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    private View view(String idName) {
        Activity top = stack.peek();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View view = id == 0 ? null : top.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    private void act(String[] words) {
        switch (words[0]) {
            case "tap":
                view(words[1]).performClick();
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "drag":
                View view = view(words[1]);
                String[] points = words[2].split(" ");
                long now = SystemClock.uptimeMillis();
                for (int i = 0; i < points.length; i++) {
                    String[] xy = points[i].split(",");
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN
                            : MotionEvent.ACTION_MOVE, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                }
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            case "back":
                stack.peek().onBackPressed();
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "show":
                break;
            default:
                System.out.println("! commands: show, tap ID, type ID TEXT, drag ID X,Y X,Y..., back, wait MS, quit");
        }
    }

    /** Starts what the top activity asked for and pops finished activities, handing results back. */
    private void settle() {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity activity : stack) {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent() != null) {
                    start(next.intent, next.requestCode);
                    changed = true;
                    break;
                }
            }
            if (!changed && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                int requestCode = requestCodes.pop();
                ShadowActivity shadow = shadowOf(done);
                if (!stack.isEmpty() && requestCode >= 0) {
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
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup().get());
            requestCodes.push(requestCode);
        } catch (ClassNotFoundException e) {
            System.out.println("! cannot start " + intent);
        }
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(no activity: the app has closed)");
            return;
        }
        Activity top = stack.peek();
        System.out.println("== " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
        View root = top.getWindow().getDecorView();
        print(root, 0);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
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
