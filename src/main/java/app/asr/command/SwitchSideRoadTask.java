package app.asr.command;

/**
 * Posted task that asks the map to switch to the side road.
 */
public class SwitchSideRoadTask implements Runnable {
	public final NavigationHelper navigator;

	public SwitchSideRoadTask(NavigationHelper navigationHelper) {
		this.navigator = navigationHelper;
	}

	@Override
	public void run() {
		NavigationHelper.sendMainRoadBroadcast(navigator, false);
	}
}
