package com.cylenex.iptv.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.z;
import com.cylenex.iptv.api.RequestManager;
import com.cylenex.iptv.models.channel.Record;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only link between Fetch downloads and Record rows. init must run first, because fetch,
 * context and records are assigned only there.
 */
public class RecordDownloader {
    /**
     * Each entry pairs a queued Request with its Record. The list lives only in memory and starts
     * empty on every init.
     */
    public static List<Pair<Request,Record>> records;
    private static Fetch fetch;
    public static String recordsFolder ="Records";
    public static String nameSeparator ="_0_";
    public static String extension ="mp4";

    private static RecordListener listener;
    private static Context context;
    private static int concurrentDownloads = 1;

    /**
     * Matches the stored request's a() against the a() of download.o(). Returns null when no
     * queued pair matches.
     */
    public static Record findRecordByDownload(Download download) {
        for (final Pair<Request, Record> record : records) {
            if (record.first.a()==download.o().a()){
                return record.second;
            }
        }
        return null;
    }
    /**
     * Matches on URL equality. enqueueDownload uses this to refuse duplicates. Returns null when
     * none match.
     */
    public static Request findDownloadByUrl(String url) {
        for (final Pair<Request, Record> record : records) {
            if (record.second.getUrl().equals(url)){
                return record.first;
            }
        }
        return null;
    }
    public static void close(){
        fetch.a();

    }
    /**
     * Probes every stored record's duration. Each probe builds its own player, so N records mean N
     * players preparing at once.
     */
    private static void restoreRecords(Context context) {
        RecordDatabase database=new RecordDatabase(context);
        final List<Record> dbRecords = database.getAllRecords();
        for (final Record record : dbRecords) {
            Log.d("ssssa",""+record.getName()+"  "+record.getUrl());
            RecordDownloader.fetchDuration(record.getUrl(), context, duration -> RecordDownloader.updateDuration(record, database, duration));
        }
    }



    /**
     * Only the first call takes effect. Later calls return at the guard, so their listener and
     * context are ignored. concurrentDownloads is read only here.
     */
    public static void init(Context context, RecordListener recordListener){
        if (fetch != null) {
            return;
        }
        RecordDownloader.listener = recordListener;
        RecordDownloader.context=context;
        records =new ArrayList<>();
        FetchConfiguration fetchConfig = new FetchConfiguration.Builder(context)
                .a(true)
                .d(false)
                .c(false)
                .a(concurrentDownloads)
                .a();
        fetch = Fetch.a.a(fetchConfig);
        close();
        RecordDownloader.restoreRecords(context);
        FetchListener fetchListener = new FetchListener() {
            @Override
            public void a(Download download) {
                Log.d("tigwn",download.a()+" : ");
            }

            @Override
            public void a(Download download, long etaInMilli, long downloadedBytesPerSecond) {
                download.a();
                download.a();

                int prog=download.m();
                Log.d("tigpro",download.a()+" : "+prog);


            }

            @Override
            public void a(Download download, List<? extends com.tonyodev.a.c_2> downloadBlocks, int totalBlocks) {
                Log.d("tigstar",download.a()+" : ");
            }

            @Override
            public void a(Download download, boolean waitingOnNetwork) {
                download.a();
                download.a();
                Log.d("tigque",download.a()+" : ");
            }

            @Override
            public void b(Download download) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadAdded(download);
                }


                Log.d("tigAdd",download.a()+" : ");
            }

