/*
 * Keeps per-strategy tallies for one reliable swipe run: each recordAttempt or recordWinner call
 * appends the id to an ordered list and adds one to that id's count and the given milliseconds to
 * its total. Reports come from the same state: the ordered lists, summed milliseconds, and a
 * one-line summary per map.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StrategyMemo {

    private final List<String> attemptsOrder = new ArrayList<>();
    private final List<String> winnersOrder = new ArrayList<>();
    /**
     * LinkedHashMap keeps ids in the order they were first recorded, so summaries list them in
     * that order; a repeated id bumps its existing entry.
     */
    private final Map<String, long[]> attemptStats = new LinkedHashMap<>();   // id -> {count, millis}
    private final Map<String, long[]> winnerStats = new LinkedHashMap<>();
    /**
     * Null until the first recordWinner call; later calls overwrite it.
     */
    private String lastWinner;

    public void recordAttempt(String id, long millis) {
        attemptsOrder.add(id);
        bump(attemptStats, id, millis);
    }

    public void recordWinner(String id, long millis) {
        lastWinner = id;
        winnersOrder.add(id);
        bump(winnerStats, id, millis);
    }

    public String lastWinner() { return lastWinner; }

    /**
     * Returns the internal list itself, so callers see later additions.
     */
    public List<String> attempts() { return attemptsOrder; }

    public List<String> winners() { return winnersOrder; }

    public long winnersMillis() { return totalMillis(winnerStats); }

    public long attemptsMillis() { return totalMillis(attemptStats); }

    public String winnersPath() { return summarize(winnerStats); }

    public String attemptsPath() { return summarize(attemptStats); }

    private static void bump(Map<String, long[]> stats, String id, long millis) {
        // Creates a zeroed {count, millis} pair on an id's first use.
        long[] entry = stats.computeIfAbsent(id, key -> new long[2]);
        entry[0] += 1;
        entry[1] += millis;
    }

    private static long totalMillis(Map<String, long[]> stats) {
        long total = 0;
        for (long[] entry : stats.values()) {
            total += entry[1];
        }
        return total;
    }

    /**
     * Renders e.g. "drag x2 (300ms), scroll x1 (90ms)"; an empty map gives "none".
     */
    private static String summarize(Map<String, long[]> stats) {
        if (stats.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, long[]> entry : stats.entrySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append(" x").append(entry.getValue()[0])
                    .append(" (").append(entry.getValue()[1]).append("ms)");
        }
        return builder.toString();
    }
}
