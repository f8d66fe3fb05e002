/*
 * Mirrors web resources into a local directory tree, keyed by each URL's path under a root, and
 * reuses a copy for up to two days. DownloadFile reads from cache or network, writes fresh bytes
 * to disk and can scan the content for references. DownloadChildren picks regex patterns by the
 * URL's ending and recurses through DownloadFile for each resolved link. isInsideRoot runs before
 * a file is read or written, so ".." segments cannot reach outside the root. remoteUrlToLocalUri
 * maps a remote URL to a file: URI of its cached copy, or null.
 */
package com.quanevo.bfg.placeholder.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebsiteDownloader {

  /**
   * Two days in seconds: 3600 × 24 × 2 = 172800.
   */
  static final long MaxCacheAgeSeconds = 3600 * 24 * 2;

  String _wwwRootDir;
  /**
   * Each pattern is compiled on first request by its getter and then reused; the getters use no
   * locking.
   */
  Pattern _stylesheetLinkPattern;
  Pattern _scriptLinkPattern;
  Pattern _imgLinkPattern;
  Pattern _urlInCss;

  WebsiteDownloader(String rootDir) {
    _wwwRootDir = rootDir;
  }

  /**
   * Matches only rel="stylesheet" followed by href, both in double quotes; group 1 is the href
   * value up to the next quote.
   */
  Pattern GetStylesheetLinkPattern() {
    if (_stylesheetLinkPattern == null)
      _stylesheetLinkPattern =
        Pattern.compile("<link\\s+rel\\s*=\\s*\"stylesheet\"\\s+href\\s*=\\s*\"(.+?)\"");
    return _stylesheetLinkPattern;
  }

   Pattern GetScriptLinkPattern() {
     if (_scriptLinkPattern == null)
       _scriptLinkPattern =
         Pattern.compile("<script\\s+src\\s*=\\s*\"(.+?)\"");
     return _scriptLinkPattern;
   }

  /**
   * Other attributes may come before src; group 1 is the src value.
   */
  Pattern GetImageLinkPattern() {
    if (_imgLinkPattern == null)
      _imgLinkPattern =
        Pattern.compile("<img[^>]*?\\s+src\\s*=\\s*\"(.+?)\"");
    return _imgLinkPattern;
  }

  /**
   * Group 1 is the url(...) argument without optional quotes, so for url( 'img/a.png' ) it yields
   * img/a.png.
   */
  Pattern GetUrlInCss() {
    if (_urlInCss == null)
      _urlInCss =
        Pattern.compile("url\\s*\\(\\s*['\"]?(.+?)['\"]?\\s*\\)");
    return _urlInCss;
  }

  String DownloadFile(URL url, boolean crawlReferences) throws IOException, URISyntaxException {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    boolean fromCache = false;
    File f = new File(_wwwRootDir, url.getFile());
    if (!isInsideRoot(_wwwRootDir, f)) {
      throw new IOException("Path outside of cache root: " + url);
    }
    if (f.exists() == false) {
      // Parent directories are created first so the later FileOutputStream can open f.
      new File(f.getParent()).mkdirs();
      ReadUrl(url, data);
    } else {
      // Age is in whole seconds since the last write; a file written 3 days ago has age 259200,
      // which is over 172800, so it is fetched again.
      long cacheAge = (new Date().getTime() - f.lastModified()) / 1000;
      if (cacheAge > MaxCacheAgeSeconds) {
        ReadUrl(url, data);
      } else {
        try (FileInputStream fs = new FileInputStream(f)) {
          ReadBytes(fs, data);
        }
        fromCache = true;
      }
    }

    // A network result overwrites the file, which also resets its modification time and therefore
    // its age.
    if (!fromCache) {
      try (FileOutputStream fs = new FileOutputStream(f)) {
        data.writeTo(fs);
      }
    }

    if (crawlReferences) {
      // Content is decoded as UTF-8 for scanning, including copies read from cache.
      DownloadChildren(url, data.toString(StandardCharsets.UTF_8.name()));
    }

    return f.toString();
  }

  /**
   * The type comes from the URL string's ending with no dot, so page.html?x=1 matches nothing and
   * fetches no children. A .js file is scanned with the image-tag pattern. An html page crawls its
   * stylesheets and scripts further, but not its images.
   */
  void DownloadChildren(URL url, String fileContent) throws IOException, URISyntaxException {
    String urlString = url.toString();
    if (urlString.endsWith("css")) {
      DownloadChildren(url, GetUrlInCss(), fileContent, false);
      return;
    }
    if (urlString.endsWith("js")) {
      DownloadChildren(url, GetImageLinkPattern(), fileContent, false);
      return;
    }
    if (urlString.endsWith("html")) {
      DownloadChildren(url, GetStylesheetLinkPattern(), fileContent, true);
      DownloadChildren(url, GetScriptLinkPattern(), fileContent, true);
      DownloadChildren(url, GetImageLinkPattern(), fileContent, false);
      return;
    }
  }

  void DownloadChildren(URL url, Pattern pattern, String fileContent, boolean crawlReferences) throws IOException, URISyntaxException {

    Matcher matcher = pattern.matcher(fileContent);
    while (matcher.find()) {
      String path = matcher.group(1);
      URL url2;
      try {
        url2 = url.toURI().resolve(path).toURL();
      } catch (Exception e) {
        // skip references that cannot be resolved to a URL
        continue;
      }
      if (!isInsideRoot(_wwwRootDir, new File(_wwwRootDir, url2.getFile()))) {
        // skip references that map outside of the cache root
        continue;
      }
      try {
        DownloadFile(url2, crawlReferences);
      } catch (IOException e) {
        // skip references that cannot be downloaded
      }
    }

  }

  /**
   * Canonical paths resolve .. and symlinks; appending the separator keeps /root2/x from passing
   * as inside /root.
   */
  private static boolean isInsideRoot(String rootDir, File f) throws IOException {
    String root = new File(rootDir, "").getCanonicalPath();
    String path = f.getCanonicalPath();
    String prefix = root.endsWith(File.separator) ? root : root + File.separator;
    return path.equals(root) || path.startsWith(prefix);
  }

  private static String TAG = "ERROR_CACHE_MORE_GAMES:";
  /**
   * Any exception is printed and rethrown, and the connection is disconnected in every case; HTTP
   * error statuses surface as an IOException from getInputStream.
   */
  public static void ReadUrl(URL url, ByteArrayOutputStream output) throws IOException {
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    try {
      ReadBytes(new BufferedInputStream(urlConnection.getInputStream()), output);
    }
    catch (Exception e) {
      System.out.println(TAG+e);
      throw e;
    }
    finally {
      urlConnection.disconnect();
    }
  }

  /**
   * Copies in 10 KB chunks until end of stream and does not close inputStream, so the caller owns
   * it.
   */
  public static void ReadBytes(InputStream inputStream, ByteArrayOutputStream outputStream) throws IOException {
    int bufferSize = 1024 * 10;
    byte[] buffer = new byte[bufferSize];

    int len;
    while ((len = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, len);
    }
  }

  // search local copy of remote url
   public static String remoteUrlToLocalUri(String url, String rootDir) {
    // A file: URI is returned only when the mapped path is inside rootDir and already exists;
    // cache age is not checked, and a malformed URL or I/O error yields null.
    try {
      URL remoteUrl = new URL(url);
      String dest = new File(rootDir, remoteUrl.getFile()).toString();
      File f = new File(dest);
      String uri;
      if (isInsideRoot(rootDir, f) && f.exists()) {
        uri = f.toURI().toString();
      } else {
        uri = null;
      }
      return uri;
    } catch (MalformedURLException e) {
      Log.e("App", "Exception: " + Log.getStackTraceString(e));
    } catch (IOException e) {
      Log.e("App", "Exception: " + Log.getStackTraceString(e));
    }
    return null;
  }

}
