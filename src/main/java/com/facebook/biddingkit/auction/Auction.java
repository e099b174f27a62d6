package com.facebook.biddingkit.auction;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * Auction represents an auction among a list of bidders. It can run locally or on a remote
 * bidding server.
 *
 * An Auction object can be started only once.
 *
 * The listener passed when starting the auction is called when the auction completes.
 *
 * Auction objects are built using the builder pattern. For example:
 *
 * ```
 * Auction auction = new Auction.Builder()
 *   .addBidder(bidder)
 *   .setPlacementId(placementId)
 *   .build();
 * ```
 */
public class Auction {
  /**
   * Set by either start method. Both refuse to run once it is true, so each instance runs one
   * auction, local or remote.
   */
  private boolean started;
  /**
   * This is the Builder's own list, not a copy. AuctionRunner shuffles it in place, so later loops
   * over it see the shuffled order.
   */
  private List<com.facebook.biddingkit.bidders.b> bidders;
  private final String auctionId;
  private final AuctionConfig config;
  private String placementId;
  /**
   * Set only by startRemoteAuction. dispatchBids uses it to choose the remote path over the local
   * one.
   */
  @Nullable
  private com.facebook.biddingkit.g.c remoteRequest;

  private Auction(List<com.facebook.biddingkit.bidders.b> bidders, String placementId) {
    this.started = false;
    this.bidders = bidders;
    this.auctionId = com.facebook.biddingkit.i.b.a();
    this.placementId = placementId;
    // An empty or unparsable configuration leaves AuctionConfig's default timeout of 10000 ms.
    this.config = new AuctionConfig(com.facebook.biddingkit.d.a.b());
  }

  /**
   * Starts a local auction on a background executor.
   *
   * You can only call this method ONCE per auction instance.
   *
   * @param result The result object from which the auction's result is created.
   * @param listener The listener that will receive the auction completed callback.
   */
  public void startAuction(final com.facebook.biddingkit.j.a result, final AuctionListener listener) {
    if (started) {
      final IllegalStateException exception = new IllegalStateException(
          "You should not call startAuction more than once on a given instance. Create a new instance of Auction and run startAuction.");
      com.facebook.biddingkit.f.b.b("Auction", "Failed to get AdvertisingIdClient: ", exception);
      throw exception;
    }
    com.facebook.biddingkit.f.b.a("Auction", "Auction started. Auction ID: " + auctionId);
    // The whole auction, including the wait of up to the configured timeout, runs off the calling
    // thread. The listener is therefore called on the executor's thread, not the caller's.
    com.facebook.biddingkit.i.a.a.execute(new Runnable() {
      @Override
      public void run() {
        // Latency spans result creation, the auction and the copy into the result. For example, a
        // start of 1000 and an end of 1350 give 350ms.
        long start = System.currentTimeMillis();
        com.facebook.biddingkit.j.a biddingResponseResult = result.a();
        // Holds bid objects for bidders that answered in time, and "<a() value>,<reason>" strings
        // for those that returned nothing, failed or timed out. Both kinds go into the result
        // alike.
        final List<Object> bidList = AuctionRunner.runAuction(auctionId, bidders, config);
        com.facebook.biddingkit.f.b.a("Auction", "Auction finished bidList " + bidList);
        // add response in result
        for (Object item : bidList) {
          biddingResponseResult.a(item);
        }
        long end = System.currentTimeMillis();
        long latency = end - start;
        com.facebook.biddingkit.f.b.a("Auction", "Auction finished after " + latency + "ms");
        // Dispatch to the bidders is queued separately, so it may run before, during or after the
        // listener call below. It gets the filled biddingResponseResult, the auction's result.
        com.facebook.biddingkit.i.a.a.execute(new Runnable() {
          @Override
          public void run() {
            boolean didRequestFacebookInCaching = false;
            // Pass the result to the bidders; without a Facebook bidder in the auction,
            // one created for this auction gets it.
            for (com.facebook.biddingkit.bidders.b bidder : bidders) {
              if (bidder instanceof com.facebook.biddingkit.bidders.d) {
                ((com.facebook.biddingkit.bidders.d) bidder).a(placementId, biddingResponseResult, auctionId);
              }
              if (bidder instanceof com.facebook.biddingkit.facebook.bidder.c) {
                didRequestFacebookInCaching = true;
              }
            }
            if (!didRequestFacebookInCaching) {
              com.facebook.biddingkit.facebook.bidder.c.c(auctionId).a(placementId, biddingResponseResult);
            }
          }
        });
        // Reached even when every bidder failed; the result then holds only failure strings.
        listener.onAuctionCompleted(biddingResponseResult);
      }
    });

    // Set only after the task is queued, so if execute throws, the instance is still unstarted.
    this.started = true;
  }

