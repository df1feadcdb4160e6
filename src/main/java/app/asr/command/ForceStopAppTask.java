package app.asr.command;

import app.common.FileUtils;
import app.util.AppUtils;

/**
 * Force-stops the app through a shell command; the launcher argument is not used.
 */
public class ForceStopAppTask implements Runnable {
	public final String packageName;

	public ForceStopAppTask(AppLauncher appLauncher, String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void run() {
		AppUtils.runShellCommand(FileUtils.newStringBuilder("am force-stop ").append(this.packageName).toString());
	}
}
