package app.asr.command;

import android.content.Intent;

import cn.norlelin.hondamaster.MyApplication;

/**
 * Posted task that asks the map to end the running navigation.
 */
public class StopNavigationTask implements Runnable {
	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
		// 10010 = exit navigation in the map's standard broadcast protocol
		intent.putExtra("KEY_TYPE", 10010);
		// Lets the broadcast reach the map app even while its process is stopped.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		MyApplication.appContext.sendBroadcast(intent);
	}
}
