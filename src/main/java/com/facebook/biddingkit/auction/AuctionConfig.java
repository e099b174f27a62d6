package com.facebook.biddingkit.auction;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuctionConfig is configuration read from a JSON string. It stores the timeout value for the auction.
 * The timeout value specifies the interval that the {@link AuctionRunner} will wait for the bids to
 * arrive from the bidders.
 *
 * The configuration is in JSON format and its expected schema is:
 *
 * ```
 * {
 *   "auction": {
 *     "timeout_ms": 10000
 *   }
 * }
 * ```
 */
class AuctionConfig {

  /**
   * Default of 10000 ms, kept when the configuration is empty, invalid or lacks
   * auction.timeout_ms.
   */
  private int timeoutMs = 10*1000;

  /**
   * These reasons are joined to a bidder's a() value with a comma to form failure entries, e.g.
   * "<a() value>,timeout".
   */
  public static String timeoutReason = "timeout";
  public static String noBidReason = "nobid";
  public static String invalidRequestReason = "invalidrequest";
  public static String unknownErrorReason = "unknownerror";

  /**
   * Parses configuration and creates a {@link AuctionConfig} object.
   *
   * @param configuration
   *  Contents of configuration that is in JSON format.
   */
  public AuctionConfig(String configuration) {
    if (TextUtils.isEmpty(configuration)) {
      com.facebook.biddingkit.f.b.a("AuctionConfig", "Empty configuration");
      return;
    }

    try {
      JSONObject configurationObject = new JSONObject(configuration);
      JSONObject auctionConfiguration = configurationObject.optJSONObject("auction");
      if (auctionConfiguration != null && auctionConfiguration.has("timeout_ms")) {
        // getInt throws on a non-numeric value; that is caught below and keeps the default. There
        // is no range check: 0 or a negative value makes the auction waits return at once.
        timeoutMs = auctionConfiguration.getInt("timeout_ms");
      }
    } catch (JSONException e) {
      com.facebook.biddingkit.f.b.b("AuctionConfig", "Failed to parse configuration.", e);
    }
  }

  public int getTimeoutMs() {
    return timeoutMs;
  }

}
