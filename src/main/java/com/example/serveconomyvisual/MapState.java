/*
 * Keeps the latest player dots for the map together with the dots they replaced, so each dot can
 * glide from its old to its new position. onPlayers swaps both sets and stamps the receive time,
 * pos interpolates from that time, and reset drops everything, including the network receiver and
 * terrain cache.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;

/**
 * Состояние карты: точки игроков со сглаживанием движения между дельтами.
 */
final class MapState {
    private MapState() {
    }

    static List<Dot> dots = new ArrayList<>();
    private static Map<String, Dot> prev = new HashMap<>();
    private static long recvMs = 0;

    /** Длительность глайда к новой позиции — 500мс. */
    private static final float GLIDE_MS = 500f;

    /**
     * Indexes the current dots by name before replacing them. A player new in this message has no
     * previous entry and appears without gliding, and with duplicate names the last dot wins.
     */
    static void onPlayers(MapNet.Players m) {
        Map<String, Dot> was = new HashMap<>();
        for (Dot d : dots) was.put(d.name(), d);
        List<Dot> now = new ArrayList<>();
        for (MapNet.PlayerDot p : m.rows()) now.add(new Dot(p.name(), p.x(), p.z(), p.relation()));
        prev = was;
        dots = now;
        recvMs = Util.getMillis();
    }

    /**
     * Позиция точки, интерполированная между предыдущей и текущей дельтой.
     * +0.5 в конце — центр тайла.
     */
    static double[] pos(Dot d) {
        Dot from = prev.get(d.name());
        if (from == null) return new double[]{d.x() + 0.5, d.z() + 0.5};
        // t grows from 0 to 1 over GLIDE_MS and then stays at 1. Example: 250 ms after receipt, a
        // dot moving from x 10 to 20 gives t 0.5 and x 15.5.
        float t = Math.min(1f, (Util.getMillis() - recvMs) / GLIDE_MS);
        return new double[]{
                from.x() + (d.x() - from.x()) * t + 0.5,
                from.z() + (d.z() - from.z()) * t + 0.5};
    }

    /** Сброс приёмника, точек игроков и кэша рельефа. */
    static void reset() {
        MapNet.RCV.reset();
        dots = new ArrayList<>();
        prev = new HashMap<>();
        TerrainCache.clear();
    }

    record Dot(String name, int x, int z, int rel) {
    }
}
