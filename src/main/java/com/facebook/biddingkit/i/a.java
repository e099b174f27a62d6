package com.facebook.biddingkit.i;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's executors. Auction tasks block on bid requests and queue more tasks, so both
 * pools grow as needed.
 */
public class a {

  /** Runs auctions and dispatch tasks. */
  public static final ExecutorService a = Executors.newCachedThreadPool();

  /** Runs bid requests and remote auction requests. */
  public static final ExecutorService b_3 = Executors.newCachedThreadPool();

}
