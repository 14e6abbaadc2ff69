// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.delta;

import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnReader;
import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.codec.TnWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rows keyed by a long, sent as full frames or as deltas against the previous frame.
 * Wire: u8 kind (0 full, 1 delta), zigInt epoch, then
 * full:  zigLong seq, varint n, n x (zigLong key, row);
 * delta: zigLong base seq, zigLong seq, varint n, n x (zigLong key, row), varint m, m x zigLong removed key.
 * A delta applies only to a receiver holding the same epoch at the base seq.
 */
public final class KeyedDelta {
    private KeyedDelta() {}

    /** Builds frames from successive row maps; the first frame is full. */
    public static final class Sender<T> {
        private final int epoch;
        private long seq;
        private Map<Long, T> last;

        public Sender(int epoch, long startSeq) {
            this.epoch = epoch;
            this.seq = startSeq;
        }

        /** The next frame for rows; full when forceFull or nothing was sent yet. */
        public Frame<T> next(Map<Long, T> rows, boolean forceFull) {
            Map<Long, T> now = new LinkedHashMap<>(rows);
            long base = seq++;
            Frame<T> f;
            if (last == null || forceFull) {
                f = new Frame<>(false, epoch, base, seq, now, List.of());
            } else {
                Map<Long, T> changed = new LinkedHashMap<>();
                for (Map.Entry<Long, T> e : now.entrySet())
                    if (!last.containsKey(e.getKey()) || !Objects.equals(last.get(e.getKey()), e.getValue()))
                        changed.put(e.getKey(), e.getValue());
                List<Long> removed = new ArrayList<>();
                for (Long k : last.keySet()) if (!now.containsKey(k)) removed.add(k);
                f = new Frame<>(true, epoch, base, seq, changed, removed);
            }
            last = now;
            return f;
        }
    }

    /** One frame as built by a Sender. */
    public static final class Frame<T> {
        private final boolean delta;
        private final int epoch;
        private final long base;
        private final long seq;
        private final Map<Long, T> rows;
        private final List<Long> removed;

        Frame(boolean delta, int epoch, long base, long seq, Map<Long, T> rows, List<Long> removed) {
            this.delta = delta;
            this.epoch = epoch;
            this.base = base;
            this.seq = seq;
            this.rows = rows;
            this.removed = removed;
        }

        public void write(TnWriter w, TnCodec<T> codec, int maxRows) {
            if (rows.size() > maxRows || removed.size() > maxRows) throw new TnReject("frame over " + maxRows + " rows");
            w.u8(delta ? 1 : 0).zigInt(epoch);
            if (delta) w.zigLong(base);
            w.zigLong(seq).varInt(rows.size());
            for (Map.Entry<Long, T> e : rows.entrySet()) {
                w.zigLong(e.getKey());
                codec.write(w, e.getValue());
            }
            if (delta) {
                w.varInt(removed.size());
                for (long k : removed) w.zigLong(k);
            }
        }
    }

    /** Keeps the snapshot built from the frames read so far. */
    public static final class Receiver<T> {
        private boolean has;
        private int epoch;
        private long seq;
        private final Map<Long, T> rows = new LinkedHashMap<>();

        public Receiver() {}

        /**
         * Reads one whole frame, then returns the whole snapshot (insertion order), or null when
         * the frame is a delta this receiver can't apply (no base, other epoch or seq).
         */
        public Map<Long, T> read(TnReader r, TnCodec<T> codec, int maxRows) {
            int kind = r.u8();
            if (kind > 1) throw new TnReject("unknown frame kind " + kind);
            boolean delta = kind == 1;
            int ep = r.zigInt();
            long base = delta ? r.zigLong() : 0;
            long sq = r.zigLong();
            int n = r.varInt(0, maxRows);
            Map<Long, T> got = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                long key = r.zigLong();
                if (got.put(key, codec.read(r)) != null) throw new TnReject("duplicate key " + key);
            }
            List<Long> removed = new ArrayList<>();
            if (delta) {
                int m = r.varInt(0, maxRows);
                for (int i = 0; i < m; i++) removed.add(r.zigLong());
            }
            synchronized (this) {
                if (delta) {
                    if (!has || ep != epoch || base != seq) return null;
                    Map<Long, T> next = new LinkedHashMap<>(rows);
                    for (Long k : removed) next.remove(k);
                    next.putAll(got);
                    if (next.size() > maxRows) throw new TnReject("snapshot over " + maxRows + " rows");
                    got = next;
                }
                rows.clear();
                rows.putAll(got);
                has = true;
                epoch = ep;
                seq = sq;
                return Collections.unmodifiableMap(new LinkedHashMap<>(rows));
            }
        }

        /** Forgets the snapshot; the next frame must be full. */
        public synchronized void reset() {
            rows.clear();
            has = false;
        }
    }
}
