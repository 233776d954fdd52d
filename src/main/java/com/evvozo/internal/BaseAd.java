/*
 * Sets the contract each ad kind keeps. Because it extends TaskComplete, every reply to a post or
 * download an ad starts comes back to that ad's onTaskComplete, which must tell those replies
 * apart itself.
 */
package com.evvozo.internal;

import com.evvozo.server.TaskComplete;

/**
 * What every ad kind does. The ad is also the callback of its own requests and downloads.
 */
public interface BaseAd extends TaskComplete
{
	/**
	 * Asks the backend for an ad and downloads its creatives.
	 * @param autoShow Whether the ad shows as soon as it is ready
	 */
	void preLoad(boolean autoShow);
	void show();
	void hide();
	/**
	 * Posts a click, except in test mode.
	 */
	void click();
	/**
	 * Posts an impression, except in test mode.
	 */
	void impression();
}
