/*
 * Checks that a limiter built with two slots hands only two tasks to its starter, and that a task
 * given to firstExec runs ahead of the tasks already waiting.
 */
package com.obterex.sdk.tool.thread.limiter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FunTaskLimiterTest {

    @Test
    public void queuedTasksRunInOrderAndFirstExecJumpsTheQueue() {
        List<Runnable> started = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        FunTaskLimiter limiter = new FunTaskLimiter(2, started::add);
        limiter.exec(() -> ran.add("A"));
        limiter.exec(() -> {
            ran.add("B");
            throw new IllegalStateException("task failure");
        });
        limiter.exec(() -> ran.add("C"));
        limiter.exec(() -> ran.add("D"));
        limiter.firstExec(() -> ran.add("E"));
        assertEquals(2, started.size());   // two slots, the rest wait

        // size() is read on each pass because running a task adds the next waiting one to started,
        // so all five tasks run inside this loop.
        for (int i = 0; i < started.size(); i++) {
            try {
                started.get(i).run();      // each finished task (even a failing one) frees its slot
            } catch (IllegalStateException ignored) {
            }
        }
        assertEquals(Arrays.asList("A", "B", "E", "C", "D"), ran);
    }
}
