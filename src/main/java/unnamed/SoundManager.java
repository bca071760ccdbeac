/*
 * Plays UI sounds through static players shared by every caller. A lazily created MediaPlayer
 * plays the system camera click file, and a SoundPool plays samples by ID.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

/**
 * SoundManager
 */
public class SoundManager {
    public static SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    public static SoundManager instance = null;
    private static MediaPlayer mp = null;

    public static SoundManager getInstance(Context context) {
        // Creates the shared instance on the first call and returns that same object afterwards.
        if (instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }


    /**
     * playCameraShutter
     */
    public static void playCameraShutter(Context context) {
        AudioManager Audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = Audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume == 0)
            return;

        // The player is created once and reused; if create returns null, the next call tries
        // again.
        if (mp == null) {
            mp = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));

        }
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * playSound
     *
     * @param id 声音ID号
     */
    public static void playSound(int id) {
        if (null != soundPool) {
            // Plays at full left and right volume, priority 0, with no loop and a normal rate of
            // 1.
            soundPool.play(id, 1, 1, 0, 0, 1);
        }
    }
}
