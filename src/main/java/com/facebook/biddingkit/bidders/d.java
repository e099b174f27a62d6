package com.facebook.biddingkit.bidders;

/**
 * A bidder that bids. Apps implement it for their own bidders.
 */
public interface d extends b {

  /**
   * Called on a background thread while the auction waits.
   *
   * @param auctionId The auction's ID.
   * @return The bid for that auction, or null for none.
   */
  com.facebook.biddingkit.gen.a a(String auctionId);

  /**
   * Tells the bidder the auction's result.
   */
  void a(String placementId, com.facebook.biddingkit.j.a result, String auctionId);

  /**
   * Hands the bidder's bid for that auction to the callback.
   */
  void a(String placementId, com.facebook.biddingkit.j.b bidCallback, String auctionId);

}
