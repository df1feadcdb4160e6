/*
 * Plays the confirmation sound, then one second later broadcasts a manual source-change intent
 * carrying the given source number. The parameter is final so that the delayed anonymous runnable
 * can read it.
 */
package app.asr.command;

import android.content.Intent;

import cn.norlelin.hondamaster.service.AsrService;

import com.hondamaster.pro.R;

public class SourceSwitcher {
	public AsrService service;

	public SourceSwitcher(AsrService service) {
		this.service = service;
	}

	public final void switchSource(final int source) {
		service.playRaw(R.raw.asr_ok);
		service.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent sourceIntent = new Intent("cn.norlelin.hondamaster.pro.ACTION_CHANGE_SOURCE_MANUAL");
				sourceIntent.putExtra("source", source);
				service.sendBroadcast(sourceIntent);
			}
		}, 1000L);
	}
}
