/*
 * Posted task that sends the road-switch broadcast for the main road.
 */
package app.asr.command;

public class SwitchMainRoadTask implements Runnable {
	@Override
	public void run() {
		NavigationHelper.sendMainRoadBroadcast(true);
	}
}
