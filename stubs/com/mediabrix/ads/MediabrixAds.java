/*
 * Stand-in for the Mediabrix interstitial ad SDK, which no registry serves. It gets ready and loads
 * an ad on the main looper (no fill after setNoFill(true)), shows the ad as a plain full-screen
 * dialog with a Close button, and reports shown and closed.
 */
package com.mediabrix.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediabrixAds {

    public interface Listener {
        void onReady();

        void onAdLoaded(boolean filled);

        void onAdShown();

        void onAdClosed();
    }

    private static boolean noFill;

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediabrixAds(final Listener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(!noFill);
            }
        });
    }

    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x4A, 0x14, 0x8C));
        TextView text = new TextView(activity);
        text.setText("Interstitial ad");
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAdClosed();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        listener.onAdShown();
    }
}
