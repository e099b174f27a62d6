/*
 * Stand-in for the bidding servers that the library talks to: an app's remote auction server and
 * the server of the "facebook" bidder. Not the real servers: it bids the fixed prices it is given.
 *
 * Run: java stubs/BiddingServer.java PORT [--price-type=T] NAME=CENTS...
 * Port 0 takes a free port. It prints "listening on <port>" first, then a line per request. For a
 * POST of {"auction_id":"...","bidders":["name",...]} it answers
 * {"bids":[{"bidder":"name","price":250.0,"price_type":"monetary"}]}: a bid for each requested
 * bidder that has a price, highest first, with price type T (default monetary).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BiddingServer {

  private static final Pattern BIDDERS = Pattern.compile("\"bidders\"\\s*:\\s*\\[([^\\]]*)\\]");
  private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");
  private static final Pattern AUCTION_ID = Pattern.compile("\"auction_id\"\\s*:\\s*\"([^\"]*)\"");

  public static void main(String[] args) throws Exception {
    String priceType = "monetary";
    Map<String, Double> prices = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      if (args[i].startsWith("--price-type=")) {
        priceType = args[i].substring("--price-type=".length());
      } else {
        String[] pair = args[i].split("=", 2);
        prices.put(pair[0], Double.parseDouble(pair[1]));
      }
    }
    String type = priceType;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Matcher auction = AUCTION_ID.matcher(body);
      Matcher bidders = BIDDERS.matcher(body);
      if (!"POST".equals(exchange.getRequestMethod()) || !auction.find() || !bidders.find()) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 400");
        exchange.sendResponseHeaders(400, -1);
        exchange.close();
        return;
      }
      List<String> bidding = new ArrayList<>();
      Matcher name = STRING.matcher(bidders.group(1));
      while (name.find()) {
        if (prices.containsKey(name.group(1))) {
          bidding.add(name.group(1));
        }
      }
      bidding.sort((a, b) -> Double.compare(prices.get(b), prices.get(a)));
      StringJoiner answer = new StringJoiner(",", "{\"bids\":[", "]}");
      for (String bidder : bidding) {
        answer.add("{\"bidder\":\"" + bidder + "\",\"price\":" + prices.get(bidder)
            + ",\"price_type\":\"" + type + "\"}");
      }
      System.out.println("auction " + auction.group(1) + " bidders [" + bidders.group(1) + "] -> " + answer);
      byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    System.out.println("listening on " + server.getAddress().getPort());
  }

}
