/*
 * Samples the device-wide received-byte total from TrafficStats once a second on a Timer thread.
 * It posts the change, in KB rounded to one decimal place, to the given Handler as a Message with
 * what set to 1. start resets the baseline and replaces any running timer, and stop cancels it.
 * getSpeed updates lastRxBytes, so calling it outside the timer changes the next value that gets
 * posted.
 */
package com.cylenex.iptv.helper;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedMonitor implements Serializable{
	/**
	 * Static, so every instance shares it and each constructor overwrites it.
	 */
	static int sourceId;
	private long lastRxBytes = 0;
	private Context context;
	private Handler handler;
	private Timer timer = null;


	/**
	 * Because this is 1, tickCounter always equals it on entry, so every tick sends a message.
	 */
	private final int sendEveryTicks=1;
	private int tickCounter=1;

	public NetworkSpeedMonitor(Context context,Handler handler, int sourceId) {
		this.context=context;
		this.handler=handler;
		this.sourceId=sourceId;
	}

	public static long getTotalRxBytes() {
		return TrafficStats.getTotalRxBytes();
	}

	public double getSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();

		// A zero baseline counts as the first sample, so the first reading is 0 rather than the
		// whole running total.
		if (lastRxBytes == 0)
			lastRxBytes = nowTotalRxBytes;
		long speed = nowTotalRxBytes - lastRxBytes;
		lastRxBytes = nowTotalRxBytes;
		// Example: a difference of 153600 bytes gives 150.0. Since ticks are one second apart,
		// this is KB per second.
		return new BigDecimal(speed / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public void start() {
		lastRxBytes = getTotalRxBytes(); 
		if (timer != null) { 
			timer.cancel();
			timer = null;
		}
		timer = new Timer(); 
		// The first message arrives one second after start, and later ones follow every second.
		timer.schedule(new TimerTask() {
			public void run() {
				if(tickCounter==sendEveryTicks) {
					Message m=new Message();
					m.what=1;
					m.obj=getSpeed();
					handler.sendMessage(m);
					tickCounter=1;
				}
				else tickCounter++;
			}
		}, 1000, 1000);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
