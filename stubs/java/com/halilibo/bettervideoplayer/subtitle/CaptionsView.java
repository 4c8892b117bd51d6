/* Stand-in for BetterVideoPlayer's CaptionsView (com.halilibo.bettervideoplayer.subtitle), which no registry serves:
   a text line over the video that loads SubRip or WebVTT captions from a URI on a background thread and shows the
   cue for the position the player gives it. */
package com.halilibo.bettervideoplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptionsView extends TextView {
    public enum CMime {
        SUBRIP("application/x-subrip"),
        WEBVTT("text/vtt");

        public final String type;

        CMime(String type) {
            this.type = type;
        }
    }

    // "00:01:02,500 --> 00:01:04,000" (SubRip) or "01:02.500 --> 01:04.000" (WebVTT, hours optional)
    private static final Pattern TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})");

    private static final class Cue {
        final int start;
        final int end;
        final CharSequence text;

        Cue(int start, int end, CharSequence text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Cue> cues = Collections.emptyList();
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
        cues = Collections.emptyList();
        shown = null;
        setText("");
        if (uri == null) {
            return;
        }
        new Thread(() -> {
            List<Cue> parsed;
            try {
                parsed = parse(read(uri));
            } catch (IOException e) {
                Log.w("CaptionsView", "Captions not loaded from " + uri, e);
                parsed = Collections.emptyList();
            }
            List<Cue> result = parsed;
            mainHandler.post(() -> {
                if (loading == generation) {
                    cues = result;
                }
            });
        }).start();
    }

    /** Shows the cue that covers positionMs, or nothing. */
    public void showAt(int positionMs) {
        Cue found = null;
        for (Cue cue : cues) {
            if (cue.start <= positionMs && positionMs < cue.end) {
                found = cue;
                break;
            }
        }
        if (found != shown) {
            shown = found;
            setText(found != null ? found.text : "");
        }
    }

    private String read(Uri uri) throws IOException {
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
            String text = bytes.toString("UTF-8");
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } finally {
            in.close();
        }
    }

    private static int millis(Matcher m, int group) {
        String hours = m.group(group);
        return ((hours != null ? Integer.parseInt(hours) : 0) * 3600
                + Integer.parseInt(m.group(group + 1)) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000
                + Integer.parseInt(m.group(group + 3));
    }

    @SuppressWarnings("deprecation")
    private static List<Cue> parse(String text) {
        List<Cue> result = new ArrayList<>();
        String[] lines = text.split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = TIMING.matcher(lines[i]);
            if (!m.find()) {
                continue;
            }
            List<String> body = new ArrayList<>();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                body.add(lines[++i]);
            }
            result.add(new Cue(millis(m, 1), millis(m, 5), Html.fromHtml(TextUtils.join("<br>", body))));
        }
        return result;
    }
}
