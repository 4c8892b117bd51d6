/* Stand-in for Fetch2's DownloadBlock (com.tonyodev.fetch2core), which no registry serves: the byte range one
   connection of a download fills. This stand-in downloads over one connection, so a download has one block. */
package com.tonyodev.fetch2core;

public interface DownloadBlock {
    int getDownloadId();
    int getBlockPosition();
    long getStartByte();
    long getEndByte();
    long getDownloadedBytes();
    int getProgress();
}
