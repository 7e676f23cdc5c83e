/*
 * Stand-in for the LÖVE engine's GameActivity (the game host). On create it runs the Lua file
 * named by the intent extra "game" in a new LuaState, then, when the game defines
 * love.runtimeevent(event), makes it TPNEnvironment's runtime-event dispatcher, which hands it
 * the queued events first. It gives Lua love.event.quit(), which finishes the activity. Its
 * lifecycle calls TPNEnvironment's. A Lua error in the file is logged and finishes the activity.
 * Started or brought to the front by a tapped tray notification, it dispatches _launchNotification.
 */
package org.love2d.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;

import plugin.tpnlibrarybase.DataNotification;
import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.LuaCallback;

public class GameActivity extends Activity implements GameActivityInterface {
    private static final String TAG = "GameActivity";

    private FrameLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TPNEnvironment.setCurrentActivity(this);
        contentView = new FrameLayout(this);
        setContentView(contentView);
        TPNEnvironment.onCreate();
        runGame(getIntent().getStringExtra("game"));
        dispatchLaunchNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchLaunchNotification(intent);
    }

    private void dispatchLaunchNotification(Intent intent) {
        DataNotification notification = NotificationSystem.launchNotification(intent);
        if (notification != null)
            TPNEnvironment.dispatchLaunchNotificationEvent(notification);
    }

    private void runGame(String file) {
        LuaState luaState = new LuaState();
        Globals globals = luaState.getGlobals();
        LuaTable event = new LuaTable();
        event.set("quit", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                finish();
                return NONE;
            }
        });
        LuaTable love = new LuaTable();
        love.set("event", event);
        globals.set("love", love);
        try {
            globals.loadfile(file).call();
        } catch (LuaError e) {
            Log.e("Lua", e.getMessage());
            finish();
            return;
        }
        LuaValue handler = globals.get("love").get("runtimeevent");
        if (handler.isfunction()) {
            luaState.pushJavaObject(handler);
            TPNEnvironment.changeRuntimeEventDispatcher(LuaCallback.fromLua(luaState, -1));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TPNEnvironment.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TPNEnvironment.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TPNEnvironment.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPNEnvironment.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TPNEnvironment.onDestroy();
        // Events raised after the game is gone wait for the next one.
        TPNEnvironment.changeRuntimeEventDispatcher(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TPNEnvironment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logException(Exception exception) {
        Log.e(TAG, "Exception reported by a plug-in", exception);
    }

    @Override
    public Activity get() {
        return this;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public ViewGroup getContentView() {
        return contentView;
    }
}
