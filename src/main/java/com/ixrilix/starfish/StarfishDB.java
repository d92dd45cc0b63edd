/*
 * Keeps a StarfishClient available by opening it in initialize and starting a HeartBeatThread. On
 * each mainLoop pass, that thread closes and reopens the client when it is enabled and the client
 * is missing, flagged unhealthy, or reports itself unhealthy. Callers and that thread share the
 * fields starfish, healthy and enable; available() needs all three. forceReconnect only updates
 * settings and clears healthy, leaving the reconnect to the heartbeat.
 */
package com.ixrilix.starfish;

import IxriLix.Data.Starfish.Client.StarfishClient;

import com.ixrilix.common.MainLoopThread;
import com.ixrilix.utils.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StarfishDB 为了提供一个统一StarfishDB的帮助框架类
 * 
 */
public class StarfishDB {
	/**
	 * 初始化StarfishDB，提供connectionString和用于HeartBeat的循环休眠时间。
	 * 
	 * @param starfishConnectionString
	 * @param sleepTimeForHeartBeat
	 * @return
	 */
	public boolean initialize(String starfishConnectionString,
			int sleepTimeForHeartBeat) {
		// An empty string returns false before any field is set, and no client or thread is
		// created.
		if (StringUtil.isNullOrEmpty(starfishConnectionString)) {
			log.error("StarfishDB initialize method got empty for argument 'starfishConnectionString'.");
			return false;
		}
		this.starfishConnectionString = starfishConnectionString;

		// Zero or negative values fall back to the default, so initialize(s, 0) stores 2000 ms.
		if (sleepTimeForHeartBeat <= 0) {
			sleepTimeForHeartBeat = DEFAULT_SLEEP_TIME_FOR_HEART_BEAT;
		}
		this.sleepTimeForHeartBeat = sleepTimeForHeartBeat;

		// A failed open only logs and leaves healthy false; initialize still goes on, and the
		// heartbeat retries the open.
		openStarfish();

		// initialize heart beat thread
		heartBeatThread = new HeartBeatThread();

		// The thread was built with the sleep time stored above; if its initialize fails, false is
		// returned and the thread never starts.
		if (!heartBeatThread.initialize()) {
			log.error("StarfishDB HeartBeatThread initialize failed.");
			return false;
		}

		heartBeatThread.start();

		return true;
	}

	/**
	 * 强制重连：更新连接参数并标记为不健康，由HeartBeat线程重新连接
	 * 
	 * @param starfishConnectionString
	 * @param sleepTimeForHeartBeat
	 */
	public void forceReconnect(String starfishConnectionString,
			int sleepTimeForHeartBeat) {
		// Clearing healthy makes available() false at once, and the next heartbeat pass closes and
		// reopens the client with the new string.
		healthy = false;
		// Unlike initialize, an empty string is only logged here and is stored anyway.
		if (StringUtil.isNullOrEmpty(starfishConnectionString)) {
			log.error("StarfishDB initialize method got empty for argument 'starfishConnectionString'.");
		}
		this.starfishConnectionString = starfishConnectionString;

		if (sleepTimeForHeartBeat <= 0) {
			sleepTimeForHeartBeat = DEFAULT_SLEEP_TIME_FOR_HEART_BEAT;
		}
		this.sleepTimeForHeartBeat = sleepTimeForHeartBeat;
	}

	/**
	 * 启用或禁用StarfishDB
	 * 
	 * @param bEnable
	 * @return
	 */
	public boolean enableStarfish(boolean bEnable) {
		// Disabling stops the heartbeat from reconnecting, since mainLoop tests enable first; an
		// open client is not closed.
		enable = bEnable;
		return enable;
	}

	/**
	 * 判断StarfishDB是否可用
	 * 
	 * @return
	 */
	public boolean available() {
		if (enable && starfish != null && healthy)
			return true;

		return false;
	}

	/**
	 * dispose. 停止HeartBeat线程并释放StarfishClient占用的资源
	 */
	public void dispose() {
		log.info("Disposing StarfishDB...");

		// Stop the heartbeat before closing the client so it cannot reopen the connection during
		// disposal; the wait is capped at 10 s, polled every 100 ms.
		// An initialize that returned early on an empty connection string left no thread.
		if (heartBeatThread != null) {
			heartBeatThread.shutdown(true);
			// wait for the heart beat thread to exit
			int checkInterval = 100;
			heartBeatThread.waitUntilExitOrTimeout(TIMEOUT_FOR_HEART_BEAT,
					checkInterval);
		}

		if (starfish != null) {
			try {
				starfish.close();
			} catch (Exception e) {
				log.error(String
						.format("StarfishDB dispose got Exception when calling StarfishClient.close:[%s]",
								this.starfishConnectionString));
				log.error(e);
			} finally {
				starfish = null;
			}
		}

		log.info(String.format("StarfishDB disposed: [%s]",
				this.starfishConnectionString));
	}

	/**
	 * 私有方法，打开StarfishClient,对象starfish
	 */
	private void openStarfish() {
		// open starfish
		try {
			this.starfish = new StarfishClient(this.starfishConnectionString);
			this.starfish.open();
			// healthy is set only after open() succeeds; on failure the created client is closed
			// and nulled, so available() and the heartbeat see no client.
			healthy = true;

			log.info(String
					.format("StarfishDB openStarfish method opened starfish with connectionString: [%s]",
							this.starfishConnectionString));
		} catch (Exception e) {
			healthy = false;

			// release the instance
			if (null != this.starfish) {
				try {
					this.starfish.close();
				} catch (Exception ex) {
					// ignore
				} finally {
					this.starfish = null;
				}
			}

			log.error(String
					.format("StarfishDB openStarfish method got exception:[%s]",
							this.starfishConnectionString));
			log.error(e);
		}
	}

	/**
	 * Thread of HeartBeat.
	 * 
	 * 
	 */
	private class HeartBeatThread extends MainLoopThread {
		HeartBeatThread() {
			super(sleepTimeForHeartBeat);
		}

		@Override
		public void mainLoop() {
			// The || tests short-circuit, so isHealthy() is called only on a non-null client while
			// healthy is true.
			try {
				// check 'enable' and 'healthy'
				if (enable
						&& (starfish == null || !healthy || !starfish
								.isHealthy())) {
					// close first
					if (starfish != null) {
						starfish.close();
						starfish = null;
						log.warn(String
								.format("HeartBeatThread detected unhealthy status of starfish: [%s]",
										starfishConnectionString));
					}

					openStarfish();

					// This message is logged even when openStarfish failed; that failure is logged
					// separately there.
					log.info(String
							.format("HeartBeatThread reconnected to starfish: [%s]",
									starfishConnectionString));
				}
			} catch (Exception e) {
				// Any exception, including one from close or isHealthy, discards the client and
				// clears healthy, so the next pass reconnects.
				healthy = false;

				// release the instance
				if (null != starfish) {
					try {
						starfish.close();
					} catch (Exception ex) {
						// ignore
					} finally {
						starfish = null;
					}
				}

				log.error(String
						.format("HeartBeatThread got exception and starfish is not available now:[%s]",
								starfishConnectionString));
				log.error(e);
			}
		}
	}

	protected StarfishClient starfish;

	private String starfishConnectionString;

	private boolean enable = true;

	private boolean healthy;

	private int sleepTimeForHeartBeat;

	private MainLoopThread heartBeatThread;

	public static final int TIMEOUT_FOR_HEART_BEAT = 1000 * 10;

	public static final int DEFAULT_SLEEP_TIME_FOR_HEART_BEAT = 1000 * 2;

	private static Log log = LogFactory.getLog(StarfishDB.class);
}
