/*
 * Chooses a DataDownloader for each request. Registered builders are asked in the order they were
 * added, and the first whose shouldBeUsed accepts the parameters creates the downloader; if none
 * accepts, one HttpClientDownloader is created on first need and reused for all later fallbacks.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import java.util.ArrayList;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

public class DownloaderFactory {

    public interface DownloaderBuilder {
        public DataDownloader createDownloader();

        public boolean shouldBeUsed(DownloadParameters params);
    }

    private HttpClientDownloader httpClientDownloader;
    private ArrayList<DownloaderFactory.DownloaderBuilder> downloaderBuilders;

    public DownloaderFactory() {
        downloaderBuilders = new ArrayList<DownloaderFactory.DownloaderBuilder>();
    }

    public void addDownloaderBuilder(DownloaderFactory.DownloaderBuilder builder) {
        downloaderBuilders.add(builder);
    }

    public DataDownloader getDownloader(DownloadParameters params) {
        // Registration order decides ties: a later builder is never consulted once an earlier one
        // matches.
        for (DownloaderFactory.DownloaderBuilder builder : downloaderBuilders) {
            if (builder.shouldBeUsed(params)) {
                return builder.createDownloader();
            }
        }
        if (httpClientDownloader == null) {
            httpClientDownloader = new HttpClientDownloader();
        }
        return httpClientDownloader;
    }
}
