/*
 * Posted task that runs the given shell line, such as an am start command, through AppUtils.
 */
package app.asr.command;

import app.util.AppUtils;

public class ShellCommandTask implements Runnable {
	public final String command;

	public ShellCommandTask(String command) {
		this.command = command;
	}

	@Override
	public void run() {
		AppUtils.runShellCommand(this.command);
	}
}
