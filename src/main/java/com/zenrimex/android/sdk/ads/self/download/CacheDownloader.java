/*
 * Downloads the files that an ad's HTML and sub-resource text refer to into a local cache folder
 * on a background thread, then writes a copy of that text pointing at the local files. The
 * constructor clears the directory under the app's files path through DirHelper before the task
 * runs. doInBackground makes the ad's cache directory and calls downloadFiles on the main HTML,
 * then on the sub-resources if there are any, storing each resulting HTML path on the ad content.
 * downloadFiles gets the URLs from extractUrls, fetches each one not yet on disk through a
 * temporary file, and passes the URL-to-path map to replaceUrls. Cancellation is checked before
 * each download and again before the HTML is written.
 */
package com.zenrimex.android.sdk.ads.self.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.request.cache.DirHelper;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.cysarel.support.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class CacheDownloader extends AsyncTask<AdInfo, Void, String[]> {
    /**
     * Each whole match of this pattern in the resource text is taken as one URL by extractUrls.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("");

    public CacheDownloader(Activity activity) {

        // Runs on the thread that builds the task, so the cleanup is done before execute is
        // called.
        DirHelper.create (activity.getFilesDir ().getPath ())
	            .clean ();
    }


    @Override
    protected String[] doInBackground(AdInfo... params) {

	    ZplayDebug.d_s ("DownLoadCacheMaterials", "doInBackground", true);
	    // result[0] holds the ad's key on every return path, whether or not caching succeeds.
	    String[] result = new String[2], mainResult, subResult;

	    // Only the first AdInfo is used; an empty argument array throws
	    // ArrayIndexOutOfBoundsException.
	    AdInfo unit = params [0];
	    result[0] = unit.getKey ();
	    result[1] = "";
	    File cacheDir = new File (unit.getAdContent ().getCacheDir ());

	    ZplayDebug.d_s ("DownLoadCacheMaterials", "cacheDir : " + cacheDir.toString (), true);

	    // mkdir creates only the last path level, so a missing parent directory also ends the task
	    // with nothing downloaded.
	    if (!cacheDir.exists ()) {
		    if (!cacheDir.mkdir ()) {
			    result[1] = "";
			    return result;
		    }
	    }

	    // mainResult[0] is the written HTML path, or empty on failure or cancellation;
	    // mainResult[1] is empty when something was fetched, "cache" when every file was already
	    // on disk, and "error" otherwise.
	    mainResult = downloadFiles (cacheDir.getPath (),unit.getAdContent ().getHtml ());

	    // An empty path ends the task before any cache path is stored on the ad content.
	    if (TextUtils.equals (mainResult [0],"")) {
		    result[1] = "";
		    return result;
	    }
	    if (TextUtils.equals (mainResult [0],"")) {
		    result[1] = "";
		    return result;
	    }
	    if (TextUtils.equals (mainResult [0],"")) {
		    result[1] = "";
		    return result;
	    }

	    unit.getAdContent ().setCacheAdmPath (mainResult [0]);

	    // Sub-resources share the same folder, so files already fetched for the main HTML count as
	    // cache hits here.
	    if (!TextUtils.isEmpty (unit.getAdContent ().getSubResources ()) && !unit.getAdContent ().getSubResources ().equals ("")) {
		    subResult = downloadFiles (cacheDir.getPath (),unit.getAdContent ().getSubResources ());
		    if (TextUtils.equals (subResult [0],"")) {
			    result[1] = "";
			    return result;
		    }
		    if (TextUtils.equals (subResult [0],"")) {
			    result[1] = "";
			    return result;
		    }
		    if (TextUtils.equals (subResult [0],"")) {
			    result[1] = "";
			    return result;
		    }
	    } else {
		    // With no sub-resources, an empty landing-page path is stored.
		    subResult = new String[2];
		    subResult [0] = "";
		    subResult [1] = mainResult [1];
	    }

	    unit.getAdContent ().setCacheLandingPagePath (subResult [0]);
	    return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Returns a pair of the written HTML path and a status; it starts as an empty path with
     * "error" and keeps that when any exception or cancellation cuts the run short.
     */
    private String[] downloadFiles(String cacheFolder, String resources) {
        String[] result = new String[2];
        result[0] = "";
        result[1] = "error";

        try {
            boolean hasDownloaded = false;
            Set<String> urls = extractUrls(resources);
            Map<String, String> replacesMap = new HashMap<String, String>();
            // extractUrls gives null only for null text.
            if (urls == null) {
                return result;
            }
            for (String url : urls) {
                // Files finished before a cancel stay in the folder and are reused next time.
                if (isCancelled()) {
                    return result;
                }
                String filename = url.substring(url.lastIndexOf("/"));
                File outputFile = new File(cacheFolder + File.separator + filename);
                // Bytes are written to the .tmp file first and renamed only after the size check,
                // so an existing output file is one that passed it.
                File tmpOutFile = new File(outputFile.getAbsolutePath() + ".tmp");
                if (!outputFile.exists()) {
                    URL imgUrl = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) imgUrl.openConnection();
                    // Asking for no compression makes the Content-Length header count the same
                    // bytes that are written to disk, which the size check relies on.
                    con.setRequestProperty("Accept-Encoding", "identity");
                    con.setUseCaches(false);
                    // Only the connect phase is bounded here, at one second.
                    con.setConnectTimeout(1000);
                    InputStream imgIs = con.getInputStream();
                    byte[] buffer = new byte[2048];
                    FileOutputStream imgOs = new FileOutputStream(tmpOutFile);
                    try {
                        int length = 0;
                        while ((length = imgIs.read(buffer)) != -1) {
                            imgOs.write(buffer, 0, length);
                        }
                        imgOs.flush();
                    } finally {
                        // The streams and connection are closed even when copying throws; the
                        // exception then reaches the catch blocks below.
                        imgOs.close();
                        imgIs.close();
                        con.disconnect();
                    }

                    // 对比文件大小是否相等，不同则视为下载失败。
                    // An unknown length (-1) is not compared.
                    long fileLength = tmpOutFile.length();
                    int connectionLength = con.getContentLength();
                    // Example: a header of 5000 with 4096 bytes on disk throws, leaving the .tmp
                    // file in place to be overwritten on a later run.
                    if (connectionLength >= 0 && fileLength != connectionLength) {
                        throw new Exception("connect-length != file length");
                    }

                    if (!tmpOutFile.renameTo(outputFile)) {
                        throw new Exception("download file rename filed.");
                    }
                    hasDownloaded = true;
                } else {
                    ZplayDebug.d("DownLoadCacheMaterials", "hit the src: " + filename, true);
                }
                // Fresh and cached files are both mapped, so every extracted URL is rewritten.
                replacesMap.put(url, outputFile.getPath());
            }

            if (isCancelled()) {
                return result;
            }

            String html = replaceUrls(resources, replacesMap);
            // The file name is a hash of the text before rewriting, so the same text reuses an
            // existing HTML file without writing it again.
            String htmlFileName = HashUtil.hash(resources) + ".html";
            String htmlFilePath = cacheFolder + File.separator + htmlFileName;
            ZplayDebug.d_s("DownLoadCacheMaterials", "htmlCacheFilePath : " + htmlFilePath, true);
            if (!new File(htmlFilePath).exists()) {
                FileWriter fw = new FileWriter(htmlFilePath);
                try {
                    fw.write(html);
                } finally {
                    fw.close();
                }
            } else {
                ZplayDebug.d("DownLoadCacheMaterials", "hit the html doc.", true);
            }
            result[0] = htmlFilePath;
            if (hasDownloaded) {
                result[1] = "";
            } else {
                result[1] = "cache";
            }
        } catch (SocketTimeoutException e) {

            // Timeouts, TLS and host or protocol failures return an empty path with "error" and
            // are not logged.
            result[0] = "";
        } catch (SSLException e) {

	        result[0] = "";
        } catch (UnknownHostException | ProtocolException e) {

	        result[0] = "";
        } catch (IOException e) {

            ZplayDebug.d("DownLoadCacheMaterials", e.getMessage(), true);
            result[0] = "";
        } catch (Exception e) {

            ZplayDebug.d("DownLoadCacheMaterials", e.getMessage(), true);
            result[0] = "";
        }
        return result;
    }

    private static String replaceUrls(String originalHtml, Map<String, String> urlsMap) {
        for (String oldUrl : urlsMap.keySet()) {
            String newPath = "file://" + urlsMap.get(oldUrl);
            originalHtml = originalHtml.replace(oldUrl, newPath);
        }
        return originalHtml;
    }

    /**
     * Returns a set, so a URL appearing several times is downloaded once.
     */
    private static Set<String> extractUrls(String text) {
        if (text == null) {
            return null;
        }
        Set<String> urls = new HashSet<String>();
        Matcher m = URL_PATTERN.matcher(text);
        while (m.find()) {
            urls.add(m.group(0));
        }
        return urls;
    }
}
