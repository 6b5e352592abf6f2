package org.chromium.ensemble.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON messages a speaker sends about its playback (SourceInfo) and its settings (UnitInfo),
 * as RemoteMediaPlayer passes them on: the first builds the object, later ones update it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackInfoTest {
  private static final String PLAYING = "{\"state\":\"playing\",\"active_source_id\":\"bt\","
      + "\"track_elapsed_time_ms\":61000,"
      + "\"audio_sources\":[{\"available\":true,\"id\":\"aux\",\"name\":\"AUX\"},"
      + "{\"available\":true,\"id\":\"bt\",\"name\":\"Bluetooth\"}],"
      + "\"album\":{\"artist\":\"Band\",\"genre\":\"Rock\",\"release_year\":1999,"
      + "\"title\":\"First\",\"track_count\":12},"
      + "\"track\":{\"artist_name\":\"Singer\",\"duration_ms\":180000,\"number\":3,"
      + "\"title\":\"Song\"},"
      + "\"playlist\":{\"title\":\"Mix\",\"track_count\":40}}";

  @Test
  public void sourceInfoMessageGivesPlaybackTrackAndSources() {
    SourceInfo info = SourceInfo.create(PLAYING);

    assertEquals(SourceInfo.PLAYBACK_STATE_PLAYING, info.getPlaybackState());
    assertEquals("Bluetooth", info.getActiveSourceName());
    assertEquals(61000, info.getTrackElapsedTimeMs());
    assertEquals(2, info.getNumberOfAudioSources());
    assertEquals("aux", info.getAudioSourceId(0));
    assertEquals("AUX", info.getAudioSourceName(0));
    assertEquals("Band", info.getAlbumArtistName());
    assertEquals(1999, info.getAlbumReleaseYear());
    assertEquals("First", info.getAlbumTitle());
    assertEquals("Song", info.getTrackTitle());
    assertEquals(180000, info.getTrackDurationMs());
    assertEquals("Mix", info.getPlaylistTitle());
    assertEquals(40, info.getPlaylistTrackCount());
  }

  @Test
  public void laterSourceInfoMessagesReplaceOnlyTheGroupsTheyCarry() {
    SourceInfo info = SourceInfo.create(PLAYING);

    assertTrue(info.update("{\"state\":\"paused\",\"active_source_id\":\"aux\","
        + "\"audio_sources\":[{\"available\":false,\"id\":\"aux\",\"name\":\"AUX\"}],"
        + "\"track\":{\"title\":\"Next\"}}"));

    assertEquals(SourceInfo.PLAYBACK_STATE_PAUSED, info.getPlaybackState());
    assertEquals("Next", info.getTrackTitle());
    assertEquals(0, info.getTrackDurationMs());
    assertEquals("First", info.getAlbumTitle());
    assertEquals(1, info.getNumberOfAudioSources());
    // The active source is not available, so it has no name; a source past the list is absent.
    assertNull(info.getActiveSourceName());
    assertFalse(info.isAudioSourceAvailable(0));
    assertFalse(info.isAudioSourceAvailable(5));
    assertNull(info.getAudioSourceName(5));
    // An unknown state keeps the last one; text that is no JSON object changes nothing.
    assertTrue(info.update("{\"state\":\"rewinding\"}"));
    assertEquals(SourceInfo.PLAYBACK_STATE_PAUSED, info.getPlaybackState());
    assertFalse(info.update("not json"));
    assertEquals("Next", info.getTrackTitle());
    assertNull(SourceInfo.create("[]"));
  }

  @Test
  public void unitInfoMessageGivesNameGroupVolumeAndMute() {
    UnitInfo info = UnitInfo.create("{\"cn\":\"Kitchen\",\"gp\":\"Downstairs\",\"id\":\"u-1\","
        + "\"vol\":20,\"master_vol\":35,\"mute\":false,\"master_mute\":true}");

    assertEquals("Kitchen", info.getName());
    assertEquals("Downstairs", info.getGroupName());
    assertEquals("u-1", info.getUuid());
    assertEquals(20, info.getVolume());
    assertEquals(35, info.getMasterVolume());
    assertFalse(info.isMuted());
    assertTrue(info.isMasterMuted());

    // Each message is complete: a missing volume is "not available", not silence.
    assertTrue(info.update("{\"cn\":\"Kitchen\",\"mute\":true}"));
    assertEquals(UnitInfo.VOLUME_INFO_NOT_AVAILABLE, info.getVolume());
    assertTrue(info.isMuted());
    assertFalse(info.update("{"));
    assertTrue(info.isMuted());
    assertNull(UnitInfo.create(""));
  }
}