  /**
   * Starts an auction on a remote bidding server. The request runs on a background executor.
   *
   * You can only call this method ONCE per auction instance.
   *
   * @param remoteAuctionURL The base URL of the bidding server that runs the auction.
   * @param result The result object from which the auction's result is created.
   * @param listener The listener that will receive the auction completed callback.
   */
  public void startRemoteAuction(String remoteAuctionURL, final com.facebook.biddingkit.j.a result, final AuctionListener listener) {
    // Checked before the started flag, so an empty or null URL throws without using up the
    // instance.
    if (TextUtils.isEmpty(remoteAuctionURL)) {
      final IllegalArgumentException exception = new IllegalArgumentException(
        "For running auction remotely, you have to supply the base URL of your bidding server that runs the auction");
      com.facebook.biddingkit.f.b.b("Auction", "Failed to start remote auction: ", exception);
      throw exception;
    }

    if (started) {
      final IllegalStateException exception = new IllegalStateException(
        "You should not call startAuction or startRemoteAuction more than once on a given instance. Create a new instance of Auction and run startRemoteAuction.");
      com.facebook.biddingkit.f.b.b("Auction", "Multiple attempts to starting auction: ", exception);
      throw exception;
    }

    // Set before any work is queued, so a second call fails even if this request has not run yet.
    this.started = true;

    com.facebook.biddingkit.f.b.a("Auction", "Remote auction started. Auction ID: " + auctionId);

    final com.facebook.biddingkit.g.c request = new com.facebook.biddingkit.g.c.a().b(remoteAuctionURL)
      .a(this.bidders).d();

    // Stored before the task is queued, so a dispatchBids issued afterwards takes the remote path.
    this.remoteRequest = request;

    com.facebook.biddingkit.i.a.a.execute(new Runnable() {
      @Override
      public void run() {
        long start = System.currentTimeMillis();
        // Empty when the server request failed or timed out. The listener is still called, with a
        // result holding no bids.
        List<com.facebook.biddingkit.g.b> bidList = RemoteAuctionRunner.runRemoteAuction(auctionId, request, config);
        com.facebook.biddingkit.j.a biddingResponseResult = result.a();

        // Only a warning: such bids are still added to the result below.
        if (!bidList.isEmpty() && bidList.get(0).a().equals("priorityInList") && result.b().iterator().hasNext()) {
          com.facebook.biddingkit.f.b.b("Auction",
              "Got non-empty waterfall and bids with priorityInList instead of a monetary value. Inserting them into the waterfall might cause issues.");
        }

        for (com.facebook.biddingkit.gen.a item : bidList) {
          biddingResponseResult.a(item);
        }
        long end = System.currentTimeMillis();
        long latency = end - start;
        com.facebook.biddingkit.f.b.a("Auction", "Auction finished after " + latency + "ms");
        listener.onAuctionCompleted(biddingResponseResult);
      }
    });
  }

  /**
   * Passes the callback to the bidders of a local auction, or to the remote request when a
   * remote auction was started. Runs on a background executor.
   *
   * @param bidCallback A callback interface to receive information about the bids from the local auction or remote bidding server.
   */
  public void dispatchBids(final com.facebook.biddingkit.j.b bidCallback) {
    com.facebook.biddingkit.i.a.a.execute(new Runnable() {
      @Override
      public void run() {
        // Without a prior startRemoteAuction this always takes the local path, even if no auction
        // has run.
        if (remoteRequest == null) {
          //local auction
          runLocalBids(bidCallback);
        } else {
          //the auction runs on a remote server
          runRemoteBids(bidCallback);
        }
      }
    });
  }

  private void runLocalBids(com.facebook.biddingkit.j.b bidCallback) {
    boolean didRequestFacebookInCaching = false;
    for (com.facebook.biddingkit.bidders.b bidder : bidders) {
      if (bidder instanceof com.facebook.biddingkit.bidders.d) {
        ((com.facebook.biddingkit.bidders.d) bidder).a(placementId, bidCallback, auctionId);
      }
      if (bidder instanceof com.facebook.biddingkit.facebook.bidder.c) {
        didRequestFacebookInCaching = true;
      }
    }
    if (!didRequestFacebookInCaching) {
      com.facebook.biddingkit.facebook.bidder.c.c(auctionId).a(placementId, bidCallback);
    }
  }

  private void runRemoteBids(com.facebook.biddingkit.j.b bidCallback) {
    remoteRequest.a(placementId, bidCallback, auctionId);
  }

  public static class Builder {

    private List<com.facebook.biddingkit.bidders.b> bidders = new LinkedList<>();
    private String placementId = "";

    /**
     * Null bidders are dropped. The same bidder added twice stays in the list twice.
     */
    public Builder addBidder(@Nullable com.facebook.biddingkit.bidders.b bidder) {
      if (bidder != null) {
        bidders.add(bidder);
      }
      return this;
    }

    public Builder setPlacementId(String placementId) {
      this.placementId = placementId;
      return this;
    }

    /**
     * Every build hands out this builder's list, so Auctions built from one Builder share, and
     * shuffle, the same bidders.
     */
    public Auction build() {
      return new Auction(this.bidders, this.placementId);
    }
  }

}
