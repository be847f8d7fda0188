/*
 * Plays short WAV effects and MIDI music through the Mobile Media API, using static state shared
 * by the whole program. loadSound or loadAllSounds read effect bytes once into the soundData
 * cache, and playSound replays them from memory through a single effectPlayer. playMusic streams
 * music from a resource into a single musicPlayer and tracks it in currentMusic. soundEnabled
 * gates both kinds of sound while effectsEnabled and musicEnabled each gate one, and effects must
 * be enabled when sounds are loaded or their slots stay empty.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
    // 音效系统变量
    public static boolean soundEnabled = true;
    /**
     * Raw WAV bytes indexed by sound id; a null slot means the sound is not loaded.
     */
    public static byte[][] soundData = new byte[20][];
    public static boolean soundsLoaded = false;
    private static Player effectPlayer;
    public static boolean effectsEnabled = false;
    public static int effectVolume = 100;  // 音效音量
    
    // 音乐系统变量
    private static Player musicPlayer = null;
    /**
     * Starts at -2, so the first playMusic call goes ahead for any other id. stopMusic sets it to
     * -1.
     */
    public static int currentMusic = -2;   // 当前播放的音乐ID
    public static boolean musicEnabled = false;
    public static int musicVolume = 80;    // 音乐音量
    
    // 加载单个音效资源
    public static void loadSound(int soundId) {
        // Loading is skipped while effects are off, and a slot that is already filled is never
        // read again.
        if (effectsEnabled && soundData[soundId] == null) {
            InputStream inputData = "".getClass().getResourceAsStream("/sound/" + soundId + ".wav");
            
            try {
                // available() is taken as the whole file length, and a single read() fills the
                // array. A missing resource gives a null stream, and the resulting exception is
                // caught and printed, leaving the slot null.
                soundData[soundId] = new byte[inputData.available()];
                inputData.read(soundData[soundId]);
                inputData.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // 加载所有游戏音效资源
    public static void loadAllSounds() {
        // Only ids 0 to 9 are loaded. soundsLoaded is set even when effects were off and nothing
        // was read, so later calls skip the loop.
        if (!soundsLoaded) {
            for (int i = 0; i < 10; i++) {
                loadSound(i);
            }
            soundsLoaded = true;
        }
    }
    
    // 播放音效
    public static void playSound(int soundId, int loopCount) {
        if (soundEnabled && effectsEnabled) {
            // A request is dropped, not queued, while another effect is still STARTED. Otherwise
            // the old player is closed before a new one is built.
            if (effectPlayer == null || effectPlayer.getState() != Player.STARTED) {
                try {
                    if (effectPlayer != null) {
                        effectPlayer.close();
                        effectPlayer = null;
                    }
                } catch (Exception e) {
                    // 忽略异常
                }

                try {
                    // An id that was never loaded gives a null array here; the exception is caught
                    // and printed, and no sound plays.
                    effectPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData[soundId]), "audio/x-wav");
                    effectPlayer.setLoopCount(loopCount);
                    effectPlayer.prefetch();
                    VolumeControl volumeControl = (VolumeControl)effectPlayer.getControl("VolumeControl");
                    volumeControl.setLevel(effectVolume);
                    effectPlayer.start();
                } catch (Exception e) {
                    System.out.println(" wav " + soundId + "  err!!!!!!!");
                    e.printStackTrace();
                }
            }
        }
    }
    
    // 停止音效
    public static void stopSound() {
        try {
            // effectPlayer keeps the closed player, so playSound finds it not STARTED and replaces
            // it on the next request.
            if (effectPlayer != null) {
                effectPlayer.stop();
                effectPlayer.close();
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }
    
    // 播放音乐
    public static void playMusic(int musicId, int loopCount) {
        // Asking for the id already held in currentMusic does nothing, so repeated calls do not
        // restart a track.
        if (soundEnabled && musicEnabled && currentMusic != musicId) {
            stopMusic();
            // currentMusic is set before loading, so a failed load still records the id and the
            // same id is not retried until currentMusic changes.
            currentMusic = musicId;

            try {
                InputStream musicInputStream = null;
                
                // Ids 0 and below play 0.mid. Positive ids cycle through four files by musicId %
                // 4; for example, 5 plays 1.mid and 4 plays 0.mid.
                if (musicId <= 0) {
                    System.out.println("/sound/0.mid");
                    musicInputStream = "".getClass().getResourceAsStream("/sound/0.mid");
                } else {
                    System.out.println("/sound/1.mid");
                    musicInputStream = "".getClass().getResourceAsStream("/sound/" + (musicId % 4) + ".mid");
                }

                musicPlayer = Manager.createPlayer(musicInputStream, "audio/midi");
                musicInputStream = null;
                musicPlayer.setLoopCount(loopCount);
                musicPlayer.prefetch();
                VolumeControl volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
                volumeControl.setLevel(musicVolume);
                musicPlayer.start();
            } catch (Exception e) {
                System.out.println(" midi " + musicId + "  err!!!!!!!");
                e.printStackTrace();
            }
        }
    }
    
    // 停止音乐
    public static void stopMusic() {
        try {
            if (musicPlayer != null) {
                // currentMusic becomes -1 whenever a player exists, so a later playMusic with any
                // id other than -1 starts music again.
                currentMusic = -1;
                musicPlayer.stop();
                musicPlayer.close();
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }
}
