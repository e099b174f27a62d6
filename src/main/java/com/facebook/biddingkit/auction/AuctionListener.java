package com.facebook.biddingkit.auction;

/**
 * Listener interface through which information about the auction lifecycle are passed.
 *
 * The client of the library should implement this interface and pass it when starting an
 * {@link Auction}.
 */
public interface AuctionListener {

  /**
   * Called when the auction is completed.
   *
   * @param bids The bid response from the auction.
   */
  public void onAuctionCompleted(com.facebook.biddingkit.j.a bids);

}
