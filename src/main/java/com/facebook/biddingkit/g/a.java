/*
 * Holds one server response: the bid list exactly as passed in, not copied, and the request's
 * duration in milliseconds as measured by c.a(String).
 */
package com.facebook.biddingkit.g;

import java.util.List;

/**
 * The response of a bidding server.
 */
public class a {

  private final List<b> bids;
  private final long latencyMs;

  public a(List<b> bids, long latencyMs) {
    this.bids = bids;
    this.latencyMs = latencyMs;
  }

  /**
   * @return The bids in the server's order.
   */
  public List<b> a() {
    return bids;
  }

  /**
   * @return The latency of the request in ms.
   */
  public long c() {
    return latencyMs;
  }

}
