/*
 * Runs one timed background scan at a time and blocks the caller until it ends. startScan creates
 * a latch and timer, hands them to a new ScanHelper and schedules stopScan after paramInt seconds.
 * The scan ends either on the timer's stopScan or on ScanHelper's abortScan, and either one
 * releases the latch.
 */
package com.ixtaren.internal.beacon.service;

import android.content.Context;

import com.ixtaren.internal.models.BeaconScanResult;
import com.ixtaren.internal.util.FsLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScanTask {
  public static final String TAG = "ScanTask";
  
  private CountDownLatch scanLatch;
  
  private final BeaconPersistenceListener persistenceListener;
  
  private ScanHelper scanHelper;
  
  private Timer scanTimer;
  
  private ExecutorService executor;
  
  public ScanTask(BeaconPersistenceListener paramBeaconPersistenceListener) {
    this.persistenceListener = paramBeaconPersistenceListener;
  }
  
  /**
   * Created lazily with one thread per available processor and reused by every later ScanHelper.
   */
  private ExecutorService getExecutor() {
    if (this.executor == null)
      this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()); 
    return this.executor;
  }
  
  public void startScan(Context paramContext, int paramInt) {
    // A non-null helper means a scan is in progress, so a second call returns at once without
    // blocking.
    if (this.scanHelper != null)
      return; 
    ScanHelper scanHelper;
    FsLog.d("ScanTask", "Starting background scan...");
    this.scanLatch = new CountDownLatch(1);
    this.scanTimer = new Timer();
    this.scanHelper = scanHelper = new ScanHelper(paramContext, this.scanTimer, this.scanLatch, this.persistenceListener, getExecutor());
    try {
      scanHelper.startAndroidBackgroundScan(paramInt);
      this.scanTimer.schedule(new TimerTask() {
            public void run() {
              ScanTask.this.scanTimer = null;
              ScanTask.this.stopScan();
              FsLog.d("ScanTask", "Stopped background scan...");
            }
          },  TimeUnit.SECONDS.toMillis(paramInt));
    } catch (IllegalStateException illegalStateException) {
      // If startAndroidBackgroundScan already aborted, the timer is cancelled and schedule throws
      // IllegalStateException. The helper is then cleared, and the latch is already counted down,
      // so await returns at once.
      this.scanHelper = null;
    } 
    // block until the scan is stopped or aborted
    try {
      this.scanLatch.await();
    } catch (InterruptedException interruptedException) {}
  }
  
  /**
   * Requires startScan to have run first, because scanLatch is dereferenced without a null check.
   * The timer task nulls scanTimer before calling this, so a timer-driven stop skips the cancel.
   */
  public void stopScan() {
    ScanHelper scanHelper = this.scanHelper;
    if (scanHelper != null)
      scanHelper.stopAndroidBackgroundScan(); 
    Timer timer = this.scanTimer;
    if (timer != null)
      timer.cancel(); 
    this.scanLatch.countDown();
    this.scanHelper = null;
  }
  
  public static interface BeaconPersistenceListener {
    void persistScanResults(long param1Long, List<BeaconScanResult> param1List);
  }
}
