/*
 * Points both the facebook bidder and the remote auction at the one server from bidding.server,
 * then runs a local and a remote auction in turn; output comes from the listener, the dispatch
 * callbacks and AppBidder's result hook, possibly on library threads.
 */
package com.facebook.biddingkit.example;

import com.facebook.biddingkit.auction.Auction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How an app uses the library: a local and a remote auction against the bidding server given as
 * -Dbidding.server (see README). It prints what it receives rather than asserting it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionExample {

  /** An app's own bidder with a fixed price, or no bid for a null price. */
  static class AppBidder implements com.facebook.biddingkit.bidders.d {
    private final String name;
    /**
     * Null means the bidder never bids and hands nothing at dispatch.
     */
    private final Double cpmCents;

    AppBidder(String name, Double cpmCents) {
      this.name = name;
      this.cpmCents = cpmCents;
    }

    @Override
    public String a() {
      return name;
    }

    @Override
    public com.facebook.biddingkit.gen.a a(String auctionId) {
      return cpmCents == null ? null : new com.facebook.biddingkit.gen.a(name, cpmCents);
    }

    @Override
    public void a(String placementId, com.facebook.biddingkit.j.a result, String auctionId) {
      System.out.println(name + " told the result: " + result.b());
    }

    @Override
    public void a(String placementId, com.facebook.biddingkit.j.b bidCallback, String auctionId) {
      if (cpmCents != null) {
        // Each dispatch builds a new bid object from the same name and price.
        bidCallback.a(a(auctionId));
      }
    }
  }

  @Test
  public void run() throws InterruptedException {
    String server = System.getProperty("bidding.server");
    // The same server serves as facebook.url, so the facebook bidder's bid also comes from it.
    com.facebook.biddingkit.d.a.a("{\"auction\":{\"timeout_ms\":3000},\"facebook\":{\"url\":\"" + server + "\"}}");
    BlockingQueue<com.facebook.biddingkit.j.a> results = new LinkedBlockingQueue<>();

    // The app bids 120, quiet bids nothing and the facebook bidder asks the server, so the
    // waterfall ranks those bids by CPM.
    Auction local = new Auction.Builder().addBidder(new AppBidder("app", 120.0))
        .addBidder(new AppBidder("quiet", null))
        .addBidder(new com.facebook.biddingkit.facebook.bidder.c(null)).setPlacementId("home").build();
    local.startAuction(new com.facebook.biddingkit.j.a(), results::add);
    System.out.println("local waterfall: " + results.poll(10, TimeUnit.SECONDS).b());
    local.dispatchBids(bid -> System.out.println("local dispatched bid: " + bid));

    Auction remote = new Auction.Builder().addBidder(new AppBidder("app", 120.0))
        .addBidder(new com.facebook.biddingkit.facebook.bidder.c(null)).setPlacementId("home").build();
    remote.startRemoteAuction(server, new com.facebook.biddingkit.j.a(), results::add);
    System.out.println("remote waterfall: " + results.poll(10, TimeUnit.SECONDS).b());
    remote.dispatchBids(bid -> System.out.println("remote dispatched bid: " + bid));

    // dispatchBids runs on the library's executor: let its queued work finish before the end.
    com.facebook.biddingkit.i.a.a.shutdown();
    // After shutdown the shared executor accepts no new tasks, so no further auction can run in
    // this JVM.
    com.facebook.biddingkit.i.a.a.awaitTermination(10, TimeUnit.SECONDS);
  }

}
