package com.smarthome.ipcsheep.control;

/**
 * Packet header: five ints, serialised in the order system type, command type, direction flag,
 * sequence number, payload size (4 bytes each, see YunCtrlDataControl.getHeadBytes).
 */
public class YunCtrlDataHead {

    /** Bytes in a serialised header: five 4-byte fields. */
    public static final int LENGTH = 20;

    private int systemType;
    private int cmdType;
    private int directFlag;
    private int seqPacket;
    private int dataSize;

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getDirectFlag() {
        return directFlag;
    }

    public void setDirectFlag(int directFlag) {
        this.directFlag = directFlag;
    }

    public int getSeqPacket() {
        return seqPacket;
    }

    public void setSeqPacket(int seqPacket) {
        this.seqPacket = seqPacket;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
}
