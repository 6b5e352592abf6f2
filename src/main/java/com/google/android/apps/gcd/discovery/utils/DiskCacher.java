package com.google.android.apps.gcd.discovery.utils;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class to cache data to the disk.
 */
public class DiskCacher {

  private final File cacheDirectory;

  /**
   * Instantiates the object.
   * 
   * @param context Android's application context to use.
   */
  public DiskCacher(Context context) {
    Preconditions.checkNotNull(context);
    // All file names resolve inside the app's cache directory, which the system may clear when
    // storage runs low.
    cacheDirectory = context.getCacheDir();
  }

  /**
   * Writes data to the disk cache with the given file name.
   * 
   * @param fileName Name of the cache file.
   * @param inputStream Stream of data to write to the cache.
   * @throws IOException
   */
  public void write(String fileName, InputStream inputStream) throws IOException {
    Preconditions.checkNotNull(fileName);
    Preconditions.checkNotNull(inputStream);

    File cacheFile = new File(cacheDirectory, fileName);
    // An existing file is overwritten in full, because FileOutputStream opens it in truncate mode.
    if (!cacheFile.exists()) {
      cacheFile.createNewFile();
    }

    FileOutputStream outputStream = new FileOutputStream(cacheFile);
    try {
      // The whole input is buffered in memory before writing; the caller's stream is not closed
      // here.
      outputStream.write(ByteStreams.toByteArray(inputStream));
    } finally {
      outputStream.close();
    }
  }

  /**
   * Writes data to the disk cache with the given file name.
   * 
   * @param fileName Name of the cache file.
   * @param data Data to write to the cache.
   * @throws IOException
   */
  public void write(String fileName, String data) throws IOException {
    Preconditions.checkNotNull(fileName);
    Preconditions.checkNotNull(data);

    // This uses the platform default charset, which is UTF-8 on Android and matches readAsString.
    write(fileName, new ByteArrayInputStream(data.getBytes()));
  }

  /**
   * Reads data from the disk cache with the given file name.
   * 
   * @param fileName Name of the cache file.
   * @return Instance of {@link InputStream} to read the file or null if no such
   *         file exists.
   * @throws IOException
   */
  public InputStream read(String fileName) throws IOException {
    Preconditions.checkNotNull(fileName);

    File cacheFile = new File(cacheDirectory, fileName);
    if (!cacheFile.exists()) {
      // A missing file yields null rather than an exception; callers must close the returned
      // stream.
      return null;
    }

    return new FileInputStream(cacheFile);
  }

  /**
   * Reads data from the disk cache with the given file name.
   * 
   * @param fileName Name of the cache file.
   * @return String representation of the file or null if no such file exists.
   * @throws IOException
   */
  public String readAsString(String fileName) throws IOException {
    Preconditions.checkNotNull(fileName);

    InputStream inputStream = read(fileName);
    if (inputStream != null) {
      try {
        // The stream opened here is closed even when decoding fails.
        return CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
      } finally {
        inputStream.close();
      }
    }

    return null;
  }
}
