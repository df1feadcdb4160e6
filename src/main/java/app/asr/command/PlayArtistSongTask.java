/*
 * Posted task that sends group 1 as the artist and group 2 as the title to the music search.
 */
package app.asr.command;

import java.util.regex.Matcher;

public class PlayArtistSongTask implements Runnable {
	public final Matcher matcher;

	public PlayArtistSongTask(Matcher matcher) {
		this.matcher = matcher;
	}

	@Override
	public void run() {
		MusicSearchHelper.sendMusicSearch(matcher.group(1), matcher.group(2));
	}
}
