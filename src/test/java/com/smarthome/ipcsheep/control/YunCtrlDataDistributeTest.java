/*
 * Feeds hand-built device replies to YunCtrlDataDistribute and checks the bundle it posts to a
 * main-looper handler. reply builds the header as five ints followed by the payload, and
 * distribute runs one packet, idles the looper and expects exactly one bundle. The bundle holds
 * EchoCmd plus EchoRet1, EchoRet2 and so on. Int payloads arrive as separate ints, version and
 * record-list payloads as raw JSON bytes, and short, truncated or null input posts nothing.
 */
package com.smarthome.ipcsheep.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YunCtrlDataDistributeTest {

    private final List<Bundle> received = new ArrayList<>();

    /**
     * Any message other than MSG_CMD_ECHO fails the assert inside handleMessage, which surfaces
     * when the looper is idled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(PublicMSG.MSG_CMD_ECHO, msg.what);
            received.add(msg.getData());
        }
    };

    /** A device reply: IPC system type, the command, Df_Echo, a sequence number, then the payload. */
    private static byte[] reply(int cmd, byte[] payload) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(PublicFuns.intToByte(YunCtrlDataConst.Ssc_IPC));
        out.write(PublicFuns.intToByte(cmd));
        out.write(PublicFuns.intToByte(YunCtrlDataConst.Df_Echo));
        out.write(PublicFuns.intToByte(7));
        // The length field counts payload bytes only, not the header; the truncated case below
        // cuts one byte so the packet falls short of it.
        out.write(PublicFuns.intToByte(payload.length));
        out.write(payload);
        return out.toByteArray();
    }

    /**
     * Concatenates each value as PublicFuns.intToByte writes it, so ints(1, 3) is two four-byte
     * ints back to back.
     */
    private static byte[] ints(int... values) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : values) {
            out.write(PublicFuns.intToByte(v));
        }
        return out.toByteArray();
    }

    private Bundle distribute(byte[] data) {
        new YunCtrlDataDistribute(handler).DataDistribute(data);
        // The bundle arrives only when the main looper runs, and exactly one per packet is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void intPayloadLandsInEchoRetInOrder() throws Exception {
        // The five payload ints map in order to EchoRet1 through EchoRet5, the negative one
        // included, and EchoRet6 is not set because the payload ends there.
        Bundle b = distribute(reply(YunCtrlDataConst.Cmd_IPC_GetDetectionConfig, ints(1, 3, 3600, 7200, -2)));

        assertEquals(53, b.getInt("EchoCmd"));
        assertEquals(1, b.getInt("EchoRet1"));
        assertEquals(3, b.getInt("EchoRet2"));
        assertEquals(3600, b.getInt("EchoRet3"));
        assertEquals(7200, b.getInt("EchoRet4"));
        assertEquals(-2, b.getInt("EchoRet5"));
        assertFalse(b.containsKey("EchoRet6"));
    }

    @Test
    public void versionReplyCarriesJsonBytes() throws Exception {
        byte[] json = "{\"guard\":\"1\",\"dd_ipc\":\"2\",\"dd_sdk\":\"3\",\"hwver\":\"4\",\"ver\":\"1.5\"}"
                .getBytes(StandardCharsets.UTF_8);
        Bundle b = distribute(reply(YunCtrlDataConst.Cmd_IPC_IPCVersion, json));

        assertEquals(7, b.getInt("EchoCmd"));
        // The JSON is handed on byte for byte in EchoRet1, not parsed.
        assertArrayEquals(json, b.getByteArray("EchoRet1"));
        assertEquals("1.5", new ObjectMapper().readValue(b.getByteArray("EchoRet1"), IPCVersion.class).getver());
    }

    @Test
    public void recordListReplyCarriesJsonBytes() throws Exception {
        byte[] json = ("{\"count\":2,\"list\":[{\"filename\":\"warn:a\",\"filelength\":\"60000\"},"
                + "{\"filename\":\"rec:b\",\"filelength\":\"1000\"}]}").getBytes(StandardCharsets.UTF_8);
        Bundle b = distribute(reply(YunCtrlDataConst.Cmd_IPC_RecordList, json));

        // Decoding the bytes yields both list entries; entry 1 is the "rec:b" file.
        IPCVideoList list = new ObjectMapper().readValue(b.getByteArray("EchoRet1"), IPCVideoList.class);
        assertEquals(6, b.getInt("EchoCmd"));
        assertEquals(2, list.getCount());
        assertEquals("rec:b", list.getList().get(1).getfilename());
    }

    @Test
    public void videoAttrReplyPutsAttr10InEchoRet10() throws Exception {
        // The reply has the payload layout of the set command that ShowLC sends.
        byte[] data = YunCtrlDataControl.getIPCSetVideoStr(5, 512, 50, 50, 50, 40, 0, 0, 0, 12, 385, 1);
        // Bytes 4 to 7 hold the command and bytes 8 to 11 the Df_Echo field, as reply lays them
        // out. Overwriting them turns the set packet into a get-attribute echo with the same
        // payload.
        System.arraycopy(PublicFuns.intToByte(YunCtrlDataConst.Cmd_IPC_GetVideoAttr), 0, data, 4, 4);
        System.arraycopy(PublicFuns.intToByte(YunCtrlDataConst.Df_Echo), 0, data, 8, 4);
        Bundle b = distribute(data);

        // The expected values follow the last ten arguments: 50 lands in EchoRet1, 385 in EchoRet9
        // and 1 in EchoRet10.
        assertEquals(52, b.getInt("EchoCmd"));
        assertEquals(50, b.getInt("EchoRet1"));
        assertEquals(385, b.getInt("EchoRet9"));
        assertEquals(1, b.getInt("EchoRet10"));
    }

    @Test
    public void shortOrTruncatedPacketSendsNothing() throws Exception {
        byte[] full = reply(YunCtrlDataConst.Cmd_IPC_SDSize, ints(5000, 8000));
        // Nineteen bytes is one short of the five-int header. The next packet loses its last
        // payload byte, so its length field overstates what follows.
        new YunCtrlDataDistribute(handler).DataDistribute(new byte[19]);
        new YunCtrlDataDistribute(handler).DataDistribute(Arrays.copyOf(full, full.length - 1));
        new YunCtrlDataDistribute(handler).DataDistribute(null);
        // A valid packet with no handler must be dropped without throwing, or the test fails here.
        new YunCtrlDataDistribute(null).DataDistribute(full);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.isEmpty());
    }
}
