/*
 * Runs one session against the native library loaded from the app's nativeLibraryDir: connect,
 * commands, then disconnect. The listener callbacks fill the fields connections, source and unit.
 * Every assertion comes after idle(), which runs the work queued on Robolectric's main looper.
 */
package org.chromium.ensemble.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app controls a speaker through the SDK and the native library (stubs/ensemble). */
@RunWith(RobolectricTestRunner.class)
public class RemoteMediaPlayerTest {
  /**
   * Each connection callback appends its flag, so the list keeps the order: true on connect, false
   * on disconnect.
   */
  private final List<Boolean> connections = new ArrayList<>();
  private SourceInfo source;
  private UnitInfo unit;

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void appConnectsPlaysAndSetsUpASpeaker() {
    RemoteMediaPlayer player = new RemoteMediaPlayer();
    player.init(RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir);
    player.setListener(connections::add);
    player.setOnSourceInfoUpdateListener(info -> source = info);
    player.setOnUnitInfoUpdateListener(info -> unit = info);

    player.connect("1000");
    // Requested early so that unit is set before its uuid is read below for setName and
    // setGroupName.
    player.getUnitInfo();
    player.play();
    idle();
    assertEquals(List.of(true), connections);
    assertEquals(SourceInfo.PLAYBACK_STATE_PLAYING, source.getPlaybackState());
    assertEquals(1, source.getTrackNumber());
    assertEquals("Network", source.getActiveSourceName());

    player.skip(true);
    player.pause();
    String id = unit.getUuid();
    player.setVolume(30);
    // Volume 51 throws while 30 passes; the rejected call must leave the volume at 30, as checked
    // below.
    assertThrows(IllegalArgumentException.class, () -> player.setVolume(51));
    player.mute(true);
    player.setName(id, "Kitchen \"2\"");
    player.setGroupName(id, "Downstairs");
    // Both infos are requested again so the listeners deliver the state after skip(true), pause,
    // volume, mute and the renames; the track number goes from 1 to 2.
    player.getSourceInfo();
    player.getUnitInfo();
    idle();
    assertEquals(SourceInfo.PLAYBACK_STATE_PAUSED, source.getPlaybackState());
    assertEquals(2, source.getTrackNumber());
    assertEquals(30, unit.getVolume());
    assertTrue(unit.isMuted());
    assertEquals("Kitchen \"2\"", unit.getName());
    assertEquals("Downstairs", unit.getGroupName());

    // Disconnecting reports false, which is appended after the earlier true.
    player.disconnect();
    idle();
    assertEquals(List.of(true, false), connections);
  }
}
