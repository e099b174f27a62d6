package com.facebook.biddingkit.bidders;

/**
 * A bidder in an auction.
 */
public interface b {

  /**
   * @return The bidder's name. Failure entries of the auction are "<name>,<reason>".
   */
  String a();

}
