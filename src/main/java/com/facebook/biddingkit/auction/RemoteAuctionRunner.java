/*
 * Runs an auction on a remote bidding server by submitting the request to a background executor
 * and waiting up to the configured timeout for its response. A failure or a timeout is recorded in
 * the metrics and yields an empty list. A response records one success per bid, with the
 * response's c() value as the latency for each, and its bids are returned. Metrics are flushed
 * with f() on both paths.
 */
package com.facebook.biddingkit.auction;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class RemoteAuctionRunner extends AuctionRunner {

  protected static List<com.facebook.biddingkit.g.b> runRemoteAuction(final String auctionId,
                                                         final com.facebook.biddingkit.g.c request,
                                                         final AuctionConfig config) {
    List<com.facebook.biddingkit.g.b> bids = new LinkedList<>();
    Future<com.facebook.biddingkit.g.a> future = com.facebook.biddingkit.i.a.b_3.submit(new Callable<com.facebook.biddingkit.g.a>() {
      @Override
      public com.facebook.biddingkit.g.a call() {
        return request.a(auctionId);
      }
    });

    com.facebook.biddingkit.f.e metrics = new com.facebook.biddingkit.f.e();

    com.facebook.biddingkit.g.a response = null;
    try {
      response = future.get(config.getTimeoutMs(), TimeUnit.MILLISECONDS);
    } catch (ExecutionException | InterruptedException e) {
      if (e instanceof InterruptedException) {
        // Stops the request and keeps the interrupt for the caller.
        future.cancel(true);
        Thread.currentThread().interrupt();
      }
      com.facebook.biddingkit.f.b.b("RemoteAuctionRunner", "An exception occurred when requesting remote bids for auction " + auctionId, e);
      recordError(metrics, auctionId, request.a(), e);
    } catch (TimeoutException e) {
      // Cancelling with true interrupts the request if it is still running.
      future.cancel(true);
      recordTimeout(metrics, auctionId, request.a());
      com.facebook.biddingkit.f.b.a("RemoteAuctionRunner", "Auction ID: " + auctionId + " timed out after " + config.getTimeoutMs() + "ms");
    }

    // Also reached when request.a returns null without failing.
    if (response == null) {
      metrics.f();
      return bids;
    }

    for (com.facebook.biddingkit.gen.a bid : response.a()) {
      recordSuccess(metrics, auctionId, bid.d(), bid.c(), response.c());
    }
    metrics.f();
    // Returns the response's own list; the empty bids list is used only on failure.
    return response.a();
  }

}
