/*
 * Sends the standard map broadcasts: overview on or off, main or side road, a saved-place lookup
 * and a route to a given point. It also reads a single Chinese numeral. navigateToSavedPlace
 * clears AsrService.selectedPoi and sends the request. It then polls on a new thread for that
 * field to be filled, and either routes there through navigateToPoi or plays the empty
 * home/company sound.
 */
package app.asr.command;

import android.content.Intent;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.AsrService;

import com.hondamaster.pro.R;

public class NavigationHelper {
	public AsrService service;

	public NavigationHelper(AsrService service) {
		this.service = service;
	}

	// -------------------- 公共广播（供内部任务调用） --------------------

	public static void sendOverviewBroadcast(boolean show) {
		Intent overviewIntent = new Intent();
		overviewIntent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
		overviewIntent.putExtra("KEY_TYPE", 10006);
		overviewIntent.putExtra("EXTRA_IS_SHOW", show ? 0 : 1);
		// The broadcast also reaches a map app that is not running.
		overviewIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		MyApplication.appContext.sendBroadcast(overviewIntent);
	}

	public static void sendMainRoadBroadcast(boolean mainRoad) {
		Intent roadIntent = new Intent();
		roadIntent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
		roadIntent.putExtra("KEY_TYPE", 12013);
		roadIntent.putExtra("EXTRA_TYPE", mainRoad ? 0 : 1);
		roadIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		MyApplication.appContext.sendBroadcast(roadIntent);
	}

	// -------------------- 辅助方法 --------------------

	public final int chineseNumberToInt(String chinese) {
		if (chinese.equals("一")) return 1;
		if (chinese.equals("二")) return 2;
		if (chinese.equals("三")) return 3;
		if (chinese.equals("四")) return 4;
		if (chinese.equals("五")) return 5;
		if (chinese.equals("六")) return 6;
		if (chinese.equals("七")) return 7;
		if (chinese.equals("八")) return 8;
		if (chinese.equals("九")) return 9;
		if (chinese.equals("十")) return 10;
		return 0;
	}

	public final void navigateToSavedPlace(boolean saved) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
		broadcastIntent.putExtra("KEY_TYPE", 10045);
		// true sends type 1 and false sends type 2; the home task passes true and the company task
		// passes false.
		broadcastIntent.putExtra("EXTRA_TYPE", saved ? 1 : 2);
		broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// The field is cleared before the request so a place left from an earlier request is not
		// taken as the answer, and the map's answer to this one is kept.
		AsrService.selectedPoi = null;
		MyApplication.appContext.sendBroadcast(broadcastIntent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls once a second, five times at most, so the answer must arrive within about
				// five seconds. A thrown exception is ignored and the loop goes on.
				for (int retry = 0; retry < 5; retry++) {
					try {
						Thread.sleep(1000L);
						if (AsrService.selectedPoi != null) {
							break;
						}
					} catch (Exception e) {
					}
				}
				// The field is read once into a local so that name and coordinates come from one
				// object; the route or the sound then runs on this background thread.
				AsrService.PoiLocation poi = AsrService.selectedPoi;
				if (poi != null) {
					// 调用 navigateToPoi
					navigateToPoi(poi.poiName, poi.longitude, poi.latitude);
				} else {
					service.playRaw(R.raw.asr_empty_home_company);
				}
			}
		}).start();
	}

	/**
	 * 使用 POI 信息启动导航
	 */
	public final void navigateToPoi(String poiName, double lon, double lat) {
		// Clearing the list here means a later mode-1 pick finds no list once a route has been
		// started.
		AsrService.searchResults = null;
		Intent intent = new Intent();
		intent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
		intent.putExtra("KEY_TYPE", 10007);
		intent.putExtra("EXTRA_DNAM", poiName);
		intent.putExtra("EXTRA_DLON", lon);
		intent.putExtra("EXTRA_DLAT", lat);
		intent.putExtra("EXTRA_DEV", 0);
		intent.putExtra("EXTRA_M", -1);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);   // 重要：通知高德地图
		MyApplication.appContext.sendBroadcast(intent);
	}
}
