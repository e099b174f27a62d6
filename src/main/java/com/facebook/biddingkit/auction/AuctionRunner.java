package com.facebook.biddingkit.auction;

import android.util.Pair;

import androidx.annotation.WorkerThread;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs an auction locally by requesting bids from all bidders in parallel and collecting the
 * bids that arrive before the configured timeout.
 */
class AuctionRunner {

  /*
   * This method runs an auction locally on the device.
   * @param auctionId The auction ID; it is also passed to each bidder's bid request.
   * @param bidderList The bidders that participate in the auction.
   * @param config The AuctionConfig.
   * @return The bids and the failure entries of the bidders.
   */
  protected static List<Object> runAuction(String auctionId, List<com.facebook.biddingkit.bidders.b> bidderList, AuctionConfig config) {
    // Randomize the order of the bidders
    Collections.shuffle(bidderList);

    // Submission follows the shuffled order. collectBids iterates a HashMap, so the returned order
    // does not.
    HashMap<com.facebook.biddingkit.bidders.b, Future<Pair<com.facebook.biddingkit.gen.a, Long>>> futures = submitBidRequests(bidderList, auctionId,
        config);

    return collectBids(futures, auctionId);
  }

  /*
   * Submits bidder requests and waits until all of them returned or the timeout passed.
   * @param bidders The list of bidders that participate in the auction.
   * @param auctionId The auction ID.
   * @param config The auction config.
   * @return A map of bidder -> future of its bid and latency
   */
  private static HashMap<com.facebook.biddingkit.bidders.b, Future<Pair<com.facebook.biddingkit.gen.a, Long>>> submitBidRequests(List<com.facebook.biddingkit.bidders.b> bidders, final String auctionId, final AuctionConfig config) {
    HashMap<com.facebook.biddingkit.bidders.b, Future<Pair<com.facebook.biddingkit.gen.a, Long>>> futures = new HashMap<>();
    // One count per bidder, also for a bidder that is not a d or whose a() throws.
    final CountDownLatch latch = new CountDownLatch(bidders.size());

    for (final com.facebook.biddingkit.bidders.b bidder : bidders) {
      // All requests are submitted before any waiting, so every bidder shares the one timeout.
      Future<Pair<com.facebook.biddingkit.gen.a, Long>> future = com.facebook.biddingkit.i.a.b_3.submit(new Callable<Pair<com.facebook.biddingkit.gen.a, Long>>() {
        @Override
        public Pair<com.facebook.biddingkit.gen.a, Long> call() {
          // Measure the latency of this bidder's bid request.
          Long start = System.currentTimeMillis();
          // Stays null for a bidder that is not a d. collectBids then gets a NullPointerException
          // from get().first and records an invalid request.
          Pair<com.facebook.biddingkit.gen.a, Long> pair = null;
          try {
            if (bidder instanceof com.facebook.biddingkit.bidders.d) {
              com.facebook.biddingkit.bidders.d bidProvider = (com.facebook.biddingkit.bidders.d) bidder;
              com.facebook.biddingkit.gen.a  bid = bidProvider.a(auctionId);
              Long end = System.currentTimeMillis();
              Long latency = end - start;
              pair = new Pair<>(bid, latency);
            }
          } finally {
            latch.countDown();
          }
          return pair;
        }
      });
      // Keyed by bidder: a bidder listed twice keeps only its last future, though both requests
      // run and count down.
      futures.put(bidder, future);
    }

    try {
      // Unfinished requests are found later by isDone. A request counts down just before its
      // future completes, so once all have counted down, their futures are awaited too. An
      // interrupt ends the wait early, is logged as a timeout and is kept for the caller.
      if (latch.await(config.getTimeoutMs(), TimeUnit.MILLISECONDS)) {
        for (Future<Pair<com.facebook.biddingkit.gen.a, Long>> future : futures.values()) {
          try {
            future.get();
          } catch (ExecutionException e) {
            // collectBids records the failed request.
          }
        }
      }
    } catch (InterruptedException e) {
      com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction ID: " + auctionId +" timed out after " + config.getTimeoutMs() +"ms");
      Thread.currentThread().interrupt();
    }
    return futures;
  }

