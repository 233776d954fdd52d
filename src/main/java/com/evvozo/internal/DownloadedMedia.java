/*
 * Carries the cached File from a download to the ad's onTaskComplete, where AddictiveVideo stores
 * it in EvvoZo's cache fields.
 */
package com.evvozo.internal;

import java.io.File;

/**
 * A creative that TaskDownload stored in the cache directory.
 */
public class DownloadedMedia
{
	private File cachedFile;

	public DownloadedMedia(File cachedFile)
	{
		this.cachedFile = cachedFile;
	}

	public File getCachedFile()
	{
		return cachedFile;
	}
}
