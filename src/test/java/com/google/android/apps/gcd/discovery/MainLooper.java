package com.google.android.apps.gcd.discovery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper of a Robolectric test until a condition holds, for at most 60 s. */
public final class MainLooper {
  private MainLooper() {}

  /**
   * Lets background threads work and runs what they post to the main looper, moving the looper's
   * clock on by 10 ms a turn so that delayed posts run too.
   */
  public static void idleUntil(String what, BooleanSupplier done) {
    long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
    while (!done.getAsBoolean()) {
      if (System.nanoTime() > end) {
        fail("Timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
