package org.chromium.ensemble.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsing rules of the JSON messages a speaker sends about its playback (SourceInfo) and its
 * settings (UnitInfo): the first message builds the object, later ones update it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackInfoTest {
  @Test
  public void laterSourceInfoMessagesReplaceOnlyTheGroupsTheyCarry() {
    SourceInfo info = SourceInfo.create("{\"state\":\"playing\",\"active_source_id\":\"aux\","
        + "\"album\":{\"title\":\"First\"},\"track\":{\"title\":\"Song\",\"duration_ms\":180000}}");

    assertTrue(info.update("{\"state\":\"paused\",\"active_source_id\":\"aux\","
        + "\"audio_sources\":[{\"available\":false,\"id\":\"aux\",\"name\":\"AUX\"}],"
        + "\"track\":{\"title\":\"Next\"}}"));

    assertEquals("Next", info.getTrackTitle());
    assertEquals(0, info.getTrackDurationMs());
    assertEquals("First", info.getAlbumTitle());
    // The active source is not available, so it has no name; a source past the list is absent.
    assertNull(info.getActiveSourceName());
    assertFalse(info.isAudioSourceAvailable(5));
    // An unknown state keeps the last one; text that is no JSON object changes nothing.
    assertTrue(info.update("{\"state\":\"rewinding\"}"));
    assertEquals(SourceInfo.PLAYBACK_STATE_PAUSED, info.getPlaybackState());
    assertFalse(info.update("not json"));
    assertEquals("Next", info.getTrackTitle());
    assertNull(SourceInfo.create("[]"));
  }

  @Test
  public void eachUnitInfoMessageIsComplete() {
    UnitInfo info = UnitInfo.create("{\"cn\":\"Kitchen\",\"vol\":20,\"mute\":false}");

    // A missing volume is "not available", not silence.
    assertTrue(info.update("{\"cn\":\"Kitchen\",\"mute\":true}"));
    assertEquals(UnitInfo.VOLUME_INFO_NOT_AVAILABLE, info.getVolume());
    assertFalse(info.update("{"));
    assertTrue(info.isMuted());
    assertNull(UnitInfo.create(""));
  }
}
