package org.chromium.ensemble.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of current playback state on a remote device
 * Class collects and provides access to different elements of remote device playback state
 * SourceInfo is translated from JSON format module by native Ensemble
 */
public class SourceInfo {

    /**
     * The playback state equivalent to standard string "idle"
     */
    public static final int PLAYBACK_STATE_IDLE = 1;

    /**
     * The playback state equivalent to standard string "paused"
     */
    public static final int PLAYBACK_STATE_PAUSED = 2;

    /**
     * The playback state equivalent to standard string "buffering"
     */
    public static final int PLAYBACK_STATE_BUFFERING = 3;

    /**
     * The playback state equivalent to standard string "seeking"
     */
    public static final int PLAYBACK_STATE_SEEKING = 4;

    /**
     * The playback state equivalent to standard string "playing"
     */
    public static final int PLAYBACK_STATE_PLAYING = 5;

    /**
     * Representation of an audio source on a remote device
     */
    private class AudioSourceInfo {

        /**
         * Constructor
         * @param audioSourceInfo JSON object containing input source properties
         */
        AudioSourceInfo(JSONObject audioSourceInfo) {
            // The opt getters return false or an empty string for missing keys, so a partial
            // source entry never throws.
            mIsAvailable = audioSourceInfo.optBoolean(AUDIO_SOURCE_AVAILABLE);
            mId = audioSourceInfo.optString(AUDIO_SOURCE_ID);
            mName = audioSourceInfo.optString(AUDIO_SOURCE_NAME);
        }

        /**
         * Check if an audio source is available
         * @return true if available, false otherwise
         */
        public boolean isAvailable(){ return mIsAvailable; }

        /**
         * Get audio source ID
         * @return String containing audio source ID
         */
        public String getId(){ return mId; }

        /**
         * Get audio source name
         * @return String containing audio source name
         */
        public String getName(){ return mName; }

        private final boolean mIsAvailable;
        private final String mId;
        private final String mName;
    } // private class AudioSourceInfo

    /**
     * Default constructor
     */
    private SourceInfo() { }

    /**
     * Create SourceInfo instance
     * SourceInfo is preferred to be instantiated by this function outside the SourceInfo class
     * @param sourceInfoJson JSON string with playback state update info
     * @return SourceInfo instance initialized with provided JSON string, null on parse failure
     */
    static SourceInfo create(String sourceInfoJson) {
        // Parse JSON AS SourceInfo
        SourceInfo sourceInfo = new SourceInfo();
        // A null result means the string did not parse as a JSON object. Callers never get a
        // half-filled instance.
        if (sourceInfo.process(sourceInfoJson) == false) {
            sourceInfo = null;
        }
        return sourceInfo;
    }

    /**
     * Update SourceInfo instance
     * This method updates information stored in the SourceInfo instance with additional text message
     * that can describe new source state
     * @param sourceInfoJson JSON string with playback state update info
     * @return status of SourceInfo update operation
     * true on successful update and false on failure
     */
    boolean update(String sourceInfoJson) {
        // This is a merge. Nested groups absent from the message keep their earlier values.
        return process(sourceInfoJson);
    }

