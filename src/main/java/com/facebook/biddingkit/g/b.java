/*
 * Extends the base bid with the server's price_type string; nothing in this class checks or
 * interprets its value.
 */
package com.facebook.biddingkit.g;

/**
 * A bid from a bidding server.
 */
public class b extends com.facebook.biddingkit.gen.a {

  private final String priceType;

  public b(String bidderName, double cpmCents, String priceType) {
    super(bidderName, cpmCents);
    this.priceType = priceType;
  }

  /**
   * @return The price type, e.g. "monetary" or "priorityInList".
   */
  public String a() {
    return priceType;
  }

}
