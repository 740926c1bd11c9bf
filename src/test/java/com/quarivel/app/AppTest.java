package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.app.activity.LoginActivity;
import com.quarivel.app.activity.MainActivity;
import com.quarivel.app.activity.WelcomeActivity;
import com.quarivel.server.ApiServer;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Random;
import java.util.Scanner;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Drives the app as a person does: from its start, through its screens, against the stand-in server. */
public abstract class AppTest {
    /**
     * One server is shared by every test in the class; rows added by one test stay for the rest.
     */
    protected static ApiServer server;
    /** Each opened activity: the activity that opened it and the intent it was opened with. */
    private final Map<Activity, Object[]> opened = new HashMap<>();

    @BeforeClass
    public static void startServer() {
        // api.url must be set; its port is where the server listens, and post sends to the same
        // base URL.
        server = ApiServer.start(URI.create(System.getProperty("api.url")).getPort());
    }

    protected static void idle() {
        // Runs only tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Gives up after 10 s. The 20 ms sleep lets replies from other threads be posted between
        // checks.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The app as Android starts it: the launcher, which opens MainActivity. */
    protected MainActivity startApp() {
        // open only idles and does not advance the clock, so this needs WelcomeActivity to start
        // MainActivity without a timed delay.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return open(welcome, MainActivity.class);
    }

    /** Opens the activity that {@code from} started last; it must be of class {@code type}. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        idle();
        // getNextStartedActivity consumes the intent, so one start can be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the very intent so its extras arrive; the pair is kept for returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.put(activity, new Object[]{from, intent});
        idle();
        return activity;
    }

    /** Hands a finished activity's result back to the activity that opened it. */
    protected void returned(Activity activity) {
        idle();
        assertEquals(true, activity.isFinishing());
        Object[] from = opened.get(activity);
        // receiveResult matches the opener's request by this intent and delivers the finished
        // activity's result code and data to it.
        shadowOf((Activity) from[0]).receiveResult((Intent) from[1],
                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
    }

    /** A mobile number no test has used. */
    protected static String newMobile() {
        // Always 11 digits: nextInt(90000000) returning 0 gives 13910000000, and the largest gives
        // 13999999999.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** Posts a form to the server as the app does; returns the reply body. */
    protected static String post(String path, String... keyValues) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // Keys go unencoded and values are UTF-8 encoded, leaving a trailing '&'; an odd
            // number of arguments throws and becomes an AssertionError.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
            }
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // An HTTP error status throws here and becomes an AssertionError.
            InputStream in = c.getInputStream();
            // "\\A" makes the whole stream one token; an empty body gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String reply = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return reply;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the server (type 经销商, 车主 or 物流), as another person would have. */
    protected static String register(String password, String type) {
        String mobile = newMobile();
        // The code must be requested first so that lastCode has one to give register.
        post("/Index/sendMsg", "mobile", mobile);
        post("/User/register", "mobile", mobile, "password", password, "code", server.lastCode(mobile),
                "member_type", type);
        return mobile;
    }

    /** Logs in through 我的 and the login screen; back on 我的 afterwards. */
    protected void login(MainActivity main, String mobile, String password) {
        click(main, R.id.activity_main_center);
        click(main, R.id.fragment_center_login_btn);
        final LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.activity_login_uname, mobile);
        type(login, R.id.activity_login_upwd, password);
        click(login, R.id.activity_login_login_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        returned(login);
    }

    /** At the list's top (dy > 0) or end (dy < 0) a person drags a finger across it, lets go; 2 s pass. */
    protected static void pull(ListView list, float dy) {
        // dy > 0 selects the first position; otherwise the second-to-last adapter position, near
        // the end.
        list.setSelection(dy > 0 ? 0 : list.getAdapter().getCount() - 2);
        idle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = dy > 0 ? 10 : list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each dy/10 further: dy 400 gives 40 px steps and a release at y +
        // 400 at t + 110.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of looper time let the list's delayed refresh work run.
        later(2);
    }

    /** Lets the app's delayed work run. */
    protected static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row of the server's table whose key holds that value, or null. */
    protected static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        // Returns the live row under the server lock; it is not copied.
        synchronized (server) {
            for (Map<String, String> r : rows) {
                if (value.equals(r.get(key))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly that text, or of that class. */
    protected static View find(View root, Object textOrClass) {
        // Class matches are exact (no subclasses) and text must match in full; the search is
        // depth-first, the parent before its children.
        if (textOrClass.equals(root.getClass()) || root instanceof TextView
                && textOrClass.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), textOrClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
