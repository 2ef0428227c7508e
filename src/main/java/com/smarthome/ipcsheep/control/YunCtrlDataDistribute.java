package com.smarthome.ipcsheep.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.Arrays;

/**
 * Decodes one reply packet from the SDK tunnel (header laid out as YunCtrlDataHead) and hands it to
 * the handler as a MSG_CMD_ECHO message. The Bundle holds "EchoCmd" (the command type) and the
 * payload as "EchoRet1".."EchoRetN": consecutive 4-byte ints, or for the record-list and version
 * replies the raw JSON bytes in "EchoRet1". Packets shorter than their header claims are dropped.
 */
public class YunCtrlDataDistribute {

    private final Handler handler;

    public YunCtrlDataDistribute(Handler handler) {
        this.handler = handler;
    }

    public void DataDistribute(byte[] data) {
        if (handler == null || data == null || data.length < YunCtrlDataHead.LENGTH) {
            return;
        }
        int cmdType = readInt(data, 4);
        int dataSize = readInt(data, 16);
        if (dataSize < 0 || dataSize > data.length - YunCtrlDataHead.LENGTH) {
            return;
        }
        int start = YunCtrlDataHead.LENGTH;

        Bundle bundle = new Bundle();
        bundle.putInt("EchoCmd", cmdType);
        switch (cmdType) {
            case YunCtrlDataConst.Cmd_IPC_RecordList:
            case YunCtrlDataConst.Cmd_IPC_IPCVersion:
                bundle.putByteArray("EchoRet1", Arrays.copyOfRange(data, start, start + dataSize));
                break;
            default:
                // The video-attr reply repeats the 0x30 set payload (channel, mode, attr1..attr10): skip channel and mode so EchoRetN is attrN.
                int skip = cmdType == YunCtrlDataConst.Cmd_IPC_GetVideoAttr ? 2 : 0;
                int count = dataSize / 4;
                for (int i = skip; i < count; i++) {
                    bundle.putInt("EchoRet" + (i - skip + 1), readInt(data, start + i * 4));
                }
                break;
        }

        Message msg = handler.obtainMessage(PublicMSG.MSG_CMD_ECHO);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** Reads a little-endian int, the order PublicFuns.intToByte writes. */
    private static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF)
                | (b[offset + 1] & 0xFF) << 8
                | (b[offset + 2] & 0xFF) << 16
                | (b[offset + 3] & 0xFF) << 24;
    }
}
