/*
 * Posted task that calls AppHelper.runRecoveryCommands with true.
 */
package app.asr.command;

import app.prefs.AppHelper;

/**
 * Runs the recovery commands.
 */
public class RecoveryModeTask implements Runnable {

	@Override
	public void run() {
		AppHelper.runRecoveryCommands(true);
	}
}
