/*
 * Posted task that sends the map broadcast with the overview flag on.
 */
package app.asr.command;

public class ShowOverviewTask implements Runnable {
	@Override
	public void run() {
		NavigationHelper.sendOverviewBroadcast(true);
	}
}
