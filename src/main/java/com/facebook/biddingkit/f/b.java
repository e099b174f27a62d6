/*
 * Forwards debug and error lines unchanged to Android's Log under the caller's tag; the
 * three-argument form also logs the throwable's stack trace.
 */
package com.facebook.biddingkit.f;

import android.util.Log;

/**
 * The library's log.
 */
public class b {

  /**
   * Logs a debug line.
   */
  public static void a(String tag, String message) {
    Log.d(tag, message);
  }

  /**
   * Logs an error line.
   */
  public static void b(String tag, String message) {
    Log.e(tag, message);
  }

  /**
   * Logs an error line with its cause.
   */
  public static void b(String tag, String message, Throwable t) {
    Log.e(tag, message, t);
  }

}