    /**
     * Parse updated playback info and recently played track information along with audio source
     * properties and store in appropriate variables
     * @param sourceInfoJson JSON string with playback state update info
     * @return status of processing SourceInfo data
     * true on successful processing and false on failure
     */
    private boolean process(String sourceInfoJson) {
        // Parse JSON
        boolean planned = true;
        try {
            JSONObject sourceInfo = new JSONObject(sourceInfoJson);

            // Parse extended info
            JSONObject albumInfo = sourceInfo.optJSONObject(ALBUM_INFO);
            JSONObject trackInfo = sourceInfo.optJSONObject(TRACK_INFO);
            JSONObject playlistInfo = sourceInfo.optJSONObject(PLAYLIST_INFO);
            JSONArray audioSourcesInfo = sourceInfo.optJSONArray(AUDIO_SOURCES);
            // These top-level values are overwritten on every message. A message without them
            // resets the active source ID to "" and the elapsed time to 0.
            mActiveSourceId = sourceInfo.optString(ACTIVE_SOURCE_ID);
            // optInt gives 0 when the key is missing or its value cannot be read as a number.
            mTrackElapsedTimeMs = sourceInfo.optInt(TRACK_ELAPSED_TIME_MS);

            // Extract simple info
            String playbackStateString = sourceInfo.optString(AUDIO_PLAYBACK_STATE);
            if (playbackStateString != null) {
                // Comparison is exact and case-sensitive. A missing or unrecognised state leaves
                // mPlaybackState at its previous value.
                if (playbackStateString.equals(AUDIO_PLAYBACK_STATE_IDLE) == true) {
                    mPlaybackState = PLAYBACK_STATE_IDLE;
                } else if (playbackStateString.equals(AUDIO_PLAYBACK_STATE_PLAYING) == true) {
                    mPlaybackState = PLAYBACK_STATE_PLAYING;
                } else if (playbackStateString.equals(AUDIO_PLAYBACK_STATE_PAUSED) == true) {
                    mPlaybackState = PLAYBACK_STATE_PAUSED;
                } else if (playbackStateString.equals(AUDIO_PLAYBACK_STATE_BUFFERING) == true) {
                    mPlaybackState = PLAYBACK_STATE_BUFFERING;
                } else if (playbackStateString.equals(AUDIO_PLAYBACK_STATE_SEEKING) == true) {
                    mPlaybackState = PLAYBACK_STATE_SEEKING;
                }
            }
            // Each group is replaced only when its object is present. Within a present group, a
            // missing key resets that field to "" or 0.
            if (albumInfo != null) {
                mAlbumArtistName = albumInfo.optString(ALBUM_ARTIST_NAME);
                mAlbumGenre = albumInfo.optString(ALBUM_GENRE);
                mAlbumReleaseYear = albumInfo.optInt(ALBUM_RELEASE_YEAR);
                mAlbumTitle = albumInfo.optString(ALBUM_TITLE);
                mAlbumTrackCount = albumInfo.optInt(ALBUM_TRACK_COUNT);
            }
            if (trackInfo != null) {
                mTrackArtistName = trackInfo.optString(TRACK_ARTIST_NAME);
                mTrackDurationMs = trackInfo.optInt(TRACK_DURATION_MS);
                mTrackNumber = trackInfo.optInt(TRACK_NUMBER);
                mTrackTitle = trackInfo.optString(TRACK_TITLE);
            }
            if (playlistInfo != null) {
                mPlaylistTitle = playlistInfo.optString(PLAYLIST_TITLE);
                mPlaylistTrackCount = playlistInfo.optInt(PLAYLIST_TRACK_COUNT);
            }
            if (audioSourcesInfo != null) {
                // The list is rebuilt in full whenever audio_sources is present, so an empty array
                // clears it. If the key is absent, the old list stays.
                mAudioSources.clear();
                for (int i = 0; i < audioSourcesInfo.length(); ++i) {
                    // getJSONObject throws JSONException for an element that is not an object, and
                    // the whole call then returns false.
                    JSONObject audioSource = audioSourcesInfo.getJSONObject(i);
                    if (audioSource != null) {
                        mAudioSources.add(new AudioSourceInfo(audioSource));
                    }
                }
            }
        } catch (JSONException e) {
            // Makes create return null or update report failure, so no listener is called for this
            // message.
            planned = false;

            Log.e(LOG_TAG, "Exception while parsing JSON source info message: " +
                    e.getMessage());
            e.printStackTrace();
        }

        return planned;
    }

    /**
     * Get current playback state
     * Playback state report is one of:
     * PLAYBACK_STATE_IDLE
     * PLAYBACK_STATE_PAUSED
     * PLAYBACK_STATE_BUFFERING
     * PLAYBACK_STATE_SEEKING
     * PLAYBACK_STATE_PLAYING
     * by default PLAYBACK_STATE_IDLE is returned
     * @return current playback state
     */
    public int getPlaybackState() {
        // Stays PLAYBACK_STATE_IDLE until a recognised state string arrives.
        return mPlaybackState;
    }

    /**
     * Get current track album artist
     * @return name of current track album artist as String
     */
    public String getAlbumArtistName() {
        return mAlbumArtistName;
    }

    /**
     * Get current track album genre
     * @return genre of current track album as String
     */
    public String getAlbumGenre() {
        return mAlbumGenre;
    }

    /**
     * Get track album's release year
     * @return year of pressing current track album as int
     */
    public int getAlbumReleaseYear() {
        return mAlbumReleaseYear;
    }

    /**
     * Get current track album title
     * @return title of current track album as String
     */
    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    /**
     * How many tracks the current album holds
     * @return number of tracks in the album
     */
    public int getAlbumTrackCount() {
        return mAlbumTrackCount;
    }

    /**
     * Music artist for the current track
     * @return current track artist name as a String
     */
    public String getTrackArtistName() {
        return mTrackArtistName;
    }

    /**
     * Get full duration of the current track
     * @return current track full duration in milliseconds
     * @see org.chromium.ensemble.android.sdk.SourceInfo#getTrackElapsedTimeMs()
     */
    public int getTrackDurationMs() {
        return mTrackDurationMs;
    }

    /**
     * Get current track play time played in milliseconds
     * @return elapsed time for current track in milliseconds
     */
    public int getTrackElapsedTimeMs() {
        return mTrackElapsedTimeMs;
    }

    /**
     * Identifier of the current track in an album
     * @return track number in album currently playing
     */
    public int getTrackNumber() {
        return mTrackNumber;
    }

    /**
     * Current track title
     * @return current track title
     */
    public String getTrackTitle() {
        return mTrackTitle;
    }

    /**
     * Current playlist title
     * @return current playlist title
     */
    public String getPlaylistTitle() {
        return mPlaylistTitle;
    }

    /**
     * Return number of tracks in current playlist
     * @return number of tracks in current playlist
     */
    public int getPlaylistTrackCount() {
        return mPlaylistTrackCount;
    }

