package com.dalviren.you;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test harness: one stand-in server per JVM, the app pointed at it before each test, waits on
 * the main looper, and Glide torn down after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StandInServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new StandInServer();
        }
        HttpHelper.HTTP_URL = server.url();
        OSSConfig.OSS_BUCKET_HOST_ID = server.url();
        OSSConfig.IMAGE_URL_PRE = server.url() + "/" + OSSConfig.OSS_BUCKET + "/";
        // an IP endpoint takes the bucket in the path and its Host header from the configuration
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setIpWithHeader(server.url().substring("http://".length()));
        MainApplication.oss = new OSSClient(RuntimeEnvironment.getApplication(), OSSConfig.OSS_BUCKET_HOST_ID,
                new OSSPlainTextAKSKCredentialProvider(OSSConfig.ACCESS_KEY_ID, OSSConfig.ACCESS_KEY_SECRET),
                configuration);
        forgetFileProviderRoots();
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
        GlideReset.tearDown();
    }

    /** Runs the main looper until done holds (the server answers on other threads). */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the action, waits for the toast it brings and returns its text. */
    public static String toastAfter(Runnable action) {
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_username, phone);
        type(root, R.id.et_password, password);
        int toasts = ShadowToast.shownToastCount();
        click(root, R.id.login_button);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
