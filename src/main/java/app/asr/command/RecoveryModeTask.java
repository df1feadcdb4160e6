package app.asr.command;

import app.prefs.AppHelper;

/**
 * Runs the recovery commands; the switcher argument is not used.
 */
public class RecoveryModeTask implements Runnable {


	public RecoveryModeTask(SourceSwitcher sourceSwitcher) {
	}

	@Override
	public void run() {
		AppHelper.runRecoveryCommands(true);
	}
}
