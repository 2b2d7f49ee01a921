// Stand-in for the meeting module's headset watcher (not available): whether a Bluetooth or wired
// headset carries the sound, as the device's audio service tells.
package us.zoom.libtools.receiver;

import android.content.Context;
import android.media.AudioManager;

import us.zoom.libtools.ZmBaseApplication;

public class HeadsetUtil {
    private static final HeadsetUtil INSTANCE = new HeadsetUtil();
    public static HeadsetUtil getInstance() { return INSTANCE; }

    private static AudioManager audio() {
        Context context = ZmBaseApplication.getAppContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isBluetoothHeadsetOn() {
        AudioManager audio = audio();
        return audio != null && (audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn());
    }

    public boolean isWiredHeadsetOn() {
        AudioManager audio = audio();
        return audio != null && audio.isWiredHeadsetOn();
    }
}
