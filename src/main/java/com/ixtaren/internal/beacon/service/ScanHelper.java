/*
 * Runs one Android BLE background scan for a fixed set of beacon layouts and hands the parsed
 * beacons to a persistence listener. startAndroidBackgroundScan builds hardware scan filters from
 * the parsers and starts the scanner with one shared callback. Batched results go through
 * processScanResults, which parses them on the executor and calls persistScanResults. The timer
 * and latch come from the caller: a failed start or a reported scan failure calls abortScan, which
 * cancels the timer and releases the latch. stopAndroidBackgroundScan stops the scan that the same
 * callback started.
 */
package com.ixtaren.internal.beacon.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.ArrayMap;

import com.ixtaren.internal.models.BeaconScanResult;
import com.ixtaren.internal.util.FsLog;

import org.altbeacon.beacon.AltBeaconParser;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class ScanHelper {
  public static String EDDYSTONE_TLM_LAYOUT;
  
  public static String EDDYSTONE_UID_LAYOUT = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";
  
  public static String EDDYSTONE_URL_LAYOUT = "s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v";
  
  public static String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
  
  // RuuviTags broadcast Eddystone-URL frames; BeaconScanResult tells them apart by their URL.
  public static String RUUVI_LAYOUT = EDDYSTONE_URL_LAYOUT;
  
  private static String LOG_TAG = "com.ixtaren.internal.beacon.service.ScanHelper";
  
  /**
   * buildScanFilters repeats this literal and the mask literal below instead of using these
   * constants, so a change has to be made in both places.
   */
  public static final String SERVICE_UUID_FORMAT = "0000%04X-0000-1000-8000-00805f9b34fb";
  
  public static final String SERVICE_UUID_MASK_STRING = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
  
  /**
   * Held in a HashSet, so parseScanDataBeacon tries the parsers in no fixed order.
   */
  private Set<BeaconParser> beaconParsers;
  
  private Context context;
  
  private ExecutorService executor;
  
  private ScanTask.BeaconPersistenceListener persistenceListener;
  
  /**
   * Shared with the caller, which blocks on it; abortScan counts it down so the caller can return.
   */
  private CountDownLatch scanLatch;
  
  /**
   * Field initializers run in order and this field is still null at this point, so getScanCallback
   * builds the one callback that both startScan and stopScan must use.
   */
  private ScanCallback scanCallback = getScanCallback();
  
  private Timer scanTimer;
  
  static {
    EDDYSTONE_TLM_LAYOUT = "x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15";
  }
  
  public ScanHelper(Context paramContext, Timer paramTimer, CountDownLatch paramCountDownLatch, ScanTask.BeaconPersistenceListener paramBeaconPersistenceListener, ExecutorService paramExecutorService) {
    // Six parsers are built: AltBeacon, iBeacon, Eddystone UID, URL and TLM, and the Ruuvi layout,
    // which is the same string as Eddystone URL.
    this.beaconParsers = new HashSet<>(Arrays.asList(new BeaconParser[] { new AltBeaconParser(), (new BeaconParser()).setBeaconLayout(ScanHelper.IBEACON_LAYOUT), (new BeaconParser()).setBeaconLayout(ScanHelper.EDDYSTONE_UID_LAYOUT), (new BeaconParser()).setBeaconLayout(ScanHelper.EDDYSTONE_URL_LAYOUT), (new BeaconParser()).setBeaconLayout(ScanHelper.EDDYSTONE_TLM_LAYOUT), (new BeaconParser()).setBeaconLayout(ScanHelper.RUUVI_LAYOUT) }));
    this.context = paramContext;
    this.scanTimer = paramTimer;
    this.scanLatch = paramCountDownLatch;
    this.persistenceListener = paramBeaconPersistenceListener;
    this.executor = paramExecutorService;
  }
  
  /**
   * Cancels the caller's timer before releasing the latch, so the scheduled stop does not run
   * after a failed start.
   */
  private void abortScan() {
    this.scanTimer.cancel();
    this.scanLatch.countDown();
  }
  
  /**
   * For AltBeaconParser this builds one spec with only the first hardware-assist manufacturer id
   * and no data or mask. For every other parser it builds one spec per manufacturer id, masking
   * only the type-code bytes.
   */
  private List<ScanFilterSpec> buildFilterSpecs(BeaconParser paramBeaconParser) {
    ArrayList<ScanFilterSpec> arrayList = new ArrayList<>();
    if (paramBeaconParser instanceof AltBeaconParser) {
      ScanFilterSpec scanFilterSpec = new ScanFilterSpec();
      scanFilterSpec.manufacturer = paramBeaconParser.getHardwareAssistManufacturers()[0];
      arrayList.add(scanFilterSpec);
    } else {
      int[] arrayOfInt = paramBeaconParser.getHardwareAssistManufacturers();
      int j = arrayOfInt.length;
      for (int i = 0; i < j; i++) {
        int k = arrayOfInt[i];
        Long long_ = paramBeaconParser.getServiceUuid();
        long l = paramBeaconParser.getMatchingBeaconTypeCode();
        int m = paramBeaconParser.getMatchingBeaconTypeCodeStartOffset();
        int n = paramBeaconParser.getMatchingBeaconTypeCodeEndOffset();
        // Indexes are offsets into the manufacturer data counted after the 2-byte id. For
        // IBEACON_LAYOUT (m:2-3=0215) m=2 and n=3, so both arrays hold 2 bytes.
        byte[] arrayOfByte1 = new byte[n + 1 - 2];
        byte[] arrayOfByte2 = new byte[n + 1 - 2];
        // Encodes the type code into n-m+1 bytes. In the iBeacon example that is 2 bytes, which
        // the loop copies into data[0..1] with mask 0xFF.
        byte[] arrayOfByte3 = BeaconParser.longToByteArray(l, n - m + 1);
        // manufacturer data starts after the 2-byte manufacturer id; only the type code bytes are masked
        for (int i1 = 2; i1 <= n; i1++) {
          if (i1 < m) {
            arrayOfByte1[i1 - 2] = (byte)0;
            arrayOfByte2[i1 - 2] = (byte)0;
          } else {
            arrayOfByte1[i1 - 2] = arrayOfByte3[i1 - m];
            arrayOfByte2[i1 - 2] = (byte)-1;
          } 
        } 
        ScanFilterSpec scanFilterSpec = new ScanFilterSpec();
        scanFilterSpec.manufacturer = k;
        scanFilterSpec.data = arrayOfByte1;
        scanFilterSpec.mask = arrayOfByte2;
        // A non-null service UUID makes buildScanFilters ignore data and mask for this spec.
        scanFilterSpec.serviceUuid = long_;
        arrayList.add(scanFilterSpec);
      } 
    } 
    return arrayList;
  }
  
  /**
   * Builds one ScanFilter per spec from each parser; the flattened list is passed to startScan.
   */
  private List<ScanFilter> buildScanFilters(List<BeaconParser> paramList) {
    ArrayList<ScanFilter> arrayList = new ArrayList<>();
    Iterator<BeaconParser> iterator = paramList.iterator();
    while (iterator.hasNext()) {
      Iterator<ScanFilterSpec> iterator1 = buildFilterSpecs(iterator.next()).iterator();
      while (iterator1.hasNext()) {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        ScanFilterSpec scanFilterSpec = iterator1.next();
        if (scanFilterSpec.serviceUuid != null) {
          // %04X prints the Long as upper-case hex padded to 4 digits. A service UUID of 0xFEAA
          // gives "0000FEAA-0000-1000-8000-00805f9b34fb", matched against an all-ones mask.
          String str1 = String.format("0000%04X-0000-1000-8000-00805f9b34fb", new Object[] { scanFilterSpec.serviceUuid });
          ParcelUuid parcelUuid1 = ParcelUuid.fromString(str1);
          ParcelUuid parcelUuid2 = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
          FsLog.d(LOG_TAG, "making scan filter for service: " + str1 + " " + parcelUuid1);
          FsLog.d(LOG_TAG, "making scan filter with service mask: FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF " + parcelUuid2);
          builder.setServiceUuid(parcelUuid1, parcelUuid2);
        } else {
          // Without a service UUID the filter matches on manufacturer id, data and mask.
          builder.setServiceUuid(null);
          builder.setManufacturerData(scanFilterSpec.manufacturer, scanFilterSpec.data, scanFilterSpec.mask);
        } 
        ScanFilter scanFilter = builder.build();
        FsLog.d(LOG_TAG, "Set up a scan filter: " + scanFilter);
        arrayList.add(scanFilter);
      } 
    } 
    return arrayList;
  }
  
  private ExecutorService getExecutor() {
    return this.executor;
  }
  
  /**
   * Only batch results are handled, matching the non-zero report delay set in
   * startAndroidBackgroundScan.
   */
  private ScanCallback getScanCallback() {
    if (this.scanCallback == null)
      this.scanCallback = new ScanCallback() {
          public void onBatchScanResults(List<ScanResult> param1List) {
            FsLog.d(ScanHelper.LOG_TAG, "got batch records");
            ScanHelper.this.processScanResults(param1List);
          }
          
          // Codes 1 to 4 each get their own log message and any other code is logged as unknown.
          // Every failure then ends the scan through abortScan.
          public void onScanFailed(int param1Int) {
            if (param1Int != 1) {
              if (param1Int != 2) {
                if (param1Int != 3) {
                  if (param1Int != 4) {
                    FsLog.e(ScanHelper.LOG_TAG, "Scan failed with unknown error (errorCode=" + param1Int + ")");
                  } else {
                    FsLog.e(ScanHelper.LOG_TAG, "Scan failed: power optimized scan feature is not supported");
                  } 
                } else {
                  FsLog.e(ScanHelper.LOG_TAG, "Scan failed: internal error");
                } 
              } else {
                FsLog.e(ScanHelper.LOG_TAG, "Scan failed: app cannot be registered");
              } 
            } else {
              FsLog.e(ScanHelper.LOG_TAG, "Scan failed: a BLE scan with the same settings is already started by the app");
            } 
            ScanHelper.this.abortScan();
          }
        }; 
    return this.scanCallback;
  }
  
  /**
   * Maps hashCode to result, so the first result for a given hash wins and later ones are dropped.
   * Results without a scan record and non-beacon packets are skipped, and an empty input gives an
   * empty map.
   */
  private Map<Integer, BeaconScanResult> parseScanResults(List<ScanResult> paramList) {
    ArrayMap<Integer, BeaconScanResult> arrayMap = new ArrayMap<>();
    if (paramList.isEmpty())
      return arrayMap; 
    for (ScanResult scanResult : paramList) {
      if (scanResult.getScanRecord() == null)
        continue; 
      Beacon beacon = parseScanResultBeacon(scanResult);
      if (beacon != null) {
        BeaconScanResult beaconScanResult = BeaconScanResult.Companion.fromBeacon(beacon);
        FsLog.d(LOG_TAG, "Beacon packet detected for: " + beaconScanResult + " with rssi " + beaconScanResult.getRssi());
        if (!arrayMap.containsKey(Integer.valueOf(beaconScanResult.hashCode())))
          arrayMap.put(Integer.valueOf(beaconScanResult.hashCode()), beaconScanResult); 
        continue;
      } 
      FsLog.d(LOG_TAG, "Non-beacon detected");
    } 
    return arrayMap;
  }
  
  /**
   * Wraps the record bytes, device and RSSI in a ScanData and passes them to the parsers.
   */
  private Beacon parseScanResultBeacon(ScanResult paramScanResult) {
    byte[] arrayOfByte = paramScanResult.getScanRecord().getBytes();
    BluetoothDevice bluetoothDevice = paramScanResult.getDevice();
    int i = paramScanResult.getRssi();
    return parseScanDataBeacon(new ScanData(bluetoothDevice, i, arrayOfByte));
  }
  
  /**
   * Returns the first non-null beacon from the parsers, or null if none accepts the bytes. Because
   * the set has no fixed order, which parser wins is not fixed when more than one would match.
   */
  private Beacon parseScanDataBeacon(ScanData paramScanData) {
    Beacon beacon = null;
    Iterator<BeaconParser> iterator = this.beaconParsers.iterator();
    while (iterator.hasNext()) {
      Beacon beacon1 = ((BeaconParser)iterator.next()).fromScanData(paramScanData.bytes, paramScanData.rssi, paramScanData.device, System.currentTimeMillis());
      if (beacon1 != null) {
        beacon = beacon1;
        break;
      } 
    } 
    return beacon;
  }
  
  /**
   * Parsing runs on the executor, not the Bluetooth callback thread. An empty batch submits
   * nothing.
   */
  private void processScanResults(final List<ScanResult> results) {
    try {
      if (!results.isEmpty())
        getExecutor().submit(new Runnable() {
              public void run() {
                Map map = ScanHelper.this.parseScanResults(results);
                if (ScanHelper.this.persistenceListener != null) {
                  ArrayList arrayList = new ArrayList(map.values());
                  // The listener is called only when at least one beacon was parsed, with the time
                  // the parsing finished.
                  if (arrayList.size() > 0)
                    ScanHelper.this.persistenceListener.persistScanResults(System.currentTimeMillis(), arrayList);
                } 
              }
            }); 
    } catch (RejectedExecutionException rejectedExecutionException) {
      // Rejected tasks are logged and the whole batch is dropped.
      FsLog.w(LOG_TAG, "Ignoring scan result because we cannot keep up.");
    } 
  }
  
  /**
   * Report delay is paramInt * 0.9 truncated to a long, e.g. 10 gives 9 and 1 gives 0. Scan mode 0
   * is low-power and callback type 1 reports all matches.
   */
  public void startAndroidBackgroundScan(int paramInt) {
    // batched results are reported slightly before the scan window ends
    ScanSettings scanSettings = (new ScanSettings.Builder()).setReportDelay((long)(paramInt * 0.9D)).setScanMode(0).setCallbackType(1).build();
    try {
      BluetoothAdapter bluetoothAdapter;
      BluetoothManager bluetoothManager = (BluetoothManager)this.context.getApplicationContext().getSystemService("bluetooth");
      // With no manager, abortScan also runs again in the null-adapter branch; cancelling again
      // and counting down a latch already at zero change nothing.
      if (bluetoothManager == null)
        abortScan(); 
      if (bluetoothManager != null) {
        bluetoothAdapter = bluetoothManager.getAdapter();
      } else {
        bluetoothAdapter = null;
      } 
      if (bluetoothAdapter == null) {
        FsLog.w(LOG_TAG, "Failed to construct a BluetoothAdapter");
        abortScan();
      } else if (!bluetoothAdapter.isEnabled()) {
        FsLog.w(LOG_TAG, "Failed to start background scan on Android: BluetoothAdapter is not enabled");
        abortScan();
      } else {
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Filters are rebuilt from the parser set on every start.
        List<ScanFilter> list = buildScanFilters(new ArrayList<>(this.beaconParsers));
        if (bluetoothLeScanner != null) {
          bluetoothLeScanner.startScan(list, scanSettings, this.scanCallback);
        } else {
          FsLog.e(LOG_TAG, "Failed to start background scan on Android O: scanner is null");
          abortScan();
        } 
      } 
    } catch (SecurityException securityException) {
      // The exception handlers only log and do not call abortScan, so the caller's timer and latch
      // still end the scan.
      FsLog.e(LOG_TAG, "SecurityException making Android background scanner");
    } catch (NullPointerException nullPointerException) {
      FsLog.e(LOG_TAG, "NullPointerException starting Android O background scanner", nullPointerException);
    } catch (RuntimeException runtimeException) {
      FsLog.e(LOG_TAG, "Unexpected runtime exception starting Android O background scanner", runtimeException);
    } 
  }
  
  /**
   * Stops the scan only; releasing the latch and cancelling the timer are left to the caller.
   */
  public void stopAndroidBackgroundScan() {
    try {
      BluetoothAdapter bluetoothAdapter;
      BluetoothManager bluetoothManager = (BluetoothManager)this.context.getApplicationContext().getSystemService("bluetooth");
      if (bluetoothManager != null) {
        bluetoothAdapter = bluetoothManager.getAdapter();
      } else {
        bluetoothAdapter = null;
      } 
      if (bluetoothAdapter == null) {
        FsLog.w(LOG_TAG, "Failed to construct a BluetoothAdapter");
      } else if (!bluetoothAdapter.isEnabled()) {
        FsLog.w(LOG_TAG, "BluetoothAdapter is not enabled");
      } else {
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Must pass the same callback object that startScan received, or the running scan is not
        // matched.
        if (bluetoothLeScanner != null)
          bluetoothLeScanner.stopScan(this.scanCallback); 
      } 
    } catch (SecurityException securityException) {
      FsLog.e(LOG_TAG, "SecurityException stopping Android background scanner");
    } catch (NullPointerException nullPointerException) {
      FsLog.e(LOG_TAG, "NullPointerException stopping Android O background scanner", nullPointerException);
    } catch (RuntimeException runtimeException) {
      FsLog.e(LOG_TAG, "Unexpected runtime exception stopping Android background scanner", runtimeException);
    } 
  }
  
  /**
   * Bundles one advertisement's device, RSSI and raw bytes for the parsers.
   */
  private static class ScanData {
    BluetoothDevice device;
    
    final int rssi;
    
    byte[] bytes;
    
    ScanData(BluetoothDevice param1BluetoothDevice, int param1Int, byte[] param1ArrayOfbyte) {
      this.device = param1BluetoothDevice;
      this.rssi = param1Int;
      this.bytes = param1ArrayOfbyte;
    }
  }
  
  /**
   * One filter description; serviceUuid null means filter by manufacturer id, data and mask.
   */
  private static class ScanFilterSpec {
    public byte[] data;
    
    public int manufacturer;
    
    public byte[] mask;
    
    public Long serviceUuid = null;
  }
}
