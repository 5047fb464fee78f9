package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.dash.l.b_2;

import f.h.a.a.e1;
import f.h.a.a.x2.e0;
import f.h.a.a.x2.i0;

import java.util.List;

public interface c_2 extends f.h.a.a.u2.w0.j_2 {
  /**
   * Builds a c_2 for one manifest period and the given adaptation set indices.
   */
  interface a {
    c_2 a(
        e0 manifestLoaderErrorThrower,
        b_2 manifest,
        int periodIndex,
        int[] adaptationSetIndices,
        f.h.a.a.w2.h_2 trackSelection,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List<e1> closedCaptionFormats,
        k_2.c_2 playerEmsgCallback,
        i0 transferListener);
  }

  /**
   * Takes a new manifest and the period index within it.
   */
  void g(b_2 newManifest, int periodIndex);

  void b(f.h.a.a.w2.h_2 trackSelection);
}
