/*
 * Defines the AFSDB record type as a 16-bit subtype plus a host name, passed with their labels
 * "subtype" and "host" to the U16NameBase constructor and read back through getU16Field and
 * getNameField.
 */
package com.quanovia.quanovia.vision.ntp.dnsjava.org.xbill.DNS;

/**
 * AFSDB Record - Andrew File System Database.
 */
public class AFSDBRecord extends U16NameBase {
    private static final long serialVersionUID = 3034379930729102437L;

    AFSDBRecord() {
    }

    /**
     * Returns a new empty instance of this type, which is what the package-private no-argument
     * constructor is for.
     */
    @Override
    Record getObject() {
        return new AFSDBRecord();
    }

    public AFSDBRecord(final Name name, final int dclass, final long ttl,
        final int subtype, final Name host) {
        super(name, Type.AFSDB, dclass, ttl, subtype, "subtype", host,
              "host");
    }

    public int getSubtype() {
        return getU16Field();
    }

    public Name getHost() {
        return getNameField();
    }
}
