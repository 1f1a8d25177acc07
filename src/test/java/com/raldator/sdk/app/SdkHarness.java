package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblelio.fusionsdk.adapter.SDKyouquAdapter;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountFloatingLayer;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.NoticeFloatingLayer;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;
import com.raldator.sdk.server.PlatformServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A game that loads the SDK through its adapter, against the platform server stand-in; the SDK's
 * static state is cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {
    protected static PlatformServer server;
    protected SDKyouquAdapter adapter;
    protected GameActivity game;

    /** The game's activity: hands its results to the adapter, as the host does. */
    public static class GameActivity extends Activity {
        SDKyouquAdapter adapter;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            adapter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Before
    public void startGame() throws Exception {
        for (String f : new String[]{"cfg", "iLoginListener", "iPayListener"}) {
            setStatic(RaldaTorSDK.class, f, null);
        }
        setStatic(RaldatorXF.class, "floatingLayer", null);
        setStatic(RaldatorXF.class, "mContext", null);
        clearToast();
        HttpImpl.API_URL = null;
        HttpImpl.NAME = null;
        NoticeFloatingLayer.mNotice = null;
        AccountFloatingLayer.isRun = false;
        GiftBagActivity.vip = GiftBagActivity.yz = 0;
        GiftBagActivity.yztime = null;
        MobileAccountActivity.activity = null;

        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        adapter = new SDKyouquAdapter();
        game.adapter = adapter;
        adapter.initSDK(game);
        if (server == null) {
            server = new PlatformServer(HttpImpl.API_SERVER, RaldaTorSDK.mGame, RaldaTorSDK.mKey).start();
        }
        server.reset();
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected int id(String name) {
        return Util.getIdByName(game, "id", name);
    }

    protected String str(String name) {
        return game.getString(Util.getStringIdByName(name));
    }

    /** Points the SDK at a port nobody listens on, so each request fails as with no network. */
    protected static void goOffline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpImpl.API_URL = null;
            HttpImpl.API_SERVER = "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** The view of that name in an activity, a dialog or a view. */
    protected View find(Object root, String name) {
        View top = root instanceof Activity ? ((Activity) root).getWindow().getDecorView()
                : root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        return top.findViewById(id(name));
    }

    protected void click(Object root, String name) {
        View v = find(root, name);
        assertNotNull(name, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Object root, String name, String text) {
        ((TextView) find(root, name)).setText(text);
    }

    /** The text of the SDK's last toast, or null. */
    protected String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(id("raldator_toast_tv"))).getText().toString();
    }

    /** Waits for the SDK's toast and lets the next one through. */
    protected void awaitToast(String text) throws Exception {
        await(() -> text.equals(toast()));
        clearToast();
    }

    /** Lets the next toast through at once (ToastView drops one within two seconds of another). */
    protected static void clearToast() throws Exception {
        setStatic(ToastView.class, "mTime", 0L);
    }

    /** Builds the activity the SDK asked to start, as the system would. */
    protected <T extends Activity> T launch(Class<T> cls) {
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** An account the platform already holds. */
    protected static PlatformServer.Account account(String name, String pass, String phone) {
        PlatformServer.Account a = new PlatformServer.Account();
        a.uid = Integer.toString(200000 + server.accounts.size());
        a.name = name;
        a.pass = pass;
        a.phone = phone;
        server.accounts.add(a);
        return a;
    }

    /** The login screen with its options shown, as the player opens it from the game. */
    protected NewLoginActivity openLogin() {
        adapter.login(game, "");
        NewLoginActivity login = launch(NewLoginActivity.class);
        await(() -> HttpImpl.API_URL != null);
        return login;
    }

    /** Waits until the activity starts another for this request code, and returns that start. */
    protected static ShadowActivity.IntentForResult awaitStartForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        await(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode == requestCode) {
                    got[0] = r;
                }
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** The overlays added to the window manager that hold a view of this id. */
    protected List<View> overlays(String viewId) {
        List<View> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v.findViewById(id(viewId)) != null) {
                found.add(v);
            }
        }
        return found;
    }

    /** Logs a new guest in through LoginAPI, as every login screen does. */
    protected LoginInfo guestLogin() {
        final String[] body = new String[1];
        new LoginAPI().post("/tourist", null, new INetListener() {
            @Override
            public void Success(int action, String data) {
                body[0] = data;
            }

            @Override
            public void Error(int action) {
                body[0] = "";
            }
        }, 0, game);
        await(() -> body[0] != null);
        return new LoginAPI().JsonLogin(game, body[0]);
    }
}
