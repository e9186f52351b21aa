/*
 * Shows a dark-grey text view as the game screen, sets up FPX, and passes the activity's lifecycle
 * on to FPX.lifecycle. Each forwarded callback first runs the framework's own handling through
 * super and then calls the matching FPX.lifecycle method with the same arguments. onCreate reports
 * the creation to FPX.lifecycle before calling FPX.init with a game_name parameter and a listener
 * that prints each callback's module, function, code, message and data to standard output.
 * onKeyDown gives FPX the first chance at every key and uses the Activity's default handling only
 * when FPX does not consume it.
 */
package com.obterex.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obterex.sdk.fpx.core.FPX;

import java.util.HashMap;
import java.util.Map;

/**
 * The example game's activity: initialises the SDK with a listener that prints each callback,
 * and passes its lifecycle and back key on to the SDK.
 */
public class GameActivity extends Activity {

    /**
     * super.onCreate must run before anything else, as Android requires, and the content view is
     * set before FPX is told about the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Example game");
        game.setGravity(Gravity.CENTER);
        game.setBackgroundColor(Color.DKGRAY);
        setContentView(game);

        // Runs before FPX.init, so FPX.lifecycle already has this activity and its saved state
        // when init is called.
        FPX.lifecycle.onCreated(this, savedInstanceState);
        Map<String, Object> params = new HashMap<>();
        params.put("game_name", "Example game");
        FPX.init(params, (module, function, code, message, data) ->
                System.out.println("[callback] " + module + "." + function + " code=" + code
                        + " msg=" + message + " data=" + data));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FPX.lifecycle.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FPX.lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FPX.lifecycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FPX.lifecycle.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FPX.lifecycle.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FPX.lifecycle.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FPX.lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FPX.lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FPX.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FPX.lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes the SDK's top view, if one is open.
        if (FPX.onKeyDown(keyCode, event)) {
            // Returning true ends the key here, so the Activity's default key handling does not
            // also run for a key FPX used.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
