/*
 * Builds a search query from an optional artist and an optional keyword and broadcasts it as a URI
 * to the in-car music app's receiver. When both are present they are joined by one space, e.g. X
 * and Y give X Y. When one is missing, only the other is used, and when both are null the query is
 * empty.
 */
package app.asr.command;

import android.content.Intent;
import android.net.Uri;

import cn.norlelin.hondamaster.MyApplication;

public class MusicSearchHelper {

	public static void sendMusicSearch(String searchKey, String keyword) {
		StringBuilder queryBuilder = new StringBuilder();
		if (searchKey != null) queryBuilder.append(searchKey);
		if (keyword != null) {
			if (searchKey != null) queryBuilder.append(" ");
			queryBuilder.append(keyword);
		}
		String searchQuery = queryBuilder.toString();
		Intent intent = new Intent("com.tencent.qqmusiccar.action");
		intent.setClassName("com.tencent.qqmusiccar",
				"com.tencent.qqmusiccar.app.reciver.BroadcastReceiverCenterForThird");
		// The query is URL-encoded, so "&", "#" and "%" in a name stay part of it.
		intent.setData(Uri.parse("qqmusiccar://hondamaster?action=8&search_key=" + Uri.encode(searchQuery)));
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		MyApplication.appContext.sendBroadcast(intent);
	}

}
