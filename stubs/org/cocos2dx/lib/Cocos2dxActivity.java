package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not in this repo): the frame that
 * holds the game, and the engine's thread. No scene is drawn.
 */
public abstract class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /** Runs the call on the engine's thread. */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
