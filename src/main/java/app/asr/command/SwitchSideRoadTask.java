/*
 * Posted task that sends the road-switch broadcast for the side road.
 */
package app.asr.command;

public class SwitchSideRoadTask implements Runnable {
	@Override
	public void run() {
		NavigationHelper.sendMainRoadBroadcast(false);
	}
}
