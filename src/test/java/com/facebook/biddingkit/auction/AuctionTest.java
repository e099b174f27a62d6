/*
 * Tests a local auction end to end with in-process bidders whose bids come from lambdas, then the
 * waterfall's insertion order and AuctionConfig's timeout fallback. Robolectric supplies the
 * Android classes, such as Log and TextUtils, that the library calls.
 */
package com.facebook.biddingkit.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

  /** An app's bidder: its bid comes from the given call; it keeps what it is told. */
  static class Bidder implements com.facebook.biddingkit.bidders.d {
    final String name;
    final Callable<com.facebook.biddingkit.gen.a> bid;
    /**
     * Volatile because the auction sets it on a background thread while the test thread and
     * dispatch read it.
     */
    volatile com.facebook.biddingkit.gen.a made;
    final BlockingQueue<com.facebook.biddingkit.j.a> told = new LinkedBlockingQueue<>();

    Bidder(String name, Callable<com.facebook.biddingkit.gen.a> bid) {
      this.name = name;
      this.bid = bid;
    }

    @Override
    public String a() {
      return name;
    }

    @Override
    public com.facebook.biddingkit.gen.a a(String auctionId) {
      try {
        // Kept so the test can match the exact bid object, as bids compare by identity.
        made = bid.call();
        return made;
      } catch (Exception e) {
        // Wraps every exception, including the checked InterruptedException from a sleep, since
        // the interface declares none.
        throw new RuntimeException(e);
      }
    }

    @Override
    public void a(String placementId, com.facebook.biddingkit.j.a result, String auctionId) {
      told.add(result);
    }

    @Override
    public void a(String placementId, com.facebook.biddingkit.j.b bidCallback, String auctionId) {
      if (made != null) {
        bidCallback.a(made);
      }
    }
  }

  @Test
  public void localAuctionRanksBidsListsFailuresAndDispatches() throws Exception {
    // A 500 ms timeout, so the bidder that sleeps 60 s is cut off as a timeout.
    com.facebook.biddingkit.d.a.a("{\"auction\":{\"timeout_ms\":500}}");
    Bidder low = new Bidder("low", () -> new com.facebook.biddingkit.gen.a("low", 100));
    Bidder high = new Bidder("high", () -> new com.facebook.biddingkit.gen.a("high", 300));
    Bidder none = new Bidder("none", () -> null);
    Bidder failing = new Bidder("failing", () -> {
      throw new IllegalStateException("down");
    });
    Bidder slow = new Bidder("slow", () -> {
      Thread.sleep(60000);
      return null;
    });
    Auction auction = new Auction.Builder().addBidder(low).addBidder(high).addBidder(none)
        .addBidder(failing).addBidder(slow).addBidder(() -> "plain").setPlacementId("p").build();
    BlockingQueue<com.facebook.biddingkit.j.a> results = new LinkedBlockingQueue<>();

    auction.startAuction(new com.facebook.biddingkit.j.a(), results::add);

    com.facebook.biddingkit.j.a waterfall = results.poll(5, TimeUnit.SECONDS);
    List<Object> entries = waterfall.b();
    // Bids come first, highest CPM first: 300 then 100.
    assertEquals(Arrays.asList(high.made, low.made), entries.subList(0, 2));
    // Failure entries arrive as bidders finish, so they are compared as a set: null gives nobid, a
    // throw or a non-bidding bidder gives invalidrequest, the sleeper gives timeout.
    assertEquals(new HashSet<>(Arrays.asList("none,nobid", "failing,invalidrequest", "slow,timeout",
        "plain,invalidrequest")), new HashSet<>(entries.subList(2, entries.size())));
    // Each bidding bidder, the failed ones included, must be told the very same waterfall
    // instance.
    for (Bidder bidder : Arrays.asList(low, high, none, failing, slow)) {
      assertSame(waterfall, bidder.told.poll(5, TimeUnit.SECONDS));
    }

    BlockingQueue<com.facebook.biddingkit.gen.a> bids = new LinkedBlockingQueue<>();
    auction.dispatchBids(bids::add);
    // Dispatch may hand the two bids in any order, so they are compared as a set.
    assertEquals(new HashSet<>(Arrays.asList(high.made, low.made)),
        new HashSet<>(Arrays.asList(bids.poll(5, TimeUnit.SECONDS), bids.poll(5, TimeUnit.SECONDS))));

    assertThrows(IllegalStateException.class,
        () -> auction.startAuction(new com.facebook.biddingkit.j.a(), results::add));
  }

  @Test
  public void waterfallPutsBidsByCpmBeforeOtherEntries() {
    com.facebook.biddingkit.gen.a first = new com.facebook.biddingkit.gen.a("first", 100);
    com.facebook.biddingkit.gen.a second = new com.facebook.biddingkit.gen.a("second", 100);
    com.facebook.biddingkit.gen.a top = new com.facebook.biddingkit.gen.a("top", 300);
    com.facebook.biddingkit.j.a waterfall = new com.facebook.biddingkit.j.a();
    waterfall.a("x,nobid");
    waterfall.a(first);
    waterfall.a(top);
    // Trace: "x,nobid" goes to the end, first (100) goes before it, top (300) goes before first,
    // and second (100) passes top and first but stops at the string, giving top, first, second,
    // "x,nobid".
    waterfall.a(second);
    assertEquals(Arrays.asList(top, first, second, "x,nobid"), waterfall.a().b());
  }

  @Test
  public void configKeepsDefaultTimeoutWhenUnusable() {
    assertEquals(250, new AuctionConfig("{\"auction\":{\"timeout_ms\":250}}").getTimeoutMs());
    // AuctionConfig must fall back to 10000 ms for a null, empty, non-numeric or unparsable
    // configuration.
    for (String configuration : Arrays.asList(null, "", "{\"auction\":{\"timeout_ms\":\"soon\"}}", "{")) {
      assertEquals(10000, new AuctionConfig(configuration).getTimeoutMs());
    }
  }

}
