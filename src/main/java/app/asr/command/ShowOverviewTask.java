package app.asr.command;

/**
 * Posted task that asks the map to show the route overview.
 */
public class ShowOverviewTask implements Runnable {
	public final NavigationHelper navigator;

	public ShowOverviewTask(NavigationHelper navigationHelper) {
		this.navigator = navigationHelper;
	}

	@Override
	public void run() {
		NavigationHelper.sendOverviewBroadcast(navigator, true);
	}
}
