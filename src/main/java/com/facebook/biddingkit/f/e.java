/*
 * Collects one run's metrics in memory: each setter records a value under a bidder name and key,
 * then f() logs them all with the auction ID and resets, ready for the next run.
 */
package com.facebook.biddingkit.f;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Metrics of one auction run: values collected per bidder name, written as one log line by
 * {@link #f()}.
 */
public class e {

  private String auctionId;
  private final Map<String, Map<String, Object>> bidders = new LinkedHashMap<>();

  public void a(String auctionId) {
    this.auctionId = auctionId;
  }

  /**
   * A call with an int literal, such as a(name, 5), picks the long overload and records
   * latency_ms, not cpm_cents.
   */
  public void a(String name, double cpmCents) {
    put(name, "cpm_cents", cpmCents);
  }

  public void a(String name, long latencyMs) {
    put(name, "latency_ms", latencyMs);
  }

  public void a(String name, String errorMessage) {
    put(name, "error", errorMessage);
  }

  public void c(String name, String status) {
    put(name, "status", status);
  }

  /**
   * Writes what was collected as one log line and clears it.
   */
  public void f() {
    b.a("Metrics", "Auction ID: " + auctionId + " " + bidders);
    auctionId = null;
    bidders.clear();
  }

  private void put(String name, String key, Object value) {
    bidders.computeIfAbsent(name, k -> new LinkedHashMap<>()).put(key, value);
  }

}
