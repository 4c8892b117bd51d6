/*
 * Offers to download and install the YouTube APK, and strips the YouTube player's built-in
 * controls. On yes, showInstallPrompt creates the progress dialog and starts a DownloadTask
 * writing to the ApkFileUtils path. DownloadHandler turns the task's messages into progress
 * updates and, on success, opens the package installer. trimPlayerControls walks the player view
 * tree and keeps only chosen children of the "More options" button's parent. Dialog, task and
 * views live in static fields, so createProgressDialog must run before downloadApk, and the
 * handler reads the same downloader.
 */
package com.cylenex.iptv.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayerView;
import com.cylenex.iptv.R;
import com.cylenex.iptv.download.ApkFileUtils;
import com.cylenex.iptv.download.DownloadTask;

import java.io.File;

public class YouTubeHelper {
	private static ViewGroup bottomGroup;
	private static View moreOptionsView;
	private static View topView;
	private static ViewGroup parentGroup;
	private static boolean updateShown;
	private static ProgressDialog progressDialog;
	private static DownloadTask downloader;
	/**
	 * Depth-first search that returns the first match in child order, or null when none exists.
	 */
	private static View findMoreOptionsButton(ViewGroup parent) {
		for (int q = 0; q < parent.getChildCount(); q++) {
			View v = parent.getChildAt(q);
			if (v != null && v.getContentDescription() != null &&
					v.getContentDescription().equals("More options"))
				return v;
			if (v instanceof ViewGroup) {
				View result = findMoreOptionsButton((ViewGroup)v);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}
	/**
	 * Not cancelable, so only handler messages 3 and 4 dismiss it.
	 */
	private static void createProgressDialog(Context context){
		progressDialog = new ProgressDialog(context, R.style.update_dialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(context.getString(R.string.down_apk));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Order matters: downloadApk shows progressDialog, so the dialog must be created first.
	 */
	private static void onInstallConfirmed(Context ctx, DialogInterface dialog, int which) {
		createProgressDialog(ctx);
		downloadApk(ctx, "https://downloads.example/apk/y.apk");
		dialog.dismiss();
	}
	/**
	 * cancel runs only on No, and it must be non-null because runCallback invokes it directly.
	 */
	public static void showInstallPrompt(Context context, Runnable cancel) {
		DialogHelper.getInstance().showYesNo(context, context.getString(R.string.install_youtube),
				(dialog, which) -> onInstallConfirmed(context, dialog, which),
				(dialog, which) -> runCallback(cancel, dialog, which));
	}
	private static void downloadApk(final Context ctx,String downloadUrl){
		Log.i("tig","downloadUrl=="+downloadUrl);
		progressDialog.show();
		String apkPath = ApkFileUtils.getYoutubeApkPath(ctx);
		Log.i("TAG", apkPath);
		DownloadHandler downloadHandler = new DownloadHandler(ctx);
		downloader = new DownloadTask(downloadUrl, downloadHandler, 1, apkPath);
		downloader.start();
	}
	/**
	 * Depends on the player's internal layout. The button must exist and its parent must have at
	 * least 16 children, or the lookups throw.
	 */
	public static void trimPlayerControls(YouTubePlayerView playerView, View.OnTouchListener ontouch) {
		Log.d("vieww","More");
		View moreOptionsButton = findMoreOptionsButton(playerView);
		Log.d("vieww",moreOptionsButton.getId()+" "+moreOptionsButton.getContentDescription());
		ViewGroup parent = (ViewGroup)moreOptionsButton.getParent();
		Log.d("vieww",""+parent.getChildCount());
		// The ids are captured before any removal, because removing views shifts positions.
		// allowed[4] comes from position 4 and allowed[0] from position 10.
		int[] allowed = new int[] {
				parent.getChildAt(10).getId(),
				parent.getChildAt(5).getId(),
				parent.getChildAt(15).getId(),
				parent.getChildAt(1).getId(),
				parent.getChildAt(4).getId(),
				parent.getChildAt(0).getId()
		};
		// q advances only when a child is kept, because a removal slides the next child into slot
		// q.
		for (int q = 0; q < parent.getChildCount(); ) {
			View child = parent.getChildAt(q);
			if (!DisplayUtils.contains(allowed, child.getId()))
				parent.removeView(child);
			else
				q++;
			// The check runs after q is updated. It therefore matches a kept child that was at
			// position 2, and also any child removed while q is 3. The listener returns false, so
			// touches still reach normal handling.
			if(q==3 && ontouch!=null){
				int finalQ = q;
				child.setOnTouchListener((v, event) -> {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.d("viewwC", child.getId() + "  " + (child.getClass()) + "  " + child.getContentDescription()+"  "+finalQ);
						if (finalQ == 3 && ontouch != null) {
							ontouch.onTouch(child, event);
						}
					}
					return false;
				});
			}
		}
		// The view at original position 4 must be a ViewGroup. Its first child is then removed.
		ViewGroup bottom = parent.findViewById(allowed[4]);
		Log.d("viewwC", bottom.getChildCount() + " "+"bottomc");

		bottom.removeView(bottom.getChildAt(0));
		parentGroup=parent;
		bottomGroup=bottom;
		moreOptionsView=moreOptionsButton;
		topView=parent.findViewById(allowed[0]);
		parent.setFocusable(false);
		bottomGroup.setFocusable(false);
		topView.setFocusable(false);
		moreOptionsView.setFocusable(false);
	}
	private static void runCallback(Runnable callback, DialogInterface dialog, int which){
		callback.run();
	}

	/**
	 * Maps DownloadTask message codes: 1 sets the max to 100, 2 updates the percent, 3 means
	 * finished and 4 means failed.
	 */
	private static class DownloadHandler extends Handler{
		Context context;
		public DownloadHandler(Context context){
			this.context=context;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					progressDialog.setMax(100);
					break;
				case 2:
					Log.i("TAG", "down size == "+ downloader.getDownloadedSize());
					// Float division avoids an integer result of 0. Example: 512 of 2048 bytes
					// gives 0.25 × 100 = 25.
					int percent =   (int)(((float)downloader.getDownloadedSize()/downloader.getFileSize())*100);
					progressDialog.setProgress(percent);
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(context,R.string.down_success,Toast.LENGTH_LONG).show();
					String filePath= ApkFileUtils.getYoutubeApkPath(context);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						data = FileProvider.getUriForFile(context, "com.cylenex.iptv.fileprovider", new File(filePath));
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						data = Uri.parse("file://" + filePath);
					}
					intent.setDataAndType(data, "application/vnd.android.package-archive");
					context.startActivity(intent);
					// After the installer launches, the calling Activity closes itself.
					if(context instanceof Activity){
						((Activity)context).finish();
					}
					break;
				case 4:
					progressDialog.dismiss();
					Toast.makeText(context,R.string.down_failed,Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

}
