package com.cylenex.iptv.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.google.android.exoplayer2.ui.PlayerView;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;

/**
 * The context must be a BaseActivity, because every call casts it.
 */
public class MusicPresenter {
    private static volatile MusicPresenter instance;
    private Context context;
    private static Object lock = new Object();

    public MusicPresenter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. A call with another context replaces the kept
     * instance with one made with it, so a recreated activity gets its own.
     */
    public static MusicPresenter getInstance(Context context) {
        MusicPresenter _instance = instance;
        if (_instance == null || _instance.context != context) {
            synchronized (lock) {
                _instance = instance;
                if (_instance == null || _instance.context != context) {
                    _instance = new MusicPresenter(context);
                    instance = _instance;
                }
            }
        }
        return _instance;
    }

    /**
     * Each onNext restores the last music, and the fragment is added on completion.
     * setCurrentSection(4) runs before the request starts.
     */
    public void showMusic() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {
                ((BaseActivity) context).playbackHelper.restoreLastMusic();

            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {
                Log.i("tig", "onComplete==");
                ((BaseActivity) context).fragmentNavigator.addFragment("fragment_music", R.id.frame_content);
            }
        };
        ((BaseActivity) context).appState.setCurrentSection(4);
        ((BaseActivity) context).requestManager.setCallback(resultCallback);

        ((BaseActivity) context).requestManager.loadMusics();
    }

    /**
     * Artwork of the current music. Non-Bitmap results are ignored. On error the image_not_found
     * drawable is shown instead. Needs getSelectedMusic() to be non-null.
     */
    public void loadMusicArtwork(final PlayerView playerView) {

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {
                if (data instanceof Bitmap) {
                    playerView.setDefaultArtwork(new BitmapDrawable(context.getResources(), (Bitmap) data));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Decoded again on every error; nothing is cached.
                Bitmap bitmap = BitmapFactory.decodeResource
                        (context.getResources(), R.drawable.image_not_found);
                playerView.setDefaultArtwork(new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onComplete() {

            }

        };
        ((BaseActivity) context).requestManager.setCallback(resultCallback);

        ((BaseActivity) context).requestManager.loadImage
                (((BaseActivity) context).appState.getSelectedMusic().getPicture());

    }
}
