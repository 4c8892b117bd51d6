/* Stand-in for BetterVideoPlayer's CaptionsView (com.halilibo.bettervideoplayer.subtitle), which no registry serves:
   a text line over the video that loads SubRip captions from a URI on a background thread, decodes them with
   ExoPlayer's SubripDecoder, and shows the cue for the position the player gives it. */
package com.halilibo.bettervideoplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.subrip.SubripDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class CaptionsView extends TextView {
    /**
     * Only SUBRIP exists here, and setCaptionsSource never reads its mime argument;
     * BetterVideoPlayer's CMime also offers WEBVTT.
     */
    public enum CMime {
        SUBRIP
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Subtitle subtitle;
    private Cue shown;
    private int generation;

    public CaptionsView(Context context) {
        this(context, null);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setShadowLayer(3, 1, 1, Color.BLACK);
    }

    /** Loads captions from uri (http, https, content, file or a path); null clears them. */
    public void setCaptionsSource(Uri uri, CMime mime) {
        final int loading = ++generation;
        subtitle = null;
        shown = null;
        setText("");
        if (uri == null) {
            return;
        }
        new Thread(() -> {
            Subtitle decoded;
            try {
                decoded = decode(read(uri));
            } catch (Exception e) {
                Log.w("CaptionsView", "Captions not loaded from " + uri, e);
                decoded = null;
            }
            Subtitle result = decoded;
            mainHandler.post(() -> {
                if (loading == generation) {
                    subtitle = result;
                }
            });
        }).start();
    }

    /** Shows the cue that covers positionMs, or nothing. */
    public void showAt(int positionMs) {
        List<Cue> cues = subtitle == null ? null : subtitle.getCues(positionMs * 1000L);
        Cue found = cues == null || cues.isEmpty() ? null : cues.get(0);
        if (found != shown) {
            shown = found;
            setText(found != null ? found.text : "");
        }
    }

    private byte[] read(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            in = new URL(uri.toString()).openStream();
        } else if (scheme == null) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    // The decoder works on its own thread; its output buffer is the whole subtitle
    private static Subtitle decode(byte[] bytes) throws Exception {
        SubtitleDecoder decoder = new SubripDecoder();
        try {
            SubtitleInputBuffer input = decoder.dequeueInputBuffer();
            input.ensureSpaceForWrite(bytes.length);
            input.data.put(bytes);
            input.flip();
            decoder.queueInputBuffer(input);
            Subtitle output;
            while ((output = decoder.dequeueOutputBuffer()) == null) {
                Thread.sleep(10);
            }
            return output;
        } finally {
            decoder.release();
        }
    }
}
