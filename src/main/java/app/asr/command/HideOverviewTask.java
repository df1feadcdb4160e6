package app.asr.command;

/**
 * Posted task that asks the map to hide the route overview.
 */
public class HideOverviewTask implements Runnable {
	public final NavigationHelper navigator;

	public HideOverviewTask(NavigationHelper navigationHelper) {
		this.navigator = navigationHelper;
	}

	@Override
	public void run() {
		NavigationHelper.sendOverviewBroadcast(navigator, false);
	}
}
