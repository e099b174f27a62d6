/*
 * One method, so a lambda or method reference like bids::add fits.
 */
package com.facebook.biddingkit.j;

/**
 * Receives the bids that {@link com.facebook.biddingkit.auction.Auction#dispatchBids} hands on.
 */
public interface b {

  void a(com.facebook.biddingkit.gen.a bid);

}
