/*
 * Posted task that turns audio on or off through the service from MyApplication.getRidgeService; a
 * RemoteException is only printed.
 */
package app.asr.command;

import android.os.RemoteException;

import cn.norlelin.hondamaster.MyApplication;

public class AudioToggleTask implements Runnable {
	public final boolean enabled;

	public AudioToggleTask(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void run() {
		try {
			MyApplication.getRidgeService().setAudioEnabled(enabled);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
