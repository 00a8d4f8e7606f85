/*
 * Declares the single operation every downloader offers: turning download parameters into a
 * download result.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

public interface DataDownloader {

   DownloadResult downloadData(DownloadParameters params);

}
