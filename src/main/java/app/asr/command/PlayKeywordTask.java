package app.asr.command;

import java.util.regex.Matcher;

/**
 * Group 1 of the matcher is free keywords; no artist is given.
 */
public class PlayKeywordTask implements Runnable {
	public final MusicSearchHelper controller;
	public final Matcher matcher;

	public PlayKeywordTask(MusicSearchHelper musicSearchHelper, Matcher matcher) {
		this.controller = musicSearchHelper;
		this.matcher = matcher;
	}

	@Override
	public void run() {
		MusicSearchHelper.sendMusicSearch(controller, null, matcher.group(1));
	}
}
