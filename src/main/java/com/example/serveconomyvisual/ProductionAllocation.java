/*
 * Splits supply between demand slots by computing a maximum flow over a dense capacity matrix.
 * Node 0 is the source, then one node per supply entry, then one per demand entry, then the sink.
 * Each round runs a breadth-first search to find the shortest path with spare capacity and pushes
 * its bottleneck along it, until no path remains.
 */
package com.example.serveconomyvisual;

import java.util.ArrayDeque;
import java.util.Arrays;

final class ProductionAllocation {
    private ProductionAllocation() {}

    // Максимальный поток (кратчайшие дополняющие пути через BFS);
    // результат — поток, дошедший до стока от каждой позиции спроса.
    static int[] allocate(int[] supplyUnits, int[] demandUnits, boolean[][] material) {
        int source = 0;
        int facilityOffset = 1;
        int materialOffset = facilityOffset + supplyUnits.length;
        int sink = materialOffset + demandUnits.length;
        // `material` must have at least one row per supply entry, each at least as long as
        // `demandUnits`. Negative amounts are treated as zero capacity.
        int[][] residual = new int[sink + 1][sink + 1];
        for (int i = 0; i < supplyUnits.length; i++) {
            residual[source][facilityOffset + i] = Math.max(0, supplyUnits[i]);
            for (int j = 0; j < demandUnits.length; j++) {
                if (material[i][j]) residual[facilityOffset + i][materialOffset + j] = Math.max(0, demandUnits[j]);
            }
        }
        for (int j = 0; j < demandUnits.length; j++) {
            residual[materialOffset + j][sink] = Math.max(0, demandUnits[j]);
        }

        while (true) {
            int[] parent = new int[sink + 1];
            Arrays.fill(parent, -1);
            parent[source] = source;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(source);
            while (!queue.isEmpty() && parent[sink] < 0) {
                int u = queue.remove();
                for (int v = 0; v <= sink; v++) {
                    if (parent[v] < 0 && residual[u][v] > 0) { parent[v] = u; queue.add(v); }
                }
            }
            if (parent[sink] < 0) break;
            int flow = Integer.MAX_VALUE;
            // For example, supply {5} and demand {3,4} with both links set: the first path carries
            // 3 through demand 0, the next carries 2 through demand 1, so the result is {3,2}.
            for (int v = sink; v != source; v = parent[v]) flow = Math.min(flow, residual[parent[v]][v]);
            for (int v = sink; v != source; v = parent[v]) {
                residual[parent[v]][v] -= flow;
                residual[v][parent[v]] += flow;
            }
        }

        int[] output = new int[demandUnits.length];
        // The reverse residual from sink to a demand node equals the flow sent on that demand's
        // edge into the sink.
        for (int j = 0; j < demandUnits.length; j++) output[j] = residual[sink][materialOffset + j];
        return output;
    }
}
