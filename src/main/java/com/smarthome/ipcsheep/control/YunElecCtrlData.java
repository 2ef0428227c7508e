package com.smarthome.ipcsheep.control;

/**
 * One appliance record of the set-elec-config command: six single-byte fields (bytes 0-5), a
 * short (bytes 6-7) and the name from byte 8 to the end of the fixed-size record.
 */
public class YunElecCtrlData {

    private static final int LENGTH = 40;
    private static final int NAME_LENGTH = LENGTH - 8;

    private byte jdType;
    private byte index;
    private byte isUsed;
    private byte isTune;
    private byte addr;
    private byte reserver1;
    private short reserver2;
    private byte[] name = new byte[NAME_LENGTH];

    /** Fixed size of one serialised record in bytes. */
    public int getLength() {
        return LENGTH;
    }

    public byte getJdType() {
        return jdType;
    }

    public byte getIndex() {
        return index;
    }

    public byte getIsUsed() {
        return isUsed;
    }

    public byte getIsTune() {
        return isTune;
    }

    public byte getAddr() {
        return addr;
    }

    public byte getReserver1() {
        return reserver1;
    }

    public short getReserver2() {
        return reserver2;
    }

    /** Name bytes, exactly getLength() - 8 of them (zero-padded). */
    public byte[] getName() {
        return name;
    }
}
