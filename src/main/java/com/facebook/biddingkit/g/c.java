/*
 * Sends one bid request with HttpURLConnection and parses the answer. The builder sets URL and
 * bidders; a(auctionId) posts their names, requires a 2xx status, parses every item of "bids",
 * stores the list and returns it with the elapsed time. The three-argument a() later replays the
 * stored list to a callback, so it hands nothing until a request has succeeded.
 */
package com.facebook.biddingkit.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to a bidding server. It posts
 * {"auction_id":"…","bidders":["name",…]} to the server's URL, which answers
 * {"bids":[{"bidder":"name","price":250.0,"price_type":"monetary"}]} with prices in CPM cents.
 *
 * Requests are built with {@link c.a}.
 */
public class c {

  private final String url;
  private final List<com.facebook.biddingkit.bidders.b> bidders;
  /**
   * Replaced only after a full successful parse, so a failed request leaves earlier bids in place;
   * volatile because sending and dispatching may run on different threads.
   */
  private volatile List<b> bids = Collections.emptyList();

  private c(String url, List<com.facebook.biddingkit.bidders.b> bidders) {
    this.url = url;
    this.bidders = bidders;
  }

  /**
   * @return The server's URL.
   */
  public String a() {
    return url;
  }

  /**
   * Sends the request and keeps the bids of the response.
   *
   * @throws RuntimeException When the request fails, the server answers other than 2xx or the
   *   answer is not the expected JSON.
   */
  public com.facebook.biddingkit.g.a a(String auctionId) {
    // Timing starts before the body is built, so the latency covers serialising, connecting,
    // sending, waiting and reading.
    long start = System.currentTimeMillis();
    try {
      JSONArray names = new JSONArray();
      for (com.facebook.biddingkit.bidders.b bidder : bidders) {
        names.put(bidder.a());
      }
      byte[] body = new JSONObject().put("auction_id", auctionId).put("bidders", names).toString()
          .getBytes(StandardCharsets.UTF_8);
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
        int code = connection.getResponseCode();
        // Integer division keeps 200 to 299: 204 / 100 is 2 and passes, while 302 or 404 throw.
        if (code / 100 != 2) {
          throw new IllegalStateException("Bidding server " + url + " answered " + code);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
          in.transferTo(answer);
        }
        // A missing key or wrong type in any item throws JSONException, which fails the whole
        // response, not just that item.
        JSONArray items = new JSONObject(answer.toString("UTF-8")).getJSONArray("bids");
        List<b> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
          JSONObject item = items.getJSONObject(i);
          result.add(new b(item.getString("bidder"), item.getDouble("price"),
              item.getString("price_type")));
        }
        bids = result;
        return new com.facebook.biddingkit.g.a(result, System.currentTimeMillis() - start);
      } finally {
        connection.disconnect();
      }
    } catch (IOException | JSONException e) {
      // Only IOException and JSONException are wrapped here; the status-check exception passes
      // through as thrown.
      throw new IllegalStateException("Request to bidding server " + url + " failed", e);
    }
  }

  /**
   * Hands each kept bid to the callback.
   */
  public void a(String placementId, com.facebook.biddingkit.j.b bidCallback, String auctionId) {
    // Both IDs are ignored: this replays whatever the last successful request stored.
    for (b bid : bids) {
      bidCallback.a(bid);
    }
  }

  /**
   * Builds a {@link c}.
   */
  public static class a {

    private String baseUrl;
    /**
     * Defaults to no bidders, so a request built without a() sends an empty bidders array.
     */
    private List<com.facebook.biddingkit.bidders.b> bidders = Collections.emptyList();

    public a b(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }

    public a a(List<com.facebook.biddingkit.bidders.b> bidders) {
      this.bidders = bidders;
      return this;
    }

    public c d() {
      return new c(baseUrl, bidders);
    }

  }

}
