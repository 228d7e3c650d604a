/*
 * The device's part, played under Robolectric for the start and the tests: not app code. It starts
 * the backend stand-in on this machine and points the app at it, allows the manifest's permissions
 * (the user taps "allow"), tells MediaPlayer what a decoder would report, runs the main looper on
 * the wall clock, and builds each activity and service the app starts (finishing those it finishes),
 * as Android would. It adds nothing the device wouldn't do.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class Device {
    /** What MediaPlayer reports for any source: its length and how long it takes to prepare. */
    public static final int MEDIA_MILLIS = 60000, PREPARE_MILLIS = 50;

    public final Application app = RuntimeEnvironment.getApplication();
    /** The back stack, bottom first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app started for other apps (browser, store, share...). */
    public final List<Intent> outside = new ArrayList<>();
    /** Every intent an activity of the app was opened with, in order. */
    public final List<Intent> opened = new ArrayList<>();
    /** Screens and texts as they came, when printing. */
    private final boolean print;
    private String lastShown = "";
    private int toasts;
    private long clock = System.currentTimeMillis();

    public Device(boolean print) throws Exception {
        this.print = print;
        StubServer.start();
        StubServer.pointAppHere();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, PREPARE_MILLIS));
    }

    /** Taps the app's icon: the manifest's launcher activity. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(main);
    }

    /** Opens an activity of the app from an intent, as the system does for startActivity. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        opened.add(intent);
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.get(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() != type) continue;
                while (stack.size() > i + 1) close(stack.get(stack.size() - 1));
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    ActivityController<? extends Activity> existing = stack.get(i);
                    existing.newIntent(intent);
                    return existing.get();
                }
                close(stack.get(i));
                break;
            }
        }
        ActivityController<? extends Activity> below = top();
        if (below != null) below.pause();
        ActivityController<? extends Activity> created = Robolectric.buildActivity(type, intent).setup();
        stack.add(created);
        if (created.get().isFinishing()) {
            close(created);
        } else if (below != null && stack.contains(below)) {
            below.stop();
        }
        return created.get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Takes a finished activity off the stack; the one below it comes back. */
    private void close(ActivityController<? extends Activity> c) {
        boolean wasTop = c == top();
        stack.remove(c);
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            c.destroy();
        }
        ActivityController<? extends Activity> back = top();
        if (wasTop && back != null && !back.get().isFinishing()) back.restart().resume();
    }

    /** The activity on top, as the user sees it. */
    public Activity current() {
        return top() == null ? null : top().get();
    }

    /** Presses the device's back key on the top activity: the key goes down and up, as on a device. */
    public void back() {
        Activity top = current();
        if (top != null) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        step();
    }

    /**
     * Pulls the view down by the finger, as the user pulls to refresh; false when that starts no
     * refresh. Robolectric plays the spinner's animation but draws no frame, so the spinner is told
     * that its animation ended, as the last frame drawn would tell it.
     */
    public boolean pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
        if (!swipe.isRefreshing()) return false;
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        View spinner = (View) circle.get(swipe);
        until(() -> spinner.getAnimation() == null, 5000);
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(spinner);
        step();
        return true;
    }

    /** One turn of the device: the clock moves on, the main looper runs, started parts are built. */
    public boolean step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        // A stop reaches the service before an activity started after it is created.
        boolean changed = stopServices();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            ComponentName c = next.getComponent();
            if (c == null) {
                ResolveInfo own = app.getPackageManager().resolveActivity(new Intent(next).setPackage(app.getPackageName()), 0);
                if (own != null) c = new ComponentName(app, own.activityInfo.name);
            }
            if (c != null && c.getPackageName().equals(app.getPackageName())) {
                open(new Intent(next).setComponent(c));
            } else {
                outside.add(next);
                if (print) System.out.println("-> outside the app: " + next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped before started: an app that restarts its service stops it first.
        changed |= stopServices();
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            startService(next);
        }
        for (ServiceController<? extends Service> s : new ArrayList<>(services.values())) {
            if (shadowOf(s.get()).isStoppedBySelf()) {
                services.values().remove(s);
                s.destroy();
                changed = true;
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName c : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = c;
            running.add(info);
        }
        // What ActivityManager.getRunningServices reports: the services running now.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                close(c);
                changed = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return show() | changed;
    }

    private boolean stopServices() {
        boolean stopped = false;
        Intent next;
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(next.getComponent());
            if (s != null) {
                s.destroy();
                stopped = true;
            }
        }
        return stopped;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName c = intent.getComponent();
        ServiceController<? extends Service> s = services.get(c);
        if (s == null) {
            try {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(c, s);
        } else {
            s.withIntent(intent);
        }
        s.startCommand(0, services.size());
    }

    /** Runs the device until nothing new has happened for quietMillis, at most maxMillis. */
    public void settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) quietSince = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the device until the condition holds; false when it doesn't within maxMillis. */
    public boolean until(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts the top screen shows now, its dialog's first. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out);
        if (current() != null) texts(current().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.append(" | ").append(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /** Prints the top screen when what it shows has changed; true when it did. */
    private boolean show() {
        String now = current() == null ? "(no screen)" : current().getClass().getName() + screen();
        boolean changed = !now.equals(lastShown);
        if (changed && print) System.out.println("== " + now);
        lastShown = now;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            if (print) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        return changed;
    }
}
