/*
 * Shows a full-screen overlay with the fast number, a sehri or iftari heading and the matching dua
 * in Arabic, Urdu and English, then plays the matching dua audio from the app's assets. showPopup
 * stores the intent, briefly wakes the screen, and posts showPopupRunnable to the main looper,
 * which reads the intent and builds and attaches the view. The view, window manager and player
 * stay in fields so that dismiss, called from the close button or by a caller, can detach the
 * view, notify the single registered listener and release the audio.
 */
package com.cynonix.ramadanassistant.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynonix.ramadanassistant.R;

public class BackgroundPopup {

    private static final String TAG = BackgroundPopup.class.getSimpleName();

    /**
     * Non-null only while the overlay is attached; dismiss sets it back to null.
     */
    private View mView;
    private WindowManager mWindowManager;
    private BackgroundPopupListener mListener;
    /**
     * Null when no audio is loaded; dismiss, the completion callback and the stop branch of
     * playDua each release it and set it back to null.
     */
    private MediaPlayer mPlayer;
    private Context mContext;
    private Handler mainHandler;
    /**
     * Set by showPopup and read later by the posted runnable, so a second showPopup before the
     * post runs replaces the intent the first one would have shown.
     */
    private Intent mIntent;

    public BackgroundPopup(Context context) {
        mContext = context;
        // Bound to the main looper so the posted runnable touches views on the UI thread, whatever
        // thread showPopup is called from.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    public void showPopup(Intent intent) {
        mIntent = intent;
        // The screen is woken before the view is posted, so it is on when the overlay is added.
        wakeDevice();
        mainHandler.post(showPopupRunnable);
    }

    private Runnable showPopupRunnable = new Runnable() {
        @Override
        public void run() {
            // Missing extras fall back to defaults: no sehr_alarm flag gives the iftar variant,
            // and no fast_number shows fast 0.
            boolean isSehri = mIntent.getBooleanExtra("sehr_alarm", false);
            DateTimeHelper.parseStringToDate(mIntent.getStringExtra("time"), "dd-MM-yyyy HH:mm:ss");
            int fastNumber = mIntent.getIntExtra("fast_number", 0);
            boolean hasPermission = true;
            // Before Android 6.0 the overlay permission is granted at install, so it is assumed;
            // without it nothing is shown and no audio plays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermission = Settings.canDrawOverlays(mContext);
            }
            if (hasPermission) {
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // Full-screen window; from Android 8.0 apps must use TYPE_APPLICATION_OVERLAY, and
                // the flags keep the screen on and show the window over the lock screen.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0, 0,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        PixelFormat.RGBA_8888);

                mView = View.inflate(mContext, R.layout.background_popup_layout, null);
                mView.setKeepScreenOn(true);
                mView.setTag(TAG);
                TextView txtInfo = mView.findViewById(R.id.txt_info);
                TextView txtMessage = mView.findViewById(R.id.txt_message);
                TextView lblArabicDua = mView.findViewById(R.id.lbl_arabic_dua);
                TextView lblUrduDua = mView.findViewById(R.id.lbl_urdu_dua);
                TextView lblEnglishDua = mView.findViewById(R.id.lbl_english_dua);

                //populate the view
                txtInfo.setText(String.format("%s Ramzan", AppHelper.getFormattedNumber(fastNumber)));
                // One flag picks the heading, all three dua strings and, further down, the audio
                // file, so the text and the sound always match.
                if (isSehri) {
                    txtMessage.setText(String.format("%s Time", mContext.getString(R.string.lbl_sehri_time)));
                    lblArabicDua.setText(mContext.getString(R.string.dua_sehr_arabic));
                    lblEnglishDua.setText(mContext.getString(R.string.dua_sehr_english));
                    lblUrduDua.setText(mContext.getString(R.string.dua_sehr_urdu));
                } else {
                    txtMessage.setText(String.format("%s Time", mContext.getString(R.string.lbl_iftari_time)));
                    lblArabicDua.setText(mContext.getString(R.string.dua_iftar_arabic));
                    lblEnglishDua.setText(mContext.getString(R.string.dua_iftar_english));
                    lblUrduDua.setText(mContext.getString(R.string.dua_iftar_urdu));
                }

                // Closing runs dismiss, which detaches this view, notifies the listener and
                // releases the player.
                mView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                mView.setVisibility(View.VISIBLE);
                mWindowManager.addView(mView, layoutParams);
                mWindowManager.updateViewLayout(mView, layoutParams);

                // Audio starts only after the view is attached.
                if (isSehri) {
                    playDua("audio/sehr_dua.mp3");
                } else {
                    playDua("audio/iftar_dua.mp3");
                }
            }
        }
    };

    private void wakeDevice() {
        final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
            // The 1 ms timeout makes the lock release itself, so no release call is needed.
            wl.acquire(1L);
        }
    }

    /**
     * Can be called when nothing was shown, because each step checks for null. mView and mPlayer
     * are cleared after removal, so a second call does not remove the view or release the player
     * again, but the listener is notified on every call.
     */
    public void dismiss() {
        if (mView != null && mWindowManager != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }
        if (mListener != null) {
            mListener.onClose();
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void addListener(BackgroundPopupListener listener) {
        mListener = listener;
    }

    private void playDua(String sourcePath) {
        try {
            // If a player is already playing, this call stops and releases it and does not start
            // the new file.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            } else {
                // AssetManager.openFd works only for assets stored uncompressed; if it throws, the
                // catch below leaves the popup shown without sound.
                AssetFileDescriptor descriptor = mContext.getAssets().openFd(sourcePath);
                mPlayer = new MediaPlayer();
                // The offset and length pick the asset's bytes out of the shared descriptor, which
                // can be closed once the data source is set.
                mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();

                mPlayer.setLooping(false);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        mPlayer.start();
                    }
                });
                // Releasing and clearing the field on completion means a later dismiss finds
                // mPlayer null and does not release it again.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mPlayer != null) {
                            mPlayer.release();
                            mPlayer = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            //do nothing
        }
    }
}
