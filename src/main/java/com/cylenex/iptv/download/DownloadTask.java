/*
 * Runs on its own thread: reads the file length from the server, splits it into equal blocks and
 * starts one FileDownloadThread per block on the same target file. It then polls those threads
 * once a second and sums their byte counts into downloadedSize for the handler's progress messages
 * until every thread reports completion.
 */
package com.cylenex.iptv.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Splits one download across threadCount FileDownloadThreads and reports to the handler with
 * codes: 1 size known, 2 progress, 3 finished, 4 size unknown or empty, or the connection or
 * the file failed.
 */
public class DownloadTask extends Thread {
  private String tag = "DownLoadTask";
  private String url;
  private int threadCount;
  private Handler handler;//和更新ui界面相关
  /**
   * -1 until run() reads the content length; URLConnection also gives -1 when the server sends no
   * length.
   */
  private int fileSize = -1;//文件大小
  private int downloadedSize = 0;//已完成的大小
  private int blockSize;
  private String filePath;

  public DownloadTask(String src, Handler h, int num, String file) {
    this.url = src;//文件地址
    this.threadCount = num;//下载线程个数
    this.filePath = file;//下载后的文件路径
    this.handler = h;//处理该任务的hanler,用来更新进度
  }

  private void sendMessage(int tag) {//发送消息，告诉主线程更新进度条
    Message msg = new Message();
    msg.what = tag;
    this.handler.sendMessage(msg);
  }

  public int getFileSize() {//返回文件大小
    return fileSize;
  }

  public int getDownloadedSize() {//返回已完成文件大小
    return downloadedSize;
  }

  public void run() {
    FileDownloadThread[] threads = new FileDownloadThread[threadCount];
    try {

      URL urlTmp = new URL(url);//创建一个URL
      Log.i("TAG","download file http path:"+url);
      URLConnection conn = urlTmp.openConnection();
      // Requesting an uncompressed body makes the reported length match the bytes the threads will
      // receive.
      conn.setRequestProperty("Accept-Encoding", "identity");

      //下面的代码用于获取网络上的文件长度
      this.fileSize = conn.getContentLength();//根据响应获取文件大小
      if (fileSize <= 0) {
        sendMessage(4);
        Log.i("TAG","filesize == " + fileSize);
        return;
      } else {
        sendMessage(1);
      }
      // 根据用户指定的线程数来设置每条线程要下载的数据长度blockSize。
      if (fileSize % threadCount == 0) {//能够整除
        blockSize = fileSize / threadCount;
      } else {
        blockSize = fileSize / threadCount + 1;
      }

      Log.i("TAG","fileSize:" + fileSize + "  blockSize:" + blockSize);
      File file = new File(filePath);
      // Only an existing file is replaced with an empty one before the threads start.
      if(file.exists()) {
        file.delete();
        file.createNewFile();
      }

      // 创建指定数目的线程来负责下载文件的不同部分。
      for (int i = 0; i < threads.length; i++) {
        // 创建下载线程，下载大小为blockSize字节的文件内容
        threads[i] = new FileDownloadThread(urlTmp, file, blockSize, (i + 1));
        threads[i].setName("Thread:" + i);
        threads[i].start();//启动线程
      }
      boolean finished = false;
      while (finished == false) {
        // Rebuilt on each pass as the sum of the threads' current counts; finished stays true only
        // if no thread is still incomplete.
        downloadedSize = 0;
        finished = true;
        for (int i = 0; i < threads.length; i++) {
          downloadedSize += threads[i].getDownloadLength();//把每个线程已经下载的大小相加得到总的下载大小
          if (!threads[i].isCompleted()) {
            finished = false;
          }
        }
        // Sent on every pass, including the last, so a final code 2 always comes before code 3.
        sendMessage(2);//发送信息给主线程通知主线程更新进度条,2表示下载进度更新
        Thread.sleep(1000);//每一秒统计一次下载进度
      }
      Log.i("TAG"," all of downloadSize = "+downloadedSize);
      sendMessage(3);//3表示已完成文件下载
    } catch (MalformedURLException e) {
      e.printStackTrace();
      sendMessage(4);
    } catch (IOException e) {
      e.printStackTrace();
      sendMessage(4);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

}
