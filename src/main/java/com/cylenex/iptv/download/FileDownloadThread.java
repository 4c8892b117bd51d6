/*
 * A caller starts one thread per block over the same file and polls isCompleted and
 * getDownloadLength. Both fields are volatile, so the polling thread sees each update.
 */
package com.cylenex.iptv.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads block threadId (1-based) of blockSize bytes with an HTTP Range request and writes it at
 * its offset in the file. isCompleted turns true when the thread ends, also after an error; the
 * shorter getDownloadLength then tells what was written.
 */
public class FileDownloadThread extends Thread {
  private static final int BUFFER_SIZE = 8192;
  private URL url;
  private File file;
  private int blockSize;
  private int threadId;
  private volatile int downloadLength = 0;
  private volatile boolean completed = false;

  public FileDownloadThread(URL url, File file, int blockSize, int threadId) {
    this.url = url;
    this.file = file;
    this.blockSize = blockSize;
    this.threadId = threadId;
  }

  @Override
  public void run() {
    // For blockSize 1000 and threadId 3, start is 2000 and end 2999; the long cast keeps offsets
    // past 2 GB from overflowing int.
    long start = (long) blockSize * (threadId - 1);
    long end = (long) blockSize * threadId - 1;
    HttpURLConnection conn = null;
    // Each thread opens its own handle; "rw" creates the file if missing, and the blocks write
    // disjoint ranges.
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
      conn = (HttpURLConnection) url.openConnection();
      // identity asks for unencoded bytes, so byte positions in the body match file offsets.
      conn.setRequestProperty("Accept-Encoding", "identity");
      // The last block may end past the file; the server then sends up to the file's end.
      conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
      // A server without ranges answers 200 with the whole file, which is right only for block 1.
      int code = conn.getResponseCode();
      if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
        throw new IOException("No partial content for block " + threadId + ": HTTP " + code);
      }
      // Block 1 starts at 0, so a 200 reply with the whole file is written from the right place.
      raf.seek(start);
      byte[] buffer = new byte[BUFFER_SIZE];
      try (InputStream in = new BufferedInputStream(conn.getInputStream())) {
        int len;
        // Each read is capped at what the block still lacks, so downloadLength never passes
        // blockSize even when a 200 reply sends the whole file.
        while (downloadLength < blockSize && (len = in.read(buffer, 0, (int) Math.min(BUFFER_SIZE, blockSize - downloadLength))) != -1) {
          raf.write(buffer, 0, len);
          downloadLength += len;
        }
      }
      Log.i("TAG", "thread " + threadId + " downloaded " + downloadLength);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
      completed = true;
    }
  }

  public int getDownloadLength() {
    return downloadLength;
  }

  public boolean isCompleted() {
    return completed;
  }
}
