/*
 * Keeps per-strategy statistics for swipe attempts and for the strategies that moved content. Each
 * record call appends the id to an ordered list. It also adds one to a count and the duration to a
 * running total in a map keyed by id. Attempts and winners are tracked separately, and each map's
 * insertion order sets the order of its summary.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Records the attempted strategies, the winning strategies, and their counts and durations. */
public final class StrategyMemo {

    private final List<String> attemptsOrder = new ArrayList<>();
    private final List<String> winnersOrder = new ArrayList<>();
    /**
     * Slot 0 holds the count and slot 1 the summed milliseconds; LinkedHashMap keeps first-seen
     * order, which the summaries print in.
     */
    private final Map<String, long[]> attemptStats = new LinkedHashMap<>(); // id -> {count, ms}
    private final Map<String, long[]> winnerStats = new LinkedHashMap<>();
    /**
     * Null until the first recordWinner call; each later winner overwrites it.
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

    public String lastWinner() {
        return lastWinner;
    }

    public List<String> attempts() {
        // Returns the same list recordAttempt appends to, so it includes repeats in call order and
        // reflects later calls.
        return attemptsOrder;
    }

    public List<String> winners() {
        return winnersOrder;
    }

    public long winnersMillis() {
        return totalMillis(winnerStats);
    }

    public long attemptsMillis() {
        return totalMillis(attemptStats);
    }

    /** Summary of strategies that actually moved the content - the cumulative strategy path. */
    public String winnersPath() {
        return summarize(winnerStats);
    }

    /** Summary of every strategy attempted, each with its count and total duration (ms). */
    public String attemptsPath() {
        return summarize(attemptStats);
    }

    private static void bump(Map<String, long[]> stats, String id, long millis) {
        // A new id gets a zeroed array, so after its first call it holds count 1 and exactly that
        // call's millis.
        long[] s = stats.computeIfAbsent(id, k -> new long[2]);
        s[0] += 1;
        s[1] += millis;
    }

    /**
     * Sums only the millisecond slot, across all ids; an empty map gives 0.
     */
    private static long totalMillis(Map<String, long[]> stats) {
        long total = 0;
        for (long[] s : stats.values()) {
            total += s[1];
        }
        return total;
    }

    /**
     * For example, drag recorded twice at 100 and 150 ms and then scroll once at 80 ms gives "drag
     * x2 (250ms), scroll x1 (80ms)"; with no records the result is "none".
     */
    private static String summarize(Map<String, long[]> stats) {
        if (stats.isEmpty()) {
            return "none";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, long[]> e : stats.entrySet()) {
            // Puts a separator before every entry except the first.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append(" x").append(e.getValue()[0]).append(" (").append(e.getValue()[1]).append("ms)");
        }
        return sb.toString();
    }
}
