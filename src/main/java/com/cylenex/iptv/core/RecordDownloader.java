/*
 * Downloads stream recordings into app storage through one Fetch instance and keeps a
 * RecordDatabase row for each one. init must run first: it stores the Context and listener in
 * static fields, creates the records list and the Fetch instance, measures the stored recordings
 * and registers the Fetch callbacks. enqueueDownload adds a (Request, Record) pair to records,
 * queues the request and writes a row. The Fetch callbacks then forward completion, removal and
 * failure to the RecordListener and drop the pair through removeDownload. fetchDuration opens a
 * short-lived ExoPlayer to learn a file's length, and updateDuration either saves that length or
 * deletes the row.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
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

public class RecordDownloader {
    /**
     * Links each Fetch request queued in this process to its Record. init creates it empty, so it
     * does not survive a restart, and the find methods throw NullPointerException if init has not
     * run.
     */
    public static List<Pair<Request,Record>> records;
    private static Fetch fetch;
    public static String recordsFolder ="Records";
    public static String nameSeparator ="_0_";
    public static String extension ="mp4";

    private static RecordListener listener;
    private static Context context;
    /**
     * Passed to setDownloadConcurrentLimit, so Fetch runs one download at a time and queues the
     * rest.
     */
    private static int concurrentDownloads = 1;

    /**
     * Matches the stored request's getId() against the getId() of download.getRequest(). Returns null when no
     * queued pair matches.
     */
    public static Record findRecordByDownload(Download download) {
        for (final Pair<Request, Record> record : records) {
            if (record.first.getId()==download.getRequest().getId()){
                return record.second;
            }
        }
        return null;
    }
    /**
     * Compares the Record's own URL, which is the address given to new Request in enqueueDownload,
     * not the local file path. enqueueDownload uses this lookup to reject a URL that is already
     * queued.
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
        fetch.isClosed();

    }
    /**
     * Runs in init before the Fetch listener is added. Stored rows hold the local file path
     * written by enqueueDownload, so each stored file is opened with ExoPlayer. Each duration
     * arrives later through the player callback, and updateDuration then saves it or deletes the
     * row.
     */
    private static void restoreRecords(Context context) {
        RecordDatabase database=new RecordDatabase(context);
        final List<Record> dbRecords = database.getAllRecords();
        for (final Record record : dbRecords) {
            Log.d("ssssa",""+record.getName()+"  "+record.getUrl());
            RecordDownloader.fetchDuration(record.getUrl(), context, duration -> RecordDownloader.updateDuration(record, database, duration));
        }
    }



    public static void init(Context context, RecordListener recordListener){
        // A second call returns here, so the first Context and listener stay in place and any
        // listener passed later is ignored.
        if (fetch != null) {
            return;
        }
        RecordDownloader.listener = recordListener;
        RecordDownloader.context=context;
        // Created before restoreRecords and before the listener is registered, so removeDownload
        // in the callbacks always has a list to search.
        records =new ArrayList<>();
        FetchConfiguration fetchConfig = new FetchConfiguration.Builder(context)
                .enableLogging(true)
                .enableFileExistChecks(false)
                .enableAutoStart(false)
                .setDownloadConcurrentLimit(concurrentDownloads)
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfig);
        close();
        RecordDownloader.restoreRecords(context);
        // Only onAdded, onCompleted, onRemoved and onError reach the RecordListener, and each one
        // skips a null listener. The other callbacks only log, except onCancelled and onDeleted,
        // which also drop the pair.
        FetchListener fetchListener = new FetchListener() {
            @Override
            public void onWaitingNetwork(Download download) {
                Log.d("tigwn",download.getId()+" : ");
            }

            @Override
            public void onProgress(Download download, long etaInMilli, long downloadedBytesPerSecond) {
                download.getId();
                download.getId();

                int prog=download.getProgress();
                Log.d("tigpro",download.getId()+" : "+prog);


            }

            @Override
            public void onStarted(Download download, List<? extends com.tonyodev.fetch2core.DownloadBlock> downloadBlocks, int totalBlocks) {
                Log.d("tigstar",download.getId()+" : ");
            }

            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {
                download.getId();
                download.getId();
                Log.d("tigque",download.getId()+" : ");
            }

            @Override
            public void onAdded(Download download) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadAdded(download);
                }


                Log.d("tigAdd",download.getId()+" : ");
            }

            // The listener is notified before removeDownload, so findRecordByDownload still finds
            // the pair inside the callback. The same order holds for onRemoved and the error callback.
            @Override
            public void onCompleted(Download download) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadCompleted(download);
                }
                RecordDownloader.removeDownload(download);
                Log.d("tigcomp",download.getId()+" : ");

            }

            @Override
            public void onPaused(Download download) {
                Log.d("tigpau",download.getId()+" : ");

            }

            @Override
            public void onResumed(Download download) {
                Log.d("tigres",download.getId()+" : ");

            }

            // Drops the pair without notifying the listener; onDeleted does the same.
            @Override
            public void onCancelled(Download download) {
                RecordDownloader.removeDownload(download);
                Log.d("tigcan",download.getId()+" : ");
            }

            @Override
            public void onRemoved(Download download) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadRemoved(download);
                }
                RecordDownloader.removeDownload(download);
                Log.d("tigrem",download.getId()+" : ");

            }

            @Override
            public void onDeleted(Download download) {
                RecordDownloader.removeDownload(download);
                Log.d("tigdel",download.getId()+" : ");
            }

            @Override
            public void onError(Download download, Error error, Throwable throwable) {
                RecordListener listener = RecordDownloader.listener;
                if (listener != null) {
                    listener.onDownloadFailed(download, error);
                }
                RecordDownloader.removeDownload(download);
                Log.d("tigeror",download.getId()+" : "+throwable.getMessage()+"  :  "+error.name() );

            }

            @Override
            public void onDownloadBlockUpdated(Download download, com.tonyodev.fetch2core.DownloadBlock downloadBlock, int totalBlocks) {
                Log.d("tigbupd",download.getId()+" : ");

            }
        };
        fetch.addListener(fetchListener);
    }
    /**
     * Deletes the database row, then the file at record.getUrl(); for a stored record that is the
     * local path. File.delete returns false without throwing when no file exists there.
     */
    public static void deleteRecord(Record record) {
        RecordDatabase database = new RecordDatabase(context);
        database.deleteRecord(record);
        File file = new File(record.getUrl());
        file.delete();

    }
    /**
     * Fetch's remove drops the download from Fetch's own tracking but leaves any written file on
     * disk.
     */
    public static void cancelDownload(Request download){
        fetch.remove(download.getId());

    }
    /**
     * A duration of zero or less deletes the row. That covers ExoPlayer's negative
     * unknown-duration value and the 0 reported for a failed load. Otherwise the duration is saved
     * and the state is set to 1, in two separate updates.
     */
    private static void updateDuration(Record record, RecordDatabase database, Long duration) {

        Log.d("ssssa",""+record.getId()+" "+record.getState()+"  "+record.getUrl()+"  "+record.getName()+" "+duration);
        if (duration <= 0) {
            database.deleteRecord(record);
        } else {
            record.setDuration(duration);
            record.setState(1);
            database.updateRecordDuration(record);
            database.updateRecordState(record);
        }
    }
    // Prepares a throwaway player for the stream and reports its duration (0 when playback ends or fails to start)
    public static void fetchDuration(String uri, Context context, final ResultCallback<Long> listener) {
        // Each call builds its own player, and only the listener below releases it.
        com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters build = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder().build();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
        trackSelector.setParameters(build);
        ExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector)
                .build();
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter transferListener = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context,
                RequestManager.getAppVersionTag(context), transferListener);
        // prepare starts loading asynchronously, so the duration is not known yet at this point
        // and is read in the listener instead.
        exoPlayer.prepare(new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(uri)));
        exoPlayer.setPlayWhenReady(true);
        Log.d("tigd","  gf  "+exoPlayer.getDuration());
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("tigd",""+(Player.STATE_READY == playbackState)+"  "+playbackState+"  "+exoPlayer.getDuration());
                // After prepare, the player goes back to IDLE when loading fails, so this branch
                // reports 0 and releases the player.
                if (Player.STATE_IDLE == playbackState) {
                    if (listener != null) {
                        listener.onGetValue(0L);
                    }
                    exoPlayer.release();
                }
                // READY means the media is loaded and getDuration holds the length in
                // milliseconds. For example, a 90-second file reports 90000.
                if (Player.STATE_READY == playbackState) {
                    Long duration = exoPlayer.getDuration();
                    if (listener != null) {
                        listener.onGetValue(duration);
                    }
                    exoPlayer.release();
                }
            }
        });
    }

    private static void logDownloadId(Request downloadRequest) {
        Log.d("tigu",""+downloadRequest.getId());

    }
    private static void logError(Error error) {
        Log.d("tigu",error.getThrowable().getMessage());

    }
    public static boolean enqueueDownload(Record record) {
        Log.d("tigRecod",record.getUrl());

        // A record whose URL is already queued is rejected with false, and nothing is written.
        if (findDownloadByUrl(record.getUrl())!=null) {
            return false;
        }

        // The file is named by the record id with no extension, inside the app's external Records
        // folder. For example, id 42 becomes <external files dir>/Records/42.
        String name = record.getId() + "";

        String recordPath = context.getExternalFilesDir(recordsFolder)+"/"+ name;

        Request request = new Request(record.getUrl(), recordPath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        request.addHeader("User-Agent", RequestManager.getAppVersionTag(context)+" ReC");
        // The pair is added before enqueue, so the callbacks can already find it when Fetch
        // reports on the request.
        records.add(new Pair<>(request, record));
        Log.d("tigRecod",""+request.getId()+"   "+request.getFile()+"  "+request.getUrl()+"  "+record.getImgUrl());
        // Both enqueue callbacks only log. The method returns true as soon as the request is
        // handed to Fetch, before Fetch reports acceptance or failure.
        fetch.enqueue(request, downloadRequest -> {
            RecordDownloader.logDownloadId(downloadRequest);
        }, error -> RecordDownloader.logError(error));


        RecordDatabase db = new RecordDatabase(context);
        // The row keeps the file, which the finished recordings play and delete
        db.insertRecord(new Record(record.getId(), record.getName(), record.getDescription(), recordPath, record.getImgUrl(), record.getDuration(), record.getDate(), record.getResume()));
        return true;
    }
    /**
     * Matches with equals on download.getRequest(), unlike findRecordByDownload. The loop breaks right
     * after remove, so the iterator is never advanced over the modified list. When download.getDownloaded() is
     * zero or less, the row and file are also deleted.
     */
    private static void removeDownload(Download download) {
        for (final Pair<Request, Record> record : records) {
            if (record.first.equals(download.getRequest())) {
                records.remove(record);

                if(download.getDownloaded()<=0){
                    deleteRecord(record.second);
                }
                break;
            }
        }
    }


    /**
     * Single-value callback that fetchDuration uses to deliver a length in milliseconds.
     */
    public interface ResultCallback<T>{
        void onGetValue(T value);
    }
    /**
     * Implemented by whoever calls init and held in a static field, so it outlives the object that
     * passed it.
     */
    public interface RecordListener {
        void onDownloadAdded(Download download);
        void onDownloadCompleted(Download download);
        void onDownloadRemoved(Download download);
        void onDownloadFailed(Download download, Error error);
    }
}
