// Test wiring: records the raw sounds the app plays through MediaPlayer.create (Robolectric's ShadowMediaPlayer).
package standin;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The players the app made since start(), read back as the raw resource ids they play. */
public final class PlayedSounds {
    /**
     * Players may be created on any thread while a test reads ids().
     */
    private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    private PlayedSounds() {
    }

    public static void start() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Set in start() so that players created after start() are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    public static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            ids.add(player.getSourceResId());
        }
        return ids;
    }
}
