/*
 * Posted task that asks the package manager for the package's launch intent and starts it through
 * the service. A package with no launch intent is skipped without any sound.
 */
package app.asr.command;

import android.content.Intent;

public class LaunchAppTask implements Runnable {
	public final AppLauncher launcher;
	public final String packageName;

	public LaunchAppTask(AppLauncher appLauncher, String packageName) {
		this.launcher = appLauncher;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		Intent intent = launcher.service.getPackageManager().getLaunchIntentForPackage(this.packageName);
		if (intent != null) {
			launcher.service.startActivity(intent);
		}
	}
}
