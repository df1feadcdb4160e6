/*
 * Posted task that builds the shell line am force-stop followed by the package, e.g. am force-stop
 * X, and runs it through AppUtils.
 */
package app.asr.command;

import app.util.AppUtils;

/**
 * Force-stops the app through a shell command.
 */
public class ForceStopAppTask implements Runnable {
	public final String packageName;

	public ForceStopAppTask(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void run() {
		AppUtils.runShellCommand(new StringBuilder("am force-stop ").append(this.packageName).toString());
	}
}
