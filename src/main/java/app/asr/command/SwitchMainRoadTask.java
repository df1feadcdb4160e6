package app.asr.command;

/**
 * Posted task that asks the map to switch to the main road.
 */
public class SwitchMainRoadTask implements Runnable {
	public final NavigationHelper navigator;

	public SwitchMainRoadTask(NavigationHelper navigationHelper) {
		this.navigator = navigationHelper;
	}

	@Override
	public void run() {
		NavigationHelper.sendMainRoadBroadcast(navigator, true);
	}
}
