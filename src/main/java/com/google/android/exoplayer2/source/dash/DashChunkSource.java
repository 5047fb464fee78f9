/*
 * A chunk source for one period of a DASH manifest that accepts an updated manifest and a new
 * track selection while it runs; its Factory builds one for a given period and set of adaptation
 * sets.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;

public interface DashChunkSource extends ChunkSource {
  /**
   * Builds a DashChunkSource for one manifest period and the given adaptation set indices.
   */
  interface Factory {
    /**
     * adaptationSetIndices and trackType pick which of the period's adaptation sets the new source
     * reads; trackSelection chooses among their tracks.
     */
    DashChunkSource createDashChunkSource(
        LoaderErrorThrower manifestLoaderErrorThrower,
        DashManifest manifest,
        int periodIndex,
        int[] adaptationSetIndices,
        ExoTrackSelection trackSelection,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List<Format> closedCaptionFormats,
        PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgCallback,
        TransferListener transferListener);
  }

  /**
   * Takes a new manifest and the period index within it.
   */
  void updateManifest(DashManifest newManifest, int periodIndex);

  /**
   * Replaces the selection the source consults when it chooses the next chunk to load.
   */
  void updateTrackSelection(ExoTrackSelection trackSelection);
}
