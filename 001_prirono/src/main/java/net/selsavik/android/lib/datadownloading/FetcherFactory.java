package net.selsavik.android.lib.datadownloading;

/**
 * Supplies a fresh fetcher for each HTTP call.
 */
public interface FetcherFactory {
	
	/**
	 * Creates a new fetcher to execute HTTP calls on.
	 */
	public abstract DataFetcher createFetcher();

}
