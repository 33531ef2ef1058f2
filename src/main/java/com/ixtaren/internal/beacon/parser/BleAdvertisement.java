/*
 * Splits a raw BLE advertisement into consecutive PDUs once, in the constructor; getPdus returns
 * that list.
 */
package com.ixtaren.internal.beacon.parser;

import org.altbeacon.bluetooth.Pdu;

import java.util.ArrayList;
import java.util.List;

public class BleAdvertisement {
  private byte[] data;
  
  private List<Pdu> pdus;
  
  public BleAdvertisement(byte[] paramArrayOfbyte) {
    this.data = paramArrayOfbyte;
    this.pdus = parsePdus();
  }
  
  private List<Pdu> parsePdus() {
    ArrayList<Pdu> arrayList = new ArrayList<>();
    int i = 0;
    Pdu pdu;
    do {
      pdu = Pdu.parse(this.data, i);
      if (pdu != null) {
        // skip the PDU's length byte plus its declared length
        i += pdu.getDeclaredLength() + 1;
        arrayList.add(pdu);
      } 
    } while (pdu != null && i < this.data.length);
    return arrayList;
  }
  
  public List<Pdu> getPdus() {
    return this.pdus;
  }
}