    /**
     * Report number of audio sources available to current remote device
     * @return the number of audio sources available to current remote device
     */
    public int getNumberOfAudioSources() {
        // Counts every entry, whether available or not.
        return mAudioSources == null ? 0 : mAudioSources.size();
    }

    /**
     * Return the name of the audio source currently active on a remote device
     * @return audio source name
     */
    public String getActiveSourceName() {
        // A match needs both availability and an equal ID. An active ID that names an unavailable
        // source gives null.
        String name = null;
        if (mActiveSourceId != null && mAudioSources != null) {
            for (AudioSourceInfo audioSourceInfo : mAudioSources) {
                if (audioSourceInfo.isAvailable() == true &&
                        mActiveSourceId.equals(audioSourceInfo.getId()) == true){
                    name = audioSourceInfo.getName();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Query if certain audio source is available at the remote device
     */
    public boolean isAudioSourceAvailable(int sourceId) {
        // An index past the end of the list gives false rather than throwing.
        AudioSourceInfo info = get(sourceId);
        return info != null ? info.isAvailable() : false;
    }

    /**
     * Query name of certain audio source currently available at current remote device
     * @param sourceId index of the audio source
     * @return name of the audio source
     */
    public String getAudioSourceName(int sourceId) {
        AudioSourceInfo info = get(sourceId);
        return info == null ? null : info.getName();
    }

    /**
     * Query ID of certain audio source currently available at current remote device
     * @return audio source ID
     */
    public String getAudioSourceId(int sourceId) {
        AudioSourceInfo info = get(sourceId);
        return info == null ? null : info.getId();
    }

    /**
     * The index is a position in the list, in the order of the JSON array. It is not the source's
     * "id" string.
     */
    private AudioSourceInfo get(int index) {
        AudioSourceInfo info = null;
        if (mAudioSources != null && index < mAudioSources.size()) {
            info = mAudioSources.get(index);
        }
        return info;
    }

    private final static String LOG_TAG = "EnsembleDemo";

    /**
     * These must match the state strings sent by the native side exactly, since the comparison
     * uses equals.
     */
    private final static String AUDIO_PLAYBACK_STATE_IDLE = "idle";
    private final static String AUDIO_PLAYBACK_STATE_PLAYING = "playing";
    private final static String AUDIO_PLAYBACK_STATE_PAUSED = "paused";
    private final static String AUDIO_PLAYBACK_STATE_BUFFERING = "buffering";
    private final static String AUDIO_PLAYBACK_STATE_SEEKING = "seeking";
    private final static String AUDIO_PLAYBACK_STATE = "state";
    private final static String AUDIO_SOURCES = "audio_sources";
    private final static String AUDIO_SOURCE_AVAILABLE = "available";
    private final static String AUDIO_SOURCE_ID = "id";
    private final static String AUDIO_SOURCE_NAME = "name";
    private final static String ACTIVE_SOURCE_ID = "active_source_id";

    private final static String ALBUM_INFO = "album";
    private final static String ALBUM_ARTIST_NAME = "artist";
    private final static String ALBUM_GENRE = "genre";
    private final static String ALBUM_RELEASE_YEAR = "release_year";
    /**
     * "title" is shared with the track and playlist groups without clashing, because each is read
     * from its own nested object.
     */
    private final static String ALBUM_TITLE = "title";
    private final static String ALBUM_TRACK_COUNT = "track_count";

    private final static String TRACK_INFO = "track";
    private final static String TRACK_ARTIST_NAME = "artist_name";
    private final static String TRACK_DURATION_MS = "duration_ms";
    /**
     * Read from the top-level object, not from the track group as duration_ms is.
     */
    private final static String TRACK_ELAPSED_TIME_MS = "track_elapsed_time_ms";
    private final static String TRACK_NUMBER = "number";
    private final static String TRACK_TITLE = "title";

    private final static String PLAYLIST_INFO = "playlist";
    private final static String PLAYLIST_TITLE = "title";
    private final static String PLAYLIST_TRACK_COUNT = "track_count";

    // Simple Audio Playback info
    private int mPlaybackState = PLAYBACK_STATE_IDLE;

    // Extended Audio Playback info
    private String mAlbumArtistName;
    private String mAlbumGenre;
    private int mAlbumReleaseYear;
    private String mAlbumTitle;
    private int mAlbumTrackCount;

    private String mTrackArtistName;
    /**
     * An int holds at most 2147483647 ms, which is about 24.8 days.
     */
    private int mTrackDurationMs;
    private int mTrackNumber;
    private String mTrackTitle;

    private String mPlaylistTitle;
    private int mPlaylistTrackCount;

    private String mActiveSourceId;
    private int mTrackElapsedTimeMs;
    private int mElapsedDurationMs;

    /**
     * Entries keep the order of the JSON array, which the index-based getters rely on.
     */
    private List<AudioSourceInfo> mAudioSources = new ArrayList<AudioSourceInfo>();
} // public class SourceInfo
