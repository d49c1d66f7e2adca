/*
 * Base for Robolectric tests that run the real screens against one local server shared by every
 * test in the JVM. Before each test it points the HTTP base, the OSS host and a new OSS client at
 * that server. It also clears process-wide singletons and caches that would otherwise carry over
 * from earlier tests, and after each test it tears Glide down. The static helpers act as a user
 * would (typing, clicking, logging in, taking a photo). They wait by pumping the main looper until
 * a condition holds, because the server answers on other threads.
 */
package com.dalviren.you;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.bumptech.glide.GlideReset;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.server.StandInServer;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test harness: one stand-in server per JVM, the app pointed at it before each test, waits on
 * the main looper, and Glide torn down after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static and created lazily, so one server and the data it holds last across all tests. A test
     * that changes that data has to put back whatever later tests read.
     */
    protected static StandInServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new StandInServer();
        }
        // Set before every test, so each test starts with these static settings aimed at the
        // server whatever ran before it.
        HttpHelper.HTTP_URL = server.url();
        OSSConfig.OSS_BUCKET_HOST_ID = server.url();
        // Image URLs become the server URL followed by the bucket name and a slash.
        OSSConfig.IMAGE_URL_PRE = server.url() + "/" + OSSConfig.OSS_BUCKET + "/";
        // an IP endpoint takes the bucket in the path and its Host header from the configuration;
        // the server is also the client's proxy, so the request line holds the whole address, as a
        // current JDK's HttpServer refuses a path that starts with "//"
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setIpWithHeader(server.url().substring("http://".length()));
        configuration.setProxyHost("127.0.0.1");
        // The proxy port is read from the same URL, so the client's traffic reaches the server
        // whatever endpoint it builds.
        configuration.setProxyPort(URI.create(server.url()).getPort());
        MainApplication.oss = new OSSClient(RuntimeEnvironment.getApplication(), OSSConfig.OSS_BUCKET_HOST_ID,
                new OSSPlainTextAKSKCredentialProvider(OSSConfig.ACCESS_KEY_ID, OSSConfig.ACCESS_KEY_SECRET),
                configuration);
        // Both resets run before the test builds any activity, so its screens get the fresh
        // instances.
        forgetFileProviderRoots();
        freshBroadcastsAndEvents();
    }

    /**
     * Screens that earlier tests left open still hear the local broadcasts and the events: each
     * test starts with a fresh LocalBroadcastManager and EventBus, which only its own screens use.
     */
    private static void freshBroadcastsAndEvents() {
        try {
            for (Field singleton : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"),
                    EventBus.class.getDeclaredField("defaultInstance")}) {
                singleton.setAccessible(true);
                // Nulling the static instance fields makes the libraries build a new default
                // instance on next use. A renamed private field fails the test through the
                // AssertionError below.
                singleton.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * FileProvider keeps the roots it read in a static cache, which outlives a test's application
     * and its files directory; each test's camera file must be resolved against its own.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDownGlide() {
        // Runs after every test, including failed ones, so Glide state does not reach the next
        // test.
        GlideReset.tearDown();
    }

    /** Runs the main looper until done holds (the server answers on other threads). */
    public static void idleUntil(BooleanSupplier done) {
        // Waits at most ten seconds. On timeout it returns without failing, so the caller's next
        // assertion reports what did not happen.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the server threads time to post their replies before the looper
                // is drained again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last drain runs whatever the final check's success posted, and still runs once when
        // done already held on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the action, waits for the toast it brings and returns its text. */
    public static String toastAfter(Runnable action) {
        // Counting beforehand means only a toast shown after the action counts. If none comes in
        // time, the text of the latest earlier toast is returned.
        int before = ShadowToast.shownToastCount();
        action.run();
        idleUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Logs in through the real LoginActivity; returns the login screen, whose next started
     * activity is the home screen when the server accepts the phone and password.
     */
    public static LoginActivity logIn(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_username, phone);
        type(root, R.id.et_password, password);
        int toasts = ShadowToast.shownToastCount();
        click(root, R.id.login_button);
        // Returns on either outcome, a started activity or a new toast, so callers can assert
        // which one happened.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /**
     * With the camera and the storage allowed, does the tap that asks for a photo; the camera writes
     * a small JPEG where the screen asked and returns to it.
     */
    public static void takePhoto(Activity screen, Runnable tap) {
        Intent camera = openCamera(screen, tap);
        // The result carries no data; the photo exists only in the file openCamera wrote.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /**
     * As takePhoto, but the camera's result is not yet handed back: returns the intent that
     * started the camera, for the result a test gives later.
     */
    public static Intent openCamera(Activity screen, Runnable tap) {
        // Grants the permissions and declares a camera feature so the screen's checks for them
        // pass before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tap.run();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // Fails the test unless the tap started an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file the provider's address stands for (the app's compress/ folder)
        try (FileOutputStream out = new FileOutputStream(Utils.getPath() + "compress/" + output.getLastPathSegment())) {
            // A real 64×48 JPEG, so code that reads or compresses the photo gets a decodable
            // image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return camera;
    }

    /**
     * The intent as the other side gets it: the system passes intents between activities as
     * parcels, so the lists in their extras arrive as copies.
     */
    public static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Reading must start from position 0; after the write the position sits at the end.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Extras are unparcelled on first access with this loader, so the app's Parcelable
            // types in them, such as CommitOrder lists, can be found.
            copy.setExtrasClassLoader(AppTestCase.class.getClassLoader());
            return copy;
        } finally {
            // The parcel returns to the pool in every case, including a failed read.
            parcel.recycle();
        }
    }

    /**
     * setText sets the text directly, without focus or key events; text watchers on the field
     * still fire.
     */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        // performClick runs the listener at once; any request it starts still needs idleUntil.
        root.findViewById(id).performClick();
    }
}
