/*
 * Posted task that asks the map for the saved home place by passing true, which sends type 1.
 */
package app.asr.command;

public class NavigateToHomeTask implements Runnable {
	public final NavigationHelper navigator;

	public NavigateToHomeTask(NavigationHelper navigationHelper) {
		this.navigator = navigationHelper;
	}

	@Override
	public void run() {
		navigator.navigateToSavedPlace(true);
	}
}
