/*
 * Shows a circular progress ring with a whole-second number over it, counting down from a given
 * total and calling a listener when it reaches zero. The constructor builds both child views.
 * startCountDown then starts the ring's animation and a Timer. Each second, on the timer thread,
 * the timer task posts the current number to the UI thread and decrements the shared
 * remainingSeconds field.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ggsdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends FrameLayout {

    public TextView countText;
    public Paint paint = new Paint();
    public CircleProgressBar progressBar;
    /**
     * Set by startCountDown and then changed only by the timer task; it ends at -1 after the task
     * has shown 0.
     */
    public int remainingSeconds;
    public OnFinishListener listener;

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        //view : 计时progress
        progressBar = new CircleProgressBar(context, null);
        progressBar.setColor(0xffe1e1e1);
        // Starts full so that startCountDown can drain it to 0.
        progressBar.setProgress(100);
        progressBar.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_2_3));
        addView(progressBar);

        //view : 计时text
        countText = new TextView(context);
        float sizeInPixels = context.getResources().getDimension(R.dimen.mi_gg_text_size_sp_14);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixels);
        countText.setTextColor(0xFFFFFFFF);
        countText.setGravity(Gravity.CENTER);
        addView(countText);
    }

    /**
     * 开始倒计时
     */
    public void startCountDown(int totalSeconds, OnFinishListener listener) {
        remainingSeconds = totalSeconds;
        countText.setText(String.valueOf(remainingSeconds));
        this.listener = listener;

        // The duration is passed in milliseconds, e.g. a 5-second countdown becomes 5000.
        progressBar.setProgressWithAnimation(0, totalSeconds*1000);

        // 倒计时startCountDown
        Timer timer = new Timer( "CountDownTimer");
        timer.scheduleAtFixedRate(new TimerTask() {
            private void showSeconds(int seconds) {
                countText.setText(String.valueOf(seconds));
            }

            private void notifyFinished() {
                if (CountDownView.this.listener != null) {
                    CountDownView.this.listener.onFinish();
                }
            }

            @Override
            public void run() {
                // Copied first because the posted lambda needs a value that the later decrement
                // cannot change.
                int seconds = remainingSeconds;
                CountDownView.this.post(() -> showSeconds(seconds));

                // With a total of 5 the task shows 5, 4, 3, 2, 1 and 0 at 0 through 5 seconds,
                // then cancels on 0, so the listener runs after about five seconds.
                if (remainingSeconds == 0) {
                    timer.cancel();   //when count down finish, stop the timer task
                    CountDownView.this.post(this::notifyFinished);
                }

                remainingSeconds--;
            }
        }, 0, 1000 );
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
