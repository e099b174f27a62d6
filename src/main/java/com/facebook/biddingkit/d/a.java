/*
 * Keeps the configuration JSON as one static string, unparsed: a() replaces it and b() returns it.
 */
package com.facebook.biddingkit.d;

/**
 * The library's configuration, the JSON that the app gives at start-up. For example:
 *
 * ```
 * {
 *   "auction": { "timeout_ms": 10000 },
 *   "facebook": { "url": "https://bidding.example.com/facebook" }
 * }
 * ```
 */
public class a {

  /**
   * Volatile, so a value set on one thread is seen by auction threads.
   */
  private static volatile String configuration;

  /**
   * Stores the configuration; auctions built afterwards use it.
   */
  public static void a(String configuration) {
    a.configuration = configuration;
  }

  /**
   * @return The configuration, or null until it is set.
   */
  public static String b() {
    return configuration;
  }

}
