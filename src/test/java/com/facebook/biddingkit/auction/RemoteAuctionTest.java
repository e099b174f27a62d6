/*
 * Tests remote auctions and the facebook bidder against a local HTTP bidding server run as a
 * separate java process for the whole class. It bids 250 for alpha, 400 for beta, 500 for facebook
 * and nothing for other names; each test first sets the shared static configuration.
 */
package com.facebook.biddingkit.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote auctions and the facebook bidder, against the stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAuctionTest {

  private static Process server;
  private static String url;

  @BeforeClass
  public static void startServer() throws Exception {
    // Launches the server source file directly with the current JDK; port 0 lets the OS choose a
    // free one.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BiddingServer.java",
        "0", "alpha=250", "beta=400", "facebook=500").redirectErrorStream(true).start();
    String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    url = "http://127.0.0.1:" + line.substring("listening on ".length());
  }

  @AfterClass
  public static void stopServer() {
    server.destroy();
  }

  @Test
  public void remoteAuctionGivesServerBidsToListenerAndCallback() throws Exception {
    com.facebook.biddingkit.d.a.a("{\"auction\":{\"timeout_ms\":5000}}");
    Auction auction = new Auction.Builder().addBidder(() -> "alpha").addBidder(() -> "beta")
        .addBidder(() -> "gamma").build();
    BlockingQueue<com.facebook.biddingkit.j.a> results = new LinkedBlockingQueue<>();

    auction.startRemoteAuction(url, new com.facebook.biddingkit.j.a(), results::add);

    List<Object> entries = results.poll(10, TimeUnit.SECONDS).b();
    // Only the server's bids appear, beta's 400 above alpha's 250; unpriced gamma gets no entry at
    // all, not even a failure string.
    assertEquals("[beta:400.0, alpha:250.0]", entries.toString());
    BlockingQueue<com.facebook.biddingkit.gen.a> bids = new LinkedBlockingQueue<>();
    auction.dispatchBids(bids::add);
    // Dispatch must hand the very same bid objects in waterfall order, since bids compare by
    // identity.
    assertEquals(entries, Arrays.asList(bids.poll(5, TimeUnit.SECONDS), bids.poll(5, TimeUnit.SECONDS)));
  }

  @Test
  public void remoteAuctionNeedsUrlAndSurvivesAMissingServer() throws Exception {
    com.facebook.biddingkit.d.a.a("{\"auction\":{\"timeout_ms\":5000}}");
    Auction auction = new Auction.Builder().addBidder(() -> "alpha").build();
    BlockingQueue<com.facebook.biddingkit.j.a> results = new LinkedBlockingQueue<>();
    // An empty URL must be rejected at once by the call itself.
    assertThrows(IllegalArgumentException.class,
        () -> auction.startRemoteAuction("", new com.facebook.biddingkit.j.a(), results::add));
    int port;
    // Binding port 0 and closing the socket at once leaves a port where nothing listens, so the
    // request is refused and must end in an empty waterfall.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }

    auction.startRemoteAuction("http://127.0.0.1:" + port, new com.facebook.biddingkit.j.a(), results::add);

    assertTrue(results.poll(10, TimeUnit.SECONDS).b().isEmpty());
  }

  @Test
  public void facebookBidderBidsInAuctionsWithAndWithoutIt() throws Exception {
    // facebook.url points at the same server, whose price for facebook is 500.
    com.facebook.biddingkit.d.a.a("{\"auction\":{\"timeout_ms\":5000},\"facebook\":{\"url\":\"" + url + "\"}}");
    BlockingQueue<com.facebook.biddingkit.j.a> results = new LinkedBlockingQueue<>();
    // Built with a null auction ID, as an app adds it; its bid comes from its own request.
    new Auction.Builder().addBidder(new com.facebook.biddingkit.facebook.bidder.c(null)).build()
        .startAuction(new com.facebook.biddingkit.j.a(), results::add);
    assertEquals("[facebook:500.0]", results.poll(10, TimeUnit.SECONDS).b().toString());

    Auction auction = new Auction.Builder().addBidder(new AuctionTest.Bidder("own", () -> null)).build();
    auction.startAuction(new com.facebook.biddingkit.j.a(), results::add);
    // The own bidder returns null, so the waterfall holds just its nobid entry.
    assertEquals("[own,nobid]", results.poll(10, TimeUnit.SECONDS).b().toString());
    // The result is handed to a facebook bidder made for the auction, which then requests its bid.
    BlockingQueue<com.facebook.biddingkit.gen.a> bids = new LinkedBlockingQueue<>();
    com.facebook.biddingkit.gen.a bid = null;
    // Retried every 200 ms for up to 10 s: the bid is stored only after the request made on being
    // told the result returns, and an earlier dispatch hands nothing.
    for (long end = System.currentTimeMillis() + 10000; bid == null && System.currentTimeMillis() < end; ) {
      auction.dispatchBids(bids::add);
      bid = bids.poll(200, TimeUnit.MILLISECONDS);
    }
    assertEquals("facebook:500.0", String.valueOf(bid));
  }

}
