/*
 * Posted task that asks the map for the saved company place by passing false, which sends type 2.
 */
package app.asr.command;

public class NavigateToCompanyTask implements Runnable {
	public final NavigationHelper navigator;

	public NavigateToCompanyTask(NavigationHelper navigationHelper) {
		this.navigator = navigationHelper;
	}

	@Override
	public void run() {
		navigator.navigateToSavedPlace(false);
	}
}