            // The listener is notified before removeDownload, so findRecordByDownload still finds
            // the pair inside the callback. The same order holds for g and the error callback.
            @Override
            public void c(Download download) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadCompleted(download);
                }
                RecordDownloader.removeDownload(download);
                Log.d("tigcomp",download.a()+" : ");

            }

            @Override
            public void d(Download download) {
                Log.d("tigpau",download.a()+" : ");

            }

            @Override
            public void e(Download download) {
                Log.d("tigres",download.a()+" : ");

            }

            // Drops the pair without notifying the listener; h does the same.
            @Override
            public void f(Download download) {
                RecordDownloader.removeDownload(download);
                Log.d("tigcan",download.a()+" : ");
            }

            @Override
            public void g(Download download) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadRemoved(download);
                }
                RecordDownloader.removeDownload(download);
                Log.d("tigrem",download.a()+" : ");

            }

            @Override
            public void h(Download download) {
                RecordDownloader.removeDownload(download);
                Log.d("tigdel",download.a()+" : ");
            }

            @Override
            public void a(Download download, Error error, Throwable throwable) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadFailed(download, error);
                }
                RecordDownloader.removeDownload(download);
                Log.d("tigeror",download.a()+" : "+throwable.getMessage()+"  :  "+error.name() );

            }

            @Override
            public void a(Download download, com.tonyodev.a.c_2 downloadBlock, int totalBlocks) {
                Log.d("tigbupd",download.a()+" : ");

            }
        };
        fetch.a(fetchListener);
    }
    /**
     * Deletes the database row, then the file at getUrl(). File.delete returns false without
     * throwing when the file is absent, and the result is not checked.
     */
    public static void deleteRecord(Record record) {
        RecordDatabase database = new RecordDatabase(context);
        database.deleteRecord(record);
        File file = new File(record.getUrl());
        file.delete();

    }
    public static void cancelDownload(Request download){
        fetch.c(download.a());

    }
    /**
     * A duration of zero or less deletes the record's row. Otherwise the record is stored with its
     * duration and state 1.
     */
    private static void updateDuration(Record record, RecordDatabase database, Long duration) {

        Log.d("ssssa",""+record.getId()+" "+record.getState()+"  "+record.getUrl()+"  "+record.getName()+" "+duration);
        if (duration <= 0) {
            database.deleteRecord(record);
        } else {
            record.setDuration(duration);
            record.setState(1);
            database.setRecordDuration(record);
            database.setRecordState(record);
        }
    }
    // Prepares a throwaway player for the stream and reports its duration (0 when playback ends or fails to start)
    public static void fetchDuration(String uri, Context context, final ResultCallback<Long> listener) {
        com.google.android.exoplayer2.k.f_2.a_2 trackSelectionFactory = new com.google.android.exoplayer2.k.f_2.a_2();
        h_2 renderersFactory = new h_2(context, 1);
        com.google.android.exoplayer2.k.c_2.c_3 build = new com.google.android.exoplayer2.k.c_2.d_2().a();
        com.google.android.exoplayer2.k.c_2 trackSelector = new com.google.android.exoplayer2.k.c_2(trackSelectionFactory);
        trackSelector.a(build);
        j_2 exoPlayer = k_2.a(context, (ae) renderersFactory, (com.google.android.exoplayer2.k.i) trackSelector,
                (com.google.android.exoplayer2.d.g) null);
        com.google.android.exoplayer2.l.m transferListener = new com.google.android.exoplayer2.l.m();
        com.google.android.exoplayer2.l.o dataSourceFactory = new com.google.android.exoplayer2.l.o(context,
                RequestManager.getAppVersionTag(context), transferListener);
        exoPlayer.a(new com.google.android.exoplayer2.i.n.c_2(dataSourceFactory).a(Uri.parse(uri)));
        exoPlayer.a(true);
        Log.d("tigd","  gf  "+exoPlayer.u());
        exoPlayer.a(new z.c_2() {
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                Log.d("tigd",""+(3 == playbackState)+"  "+playbackState+"  "+exoPlayer.u());
                // Reports 0, which updateDuration treats as grounds to delete the record.
                if (1 == playbackState) {
                    if (listener != null) {
                        listener.onGetValue(0L);
                    }
                    exoPlayer.r();
                }
                // Reports the player's duration; a non-positive value still leads to deletion in
                // updateDuration.
                if (3 == playbackState) {
                    Long duration = exoPlayer.u();
                    if (listener != null) {
                        listener.onGetValue(duration);
                    }
                    exoPlayer.r();
                }
            }
        });
    }

    private static void logDownloadId(Request downloadRequest) {
        Log.d("tigu",""+downloadRequest.a());

    }
    private static void logError(Error error) {
        Log.d("tigu",error.b().getMessage());

    }
    /**
     * Returns false when a pair with the same URL is already queued. The pair is added before
     * handing the request to fetch, so callbacks for it can find the record. The database row is
     * inserted whatever the enqueue outcome, since the fetch callbacks only log.
     */
    public static boolean enqueueDownload(Record record) {
        Log.d("tigRecod",record.getUrl());

        if (findDownloadByUrl(record.getUrl())!=null) {
            return false;
        }

        String name = record.getId() + "";

        // The file is named by record id with no extension. For example, id 42 gives <external
        // files dir>/Records/42.
        String recordPath = context.getExternalFilesDir(recordsFolder)+"/"+ name;

        Request request = new Request(record.getUrl(), recordPath);
        request.a(Priority.HIGH);
        request.a(NetworkType.ALL);
        // The app version tag followed by " ReC".
        request.a("User-Agent", RequestManager.getAppVersionTag(context)+" ReC");
        records.add(new Pair<>(request, record));
        Log.d("tigRecod",""+request.a()+"   "+request.c()+"  "+request.b()+"  "+record.getImgUrl());
        fetch.a(request, downloadRequest -> {
            RecordDownloader.logDownloadId(downloadRequest);
        }, error -> RecordDownloader.logError(error));


        RecordDatabase db = new RecordDatabase(context);
        db.insertRecord(record);
        return true;
    }
    /**
     * Matches with equals on download.o(), unlike findRecordByDownload. The loop breaks right
     * after remove, so the iterator is never advanced over the modified list. When download.h() is
     * zero or less, the row and file are also deleted.
     */
    private static void removeDownload(Download download) {
        for (final Pair<Request, Record> record : records) {
            if (record.first.equals(download.o())) {
                records.remove(record);
                boolean err=false;

                if(download.h()<=0){
                    err=true;
                }
                if(err){
                    deleteRecord(record.second);
                }
                break;
            }
        }
    }


    public interface ResultCallback<T>{
        void onGetValue(T value);
    }
    /**
     * Callbacks run while the download's pair is still in records.
     */
    public interface RecordListener {
        void onDownloadAdded(Download download);
        void onDownloadCompleted(Download download);
        void onDownloadRemoved(Download download);
        void onDownloadFailed(Download download, Error error);
    }
}
