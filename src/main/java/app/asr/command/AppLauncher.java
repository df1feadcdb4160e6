package app.asr.command;

import cn.norlelin.hondamaster.service.AsrService;

/**
 * Holds the service for the app launch task.
 */
public class AppLauncher {
	public AsrService service;


	public AppLauncher(AsrService service) {
		this.service = service;
	}
}
