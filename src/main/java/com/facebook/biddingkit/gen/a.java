/*
 * Holds a bidder name and CPM in cents, both immutable; toString gives "name:cpm", e.g.
 * "beta:400.0", and with equals not overridden bids compare by identity.
 */
package com.facebook.biddingkit.gen;

/**
 * A bid of a bidder.
 */
public class a {

  private final String bidderName;
  private final double cpmCents;

  public a(String bidderName, double cpmCents) {
    this.bidderName = bidderName;
    this.cpmCents = cpmCents;
  }

  /**
   * @return The CPM in cents.
   */
  public double c() {
    return cpmCents;
  }

  /**
   * @return The bidder's name.
   */
  public String d() {
    return bidderName;
  }

  @Override
  public String toString() {
    return bidderName + ":" + cpmCents;
  }

}
