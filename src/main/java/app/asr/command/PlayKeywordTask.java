/*
 * Posted task that searches music by the free text in group 1, with no artist.
 */
package app.asr.command;

import java.util.regex.Matcher;

public class PlayKeywordTask implements Runnable {
	public final Matcher matcher;

	public PlayKeywordTask(Matcher matcher) {
		this.matcher = matcher;
	}

	@Override
	public void run() {
		MusicSearchHelper.sendMusicSearch(null, matcher.group(1));
	}
}
