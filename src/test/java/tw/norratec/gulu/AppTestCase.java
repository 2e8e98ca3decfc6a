package tw.norratec.gulu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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

    /** Another client's credentials from a provider token, leaving the app's own sign-in alone. */
    protected JsonObject login(String provider, String token) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("expires_at", System.currentTimeMillis() / 1000 + 3600);
        return call("POST", "/auth/" + provider, body.toString(), null).getAsJsonObject("data");
    }

    /** The app's current React Native context. */
    protected static ReactContext react() {
        return ((GuluApplication) context()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** The app's native module of the given class, to call as the JavaScript side does. */
    protected static <T extends NativeModule> T module(Class<T> type) {
        return react().getNativeModule(type);
    }

    /** The message (content text) of a material dialog, "" when it has none. */
    protected static String dialogText(Dialog dialog) {
        TextView content = ((MaterialDialog) dialog).getContentView();
        return content == null ? "" : content.getText().toString();
    }

    /** Waits until the latest dialog is a shown material dialog whose title or message contains the text, and returns it. */
    protected static MaterialDialog waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof MaterialDialog && dialog.isShowing()
                        && (((MaterialDialog) dialog).getTitleView().getText().toString().contains(text)
                        || dialogText(dialog).contains(text));
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The device's media store of images, which the photo pickers and the camera flow query. */
    public static class Media extends ContentProvider {
        final List<File> images = new ArrayList<File>();

        /** Installs the media store with the given number of small JPEGs, and grants the storage and camera permissions. */
        static Media install(int count) throws Exception {
            Media media = Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
            for (int i = 0; i < count; i++) {
                media.images.add(jpeg(new File(context().getCacheDir(), "dcim_" + i + ".jpg")));
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            return media;
        }

        static File jpeg(File file) throws Exception {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
            return file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Newest first; the id is the 1-based position of the image. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            for (int i = images.size(); i >= 1; i--) {
                if (id == null || id.equals(String.valueOf(i))) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = projection[c].equals(MediaStore.Images.Media.DATA)
                                ? images.get(i - 1).getAbsolutePath() : (Object) i;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(images.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
