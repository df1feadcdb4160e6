/*
 * Posted task that sends the map broadcast with the overview flag off.
 */
package app.asr.command;

public class HideOverviewTask implements Runnable {
	@Override
	public void run() {
		NavigationHelper.sendOverviewBroadcast(false);
	}
}
