package tw.norratec.gulu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import backend.GuluServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.facebook.AccessToken;
import com.linecorp.linesdk.api.LocalLineApiClient;

import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.SNSHelper;
import tw.norratec.gulu.util.ToastUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric against the replacement server (stubs/backend), started on a free
 * loopback port for each test, with the app's host settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected GuluServer server;

    @Before
    public void startServer() throws Exception {
        forgetSingletons();
        server = GuluServer.start(0);
        pointAt(server.url());
    }

    /**
     * Robolectric keeps static fields from one test to the next: the app's singletons would keep
     * the previous test's application, server address and subscribers, and the sign-in stand-ins
     * their tokens.
     */
    static void forgetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{GuluHelper.class, SNSHelper.class, ResourcesService.class,
                ToastUtils.class, LocationManager.class}) {
            setStatic(type, "sInstance");
        }
        setStatic(EventService.class, "mEventService");
        setStatic(EventService.class, "mEventBus");
        AccessToken.setCurrentAccessToken(null);
        LocalLineApiClient.setCurrentToken(null);
    }

    static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Moves every host setting of Configs from the current host to the given one. */
    static void pointAt(String host) throws IllegalAccessException {
        String old = Configs.GULU_HOST;
        for (Field field : Configs.class.getFields()) {
            if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
                String value = (String) field.get(null);
                if (value.startsWith(old)) {
                    field.set(null, host + value.substring(old.length()));
                }
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and lets HTTP calls and background tasks finish, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /** Lets the app's pending work run for a while. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs in to the server with a provider token, and stores the credentials as the login does. */
    protected JsonObject signIn(String provider, String token) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("expires_at", System.currentTimeMillis() / 1000 + 3600);
        JsonObject data = call("POST", "/auth/" + provider, body.toString(), null).getAsJsonObject("data");
        context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Configs.GULU_IDENTITY, data.get(Configs.GULU_IDENTITY).getAsString())
                .putString(Configs.GULU_AUTHORIZATION, data.get(Configs.GULU_AUTHORIZATION).getAsString())
                .commit();
        return data;
    }

    /** A request to the server as another client, with that client's credentials when given. */
    protected JsonObject call(String method, String path, String json, JsonObject credentials) throws IOException {
        Request.Builder builder = new Request.Builder().url(server.url() + path);
        if (credentials != null) {
            builder.header("X-Identity", credentials.get(Configs.GULU_IDENTITY).getAsString())
                    .header("X-Authorization", credentials.get(Configs.GULU_AUTHORIZATION).getAsString());
        }
        builder.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        Response response = new OkHttpClient().newCall(builder.build()).execute();
        return new Gson().fromJson(response.body().string(), JsonObject.class);
    }

    /** Saves what the activity's window shows as a PNG under target/screens. */
    protected static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
