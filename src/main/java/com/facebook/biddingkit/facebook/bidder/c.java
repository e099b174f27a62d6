/*
 * Implements the "facebook" bidder: a(auctionId) posts its name to the URL at facebook.url in the
 * configuration and stores the first returned bid in a static map by auction ID. The result
 * callback makes that request only when nothing is stored yet, and the dispatch callback hands on
 * what is stored, if anything. The two-argument overloads use the auction ID given to the
 * constructor.
 */
package com.facebook.biddingkit.facebook.bidder;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "facebook" bidder. Its bid comes from the server at facebook.url in the library's
 * configuration ({@link com.facebook.biddingkit.d.a}). Bids are kept by auction ID, so the
 * instances that {@link #c(String)} makes for an auction share them.
 */
public class c implements com.facebook.biddingkit.bidders.d {

  /**
   * Static and concurrent, since every instance shares it and it is written by requests and read
   * at dispatch, possibly on other threads.
   */
  private static final Map<String, com.facebook.biddingkit.gen.a> bids = new ConcurrentHashMap<>();

  private final String auctionId;

  /**
   * @param auctionId The auction it is made for, or null for one that an app adds to an auction.
   */
  public c(String auctionId) {
    this.auctionId = auctionId;
  }

  public static c c(String auctionId) {
    return new c(auctionId);
  }

  @Override
  public String a() {
    return "facebook";
  }

  /**
   * Asks the server for a bid and keeps it.
   *
   * @return The first bid of the answer, or null when there is none or no URL is set.
   */
  @Override
  public com.facebook.biddingkit.gen.a a(String auctionId) {
    String url = url();
    // No configuration, no facebook section, no url or unparsable JSON all give null here, so the
    // bidder makes no bid instead of failing.
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    // A request naming only this bidder; a network, status or JSON failure throws out of this
    // method to the caller.
    List<com.facebook.biddingkit.g.b> answer = new com.facebook.biddingkit.g.c.a().b(url)
        .a(Collections.singletonList(this)).d().a(auctionId).a();
    if (answer.isEmpty()) {
      return null;
    }
    bids.put(auctionId, answer.get(0));
    return answer.get(0);
  }

  /**
   * Told the result of an auction that it has no bid for, it requests one now, so that
   * dispatchBids can hand it on.
   */
  @Override
  public void a(String placementId, com.facebook.biddingkit.j.a result, String auctionId) {
    if (!bids.containsKey(auctionId)) {
      try {
        // Exceptions are logged and swallowed here, so a failed late request leaves no bid and
        // reaches no caller.
        a(auctionId);
      } catch (RuntimeException e) {
        com.facebook.biddingkit.f.b.b("FacebookBidder", "Failed to request a bid for auction " + auctionId, e);
      }
    }
  }

  @Override
  public void a(String placementId, com.facebook.biddingkit.j.b bidCallback, String auctionId) {
    com.facebook.biddingkit.gen.a bid = bids.get(auctionId);
    if (bid != null) {
      bidCallback.a(bid);
    }
  }

  public void a(String placementId, com.facebook.biddingkit.j.a result) {
    a(placementId, result, auctionId);
  }

  public void a(String placementId, com.facebook.biddingkit.j.b bidCallback) {
    a(placementId, bidCallback, auctionId);
  }

  private static String url() {
    String configuration = com.facebook.biddingkit.d.a.b();
    if (TextUtils.isEmpty(configuration)) {
      return null;
    }
    try {
      JSONObject facebook = new JSONObject(configuration).optJSONObject("facebook");
      return facebook == null ? null : facebook.optString("url", null);
    } catch (JSONException e) {
      com.facebook.biddingkit.f.b.b("FacebookBidder", "Failed to parse configuration.", e);
      return null;
    }
  }

}