  /**
   * Collects the bids from Futures. A bidder whose request is not done gets a timeout entry and
   * its request is cancelled.
   * @param futures A map of bidders to corresponding returned bids.
   * @param auctionID The auction ID.
   * @return List of bids and failure entries.
   */
  @WorkerThread
  private static List<Object> collectBids(HashMap<com.facebook.biddingkit.bidders.b, Future<Pair<com.facebook.biddingkit.gen.a, Long>>> futures, String auctionID) {
    List<Object> bids = new LinkedList<>();
    com.facebook.biddingkit.f.e metrics = new com.facebook.biddingkit.f.e();
    for (Map.Entry<com.facebook.biddingkit.bidders.b, Future<Pair<com.facebook.biddingkit.gen.a, Long>>> entry : futures.entrySet()) {
      com.facebook.biddingkit.bidders.b bidder = entry.getKey();
      Future<Pair<com.facebook.biddingkit.gen.a, Long>> future = entry.getValue();
      com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction getBidsFromFuture bidder : " + bidder);
      // Checked without blocking. A request that finished after the latch wait but before this
      // check still counts as done.
      if (future.isDone()) {
        com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction getBidsFromFuture if : ");
        try {
          // A cancelled or failed future throws here and is recorded as an invalid request.
          com.facebook.biddingkit.gen.a bid = future.get().first;
          if (bid != null) {
            bids.add(bid);
            //since bid is not null, we must have valid pair here.
            recordSuccess(metrics, auctionID, bidder.a(), bid.c(), future.get().second);
          } else {
            //The bidder returned no bid
            bids.add(bidder.a() + "," + AuctionConfig.noBidReason);
            recordNoBid(metrics, auctionID, bidder.a(), "No bid");
          }
        } catch (Exception e) {
          //The bid request failed or gave no result
          bids.add(bidder.a() + "," + AuctionConfig.invalidRequestReason);
          recordError(metrics, auctionID, bidder.a(), e);
        }
      } else {
        // Produces an entry such as "<a() value>,timeout".
        bids.add(bidder.a() + "," + AuctionConfig.timeoutReason);
        com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction getBidsFromFuture else : ");
        recordTimeout(metrics, auctionID, bidder.a());
        // Interrupts the running request; any late result is discarded.
        future.cancel(true);
      }
    }
    // Called once after all bidders are recorded, also when the map is empty.
    metrics.f();
    return bids;
  }

  /**
   * cpm as double and latency as long select different a() overloads, so the argument types must
   * stay as declared.
   */
  protected static void recordSuccess(com.facebook.biddingkit.f.e metrics, String auctionID,String bidderName, double cpm, long latency) {
    metrics.a(bidderName, cpm);
    metrics.a(bidderName, latency);
    recordStatus(metrics, auctionID, bidderName, "success");
    com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction getBidsFromFuture : " + bidderName + " succeeded to get a bid. "
        + "CPM cents: " + cpm);
  }

  protected static void recordTimeout(com.facebook.biddingkit.f.e metrics, String auctionID, String bidderName) {
    recordStatus(metrics, auctionID, bidderName, "timeout");
    com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction getBidsFromFuture : " + bidderName + " timed out while getting a bid.");
  }

  protected static void recordNoBid(com.facebook.biddingkit.f.e metrics, String auctionId, String bidderName, String errorMessage) {
    metrics.a(bidderName, errorMessage);
    recordStatus(metrics, auctionId, bidderName, "No bid");
    com.facebook.biddingkit.f.b.a("AuctionRunner", "Auction getBidsFromFuture : " + bidderName + " failed to get bid. error \uff1a "+errorMessage);
  }

  protected static void recordError(com.facebook.biddingkit.f.e metrics, String auctionID,String bidderName, Exception e) {
    metrics.a(bidderName, e.getMessage());
    recordStatus(metrics, auctionID, bidderName, "error");
    com.facebook.biddingkit.f.b.b("AuctionRunner", "Auction getBidsFromFuture : " + bidderName + " failed to get bid. Got exception", e);
  }

  /**
   * Every outcome records the auction ID once per bidder, then that bidder's status.
   */
  protected static void recordStatus(com.facebook.biddingkit.f.e metrics, String auctionID,String bidderName, String status) {
    metrics.a(auctionID);
    metrics.c(bidderName, status);
  }

}
