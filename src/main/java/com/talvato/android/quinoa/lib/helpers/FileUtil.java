/*
 * Provides file and stream helpers: gzip compression and decompression, whole-file text reads and
 * writes, appends, and filtering of file collections. Every byte copy goes through copyStream,
 * which never closes its streams, so each caller closes what it opened. The public
 * concatenateGzippedFiles groups files by size and hands each group of two or more to the private
 * overload, which appends the group onto its first file and deletes the rest. The gzip and
 * concatenation methods log IOExceptions instead of throwing them; the text methods throw them.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtil {

  private static final Tracer TRACER = new Tracer("FileUtil");

  /**
   * Compresses the file at zipFile into zipedFile. Failures are only logged, so the caller cannot
   * tell whether the output is complete.
   */
  public void zipIt(String zipFile, String zipedFile) {
    GZIPOutputStream gzipOutputStream = null;

    try {
      FileOutputStream fileOutputStream = new FileOutputStream(zipedFile);
      gzipOutputStream = new GZIPOutputStream(fileOutputStream);

      //open input stream
      BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(zipFile));
      try {
        copyStream(bufferedInputStream, gzipOutputStream);
      } finally {
        bufferedInputStream.close();
      }
    } catch(IOException e) {
      TRACER.traceError(e);
    } finally {
      // Closing the gzip stream writes the gzip trailer and closes the file stream beneath it;
      // without this step the output is a truncated gzip file.
      if (gzipOutputStream != null) {
        try {
          //close GZIP output stream
          gzipOutputStream.close();
        } catch (IOException e) {
          TRACER.traceError(e);
        }
      }
    }
  }

  /**
   * Groups files by cumulative size and concatenates the files of each group.
   * @param files the files to be concatenated.
   * @param maxSizeInBytes the maximum size of concatenated chunks, else a new
   * chunk is created
   */
  public void concatenateGzippedFiles(Collection<File> files, int maxSizeInBytes) {
    // Keys are group numbers, and a key exists only once some file has been placed in that group.
    SparseArray<List<File>> filesByGroup = new SparseArray<>();
    long cummulativeFileSizeInBytes = 0;
    int groupNum = 0;

    //group the files so that their size is <= maxSizeInBytes
    for (File file : files) {
      long fileLengthInBytes = file.length();
      cummulativeFileSizeInBytes += fileLengthInBytes;

      // With maxSizeInBytes 100 and sizes 40, 50, 30: the running totals are 40 and 90, so the
      // first two files go to group 0. The third file brings the total to 120, so it opens group 1
      // and the total restarts at 30. If the first file alone exceeds the limit, it goes straight
      // to group 1 and group 0 is never created.
      if (cummulativeFileSizeInBytes > maxSizeInBytes) {
        ++groupNum;
        cummulativeFileSizeInBytes = fileLengthInBytes;
      }

      List<File> fileList = filesByGroup.get(groupNum);
      if (fileList == null) {
        fileList = new ArrayList<>();
        filesByGroup.put(groupNum, fileList);
      }

      fileList.add(file);
    }

    for (int i = 0; i < filesByGroup.size(); ++i) {
      List<File> fileList = filesByGroup.valueAt(i);
      // A group with one file has nothing to append, so it is left untouched.
      if (fileList != null && fileList.size() >= 2) {
        concatenateGzippedFiles(fileList);
      }
    }
  }

  /**
   * Appends all remaining files onto the first one and deletes them.
   * @param files the files to be concatenated.
   */
  private void concatenateGzippedFiles(@NonNull List<File> files) {
    // The SequenceInputStream reads the files in list order, and the bytes are appended to the end
    // of the first file. A gzip stream followed by another gzip stream forms a valid multi-member
    // gzip file, which GZIPInputStream reads as one stream.
    try {
      File firstFile = files.get(0);
      FileOutputStream fileOutputStream = new FileOutputStream(firstFile, true);
      List<FileInputStream> fileInputStreams = new ArrayList<>();

      for (int i = 1; i < files.size(); ++i) {
        File file = files.get(i);
        FileInputStream fileInputStream = new FileInputStream(file);
        fileInputStreams.add(fileInputStream);
      }

      SequenceInputStream sequenceInputStream = new SequenceInputStream(Collections.enumeration(fileInputStreams));

      try {
        copyStream(sequenceInputStream, fileOutputStream);
      } finally {
        sequenceInputStream.close();
        fileOutputStream.close();
      }

      // The source files are deleted only after the copy finishes, because an exception skips
      // straight to the catch block. The return value of delete is ignored.
      for (int i = 1; i < files.size(); ++i) {
        File file = files.get(i);
        file.delete();
      }
    } catch (IOException e) {
      TRACER.traceError(e);
    }
  }

  /**
   * Decompresses the gzip file at zipFile into outputFile. Errors are logged, and the output file
   * may be left partly written.
   */
  public void unzipIt(String zipFile, String outputFile) {
    GZIPInputStream gzipInputStream = null;

    try {
      //open gzip input stream
      File gzipFile = new File(zipFile);
      FileInputStream fileInputStream = new FileInputStream(gzipFile);
      gzipInputStream = new GZIPInputStream(fileInputStream);

      //open output stream
      BufferedOutputStream bufferredOutputStream = new BufferedOutputStream(new FileOutputStream(new File(outputFile)));
      try {
        copyStream(gzipInputStream, bufferredOutputStream);
      } finally {
        bufferredOutputStream.close();
      }
    } catch(IOException e) {
      TRACER.traceError(e);
    } finally {
      if (gzipInputStream != null) {
        try {
          //close GZIP input stream
          gzipInputStream.close();
        } catch (IOException e) {
          TRACER.traceError(e);
        }
      }
    }
  }

  /**
   * Reads the whole file into memory and decodes it with the platform default charset.
   */
  public String readFile(String fileLocation) throws IOException {
    FileInputStream inputStream = new FileInputStream(new File(fileLocation));
    StringBuffer buffer = new StringBuffer("");
    byte[] readBuffer = new byte[1024];
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int read = -1;

    try {
      while ((read = inputStream.read(readBuffer)) != -1) {
        bytes.write(readBuffer, 0, read);
      }
    } finally {
      inputStream.close();
    }

    buffer.append(new String(bytes.toByteArray()));
    return buffer.toString();
  }

  public List<String> readLinesFromFile (File file) throws IOException {
    List<String> lines = new ArrayList<>();

    FileReader fileReader = new FileReader(file);
    BufferedReader bufferedReader = new BufferedReader(fileReader);

    try {
      String line;

      while ((line = bufferedReader.readLine()) != null) {
        lines.add(line);
      }
    } finally {
      bufferedReader.close();
    }

    return lines;
  }

  /**
   * FileWriter opened without append truncates an existing file. createNewFile only matters when
   * the file is missing and does nothing otherwise.
   */
  public void writeFile(String fileLocation, String content) throws IOException {
    new File(fileLocation).createNewFile();
    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileLocation));

    StringReader stringReader = new StringReader(content);

    try {
      char[] readBuffer = new char[1024];
      int read = -1;

      while ((read = stringReader.read(readBuffer)) != -1) {
        bufferedWriter.write(readBuffer, 0, read);
      }
    } finally {
      bufferedWriter.close();
    }
  }

  /**
   * Opens the file in append mode, so existing content is kept and the text is added at the end.
   */
  public void appendToFile (File file, String content) throws IOException {
    FileWriter fileWriter = new FileWriter(file, true);
    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

    try {
      bufferedWriter.write(content);
    } finally {
      bufferedWriter.close();
    }
  }

  /**
   * Copies in 1024-byte chunks until read returns -1 at end of stream, and leaves both streams
   * open for the caller to close.
   */
  public void copyStream(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[1024];
    int length = -1;

    while ((length = input.read(buffer)) >= 0) {
      output.write(buffer, 0, length);
    }
  }

  public byte[] toByteArray(File file) throws IOException {
    // The array is sized from file.length(), cast to int, taken before the file is opened.
    byte[] bytes = new byte[(int)file.length()];
    FileInputStream fileInputStream = new FileInputStream(file);

    try {
      fileInputStream.read(bytes);
    } finally {
      fileInputStream.close();
    }

    return bytes;
  }

  /**
   * Gets all files in the file collection except the one that needs to be excluded.
   */
  public Collection<File> getFilesExcept(Collection<File> srcFiles, File fileToExclude) {
    // A null exclusion returns the same collection instance rather than a copy, so changes to the
    // result also change srcFiles.
    if (fileToExclude == null) {
      return srcFiles;
    }

    Collection<File> filteredFiles = new ArrayList<>();
    for (File file : srcFiles) {
      if (!file.equals(fileToExclude)) {
        filteredFiles.add(file);
      }
    }
    return filteredFiles;
  }

  /**
   * Gets all files in the file collection except the ones that need to be excluded.
   */
  public Collection<File> getFilesExcept(Collection<File> srcFiles, Collection<File> filesToExclude) {
    if (filesToExclude == null) {
      return srcFiles;
    }

    Collection<File> filteredFiles = new ArrayList<>();
    for (File file : srcFiles) {
      // contains relies on File.equals, which compares path names as given, so the same file
      // reached through a different path is not excluded.
      if (!filesToExclude.contains(file)) {
        filteredFiles.add(file);
      }
    }
    return filteredFiles;
  }
}
