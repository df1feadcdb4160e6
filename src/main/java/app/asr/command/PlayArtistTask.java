/*
 * Posted task that searches music by the artist in group 1 alone, with no keyword.
 */
package app.asr.command;

import java.util.regex.Matcher;

public class PlayArtistTask implements Runnable {
	public final Matcher matcher;

	public PlayArtistTask(Matcher matcher) {
		this.matcher = matcher;
	}

	@Override
	public void run() {
		MusicSearchHelper.sendMusicSearch(matcher.group(1), null);
	}
}
