/*
 * Builds the binary command packets for an IP camera (Ssc_IPC), a room-controller system
 * (Ssc_Ehome) and a gateway (Ssc_Gateway), and returns each packet as a byte array for the caller
 * to send. Each public builder follows the same steps. It fills a YunCtrlDataHead with system
 * type, command, send flag, the next sequence number and the payload length. It serializes that
 * header with getHeadBytes, fills a payload array of exactly the declared length, and then copies
 * header then payload into one result. The data size must be set before getHeadBytes runs, because
 * the header carries it. All builders draw sequence numbers from one static counter, so numbering
 * is shared across every command type.
 */
package com.smarthome.ipcsheep.control;

import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Everything here is static; the packet counter is the only state, so no instance is ever needed.
 */
public class YunCtrlDataControl {
    /**
     * Holds the last sequence number handed out. It is 0 only before the first call and briefly
     * during wrap-around; 0 itself is never returned.
     */
    private static int packageID = 0;
    /**
     * Increments before returning, so the first packet gets 1 and results stay within 1..32767,
     * which fits a signed 16-bit value.
     */
    private static int GetNextPacketNo()
    {
        // Wrap-around: after 32767 has been returned, the next call finds packageID at 32767,
        // resets it to 0 and then returns 1.
        if(packageID >= 32767)    //循环使用数据包序列号
        {
            packageID = 0;
        }

        packageID++;

        return packageID;
    }
    /**
     * Writes six 0xFF bytes at p[Index]..p[Index+5]; every caller passes 21, so offsets 21..26 are
     * filled, and p must be at least Index+6 long.
     */
    private static void SetDeviceMac(byte[] p, int Index) {
        for (int i = 0; i < 6; i++) {
            p[Index+i] = (byte)0xFF;
        }
    }
    /**
     * Serializes the header as five consecutive PublicFuns.intToByte encodings: system type,
     * command type, direction flag, sequence number and data size.
     */
    private static byte[] getHeadBytes(YunCtrlDataHead head){
        byte[] bs = null ;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The write order is the field order on the wire, so reordering these lines changes
            // the packet layout the receiver parses.
            dos.write(PublicFuns.intToByte(head.getSystemType()));
            dos.write(PublicFuns.intToByte(head.getCmdType()));
            dos.write(PublicFuns.intToByte(head.getDirectFlag()));
            dos.write(PublicFuns.intToByte(head.getSeqPacket()));
            dos.write(PublicFuns.intToByte(head.getDataSize()));
            bs = baos.toByteArray();
        } catch (IOException e) {
            // On a caught IOException the method falls through and returns null; writes into a
            // ByteArrayOutputStream do not raise one.
            e.printStackTrace();
        }
        return bs;
    }
    /***
     * 设备控制-发送IPC开始录像命令
     */
    public static byte[] getIPCStartRecordStr(){
        // Header-only command: no payload array is built, and the result is just the serialized
        // header.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_StartRecord);
        head.setDirectFlag(YunCtrlDataConst.Df_Send) ;
        head.setSeqPacket(GetNextPacketNo());
        // A data size of 0 tells the receiver that nothing follows the header.
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        // The result is a fresh array of the header's length, so the caller gets a separate copy
        // rather than the array from getHeadBytes.
        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送IPC结束录像命令
     */
    public static byte[] getIPCStopRecordStr(){
        // Same header-only shape as the start-record builder; only the command constant differs.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_StopRecord);
        head.setDirectFlag(YunCtrlDataConst.Df_Send) ;
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }

    /***
     * 设备控制-发送IPC从某个时间点开始播放命令
     * <wrapper>
     * <RecOffset>int 从哪个时间点开始播放</RecOffset>
     * <name>string 录像文件名称</name>
     * </wrapper>
     */
    public static byte[] getIPCStartPlayStr(int startPos, String fileName){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_StartPlay);
        head.setDirectFlag(YunCtrlDataConst.Df_Send) ;
        head.setSeqPacket(GetNextPacketNo());
        // The file name is converted once here, so the same byte count is used for both the
        // declared size and the copy below.
        byte[] fBytes = PublicFuns.StringToByte(fileName);
        // Payload is a 4-byte offset, the name bytes, then one terminating zero. Example: if the
        // name converts to 8 bytes, the data size is 4+8+1 = 13 and the terminator sits at index
        // 12.
        head.setDataSize(4+fBytes.length+1) ;


        byte[] t = getHeadBytes(head);

        // Sized from the header's data size, so the declared length and the actual payload length
        // always agree.
        byte p[] = new byte[head.getDataSize()];

        // Play offset at payload bytes 0..3, with the name starting right after it at byte 4.
        System.arraycopy(PublicFuns.intToByte(startPos), 0, p, 0, 4);

        System.arraycopy(fBytes, 0, p, 4, fBytes.length);

        // A new byte array is already zero-filled; this line makes the terminator explicit at the
        // last index.
        p[head.getDataSize() - 1] = 0;

        // Final layout is header bytes followed by payload bytes, with the payload starting at
        // index t.length.
        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送IPC停止播放命令
     */
    public static byte[] getIPCStopPlayStr(){
        // Header-only stop-play command, built the same way as the other zero-payload IPC
        // commands.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_StopPlay);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送IPC从某个时间点开始播放命令
     */
    public static byte[] getIPCRecordSeekStr(int startPos){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_RecordSeek);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Seek carries only the 4-byte position, unlike start-play, which also sends a file name.
        head.setDataSize(4);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(startPos), 0, p, 0, 4);


        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送获取IPC中的录像文件列表命令
     */
    public static byte[] getIPCRecordListStr(){
        // Record-list request: header only, with data size 0 and no payload.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_RecordList);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送IPC版本信息查询命令
     */
    public static byte[] getIPCVersionStr(){
        // Version query: header only; only the command constant sets it apart from the other
        // zero-payload IPC commands.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_IPCVersion);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送IPC远程升级版本命令
     * json
     * <wrapper>
         * <ver>string 版本号</ver>
         * <url>string 下载特定版本升级包的链接</url>
         * <force>int 是否强制更新 0不强制 1强制</force>
     * </wrapper>
     */
    public static byte[] getIPCRemoteUpgradeStr(String ver,String url){
        // The JSON body is produced from this IPCUpdate object; force is always 0 here, whatever
        // the caller wants.
        IPCUpdate ujson=new IPCUpdate();
        ujson.setver(ver);
        ujson.seturl(url);
        ujson.setforce(0);
        ObjectMapper mapper=new ObjectMapper();
        byte[] json= null;
        try {
            // Jackson serializes the object straight to bytes. The JSON field names come from
            // IPCUpdate's accessors as Jackson maps them.
            json = mapper.writeValueAsBytes(ujson);
        } catch (Exception e) {
            // Serialization failures are only printed; json stays null and is handled by the size
            // check below.
            e.printStackTrace();
        }

        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_RemoteUpgrade);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());

        // If serialization failed, the command is still built, but with data size 0 and an empty
        // payload, so a header-only upgrade packet is returned.
        if(json !=null)
            head.setDataSize(json.length);
        else
            head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        // When json is null this is a zero-length array; the copy below is skipped, and the final
        // concatenation just yields the header.
        byte p[] = new byte[head.getDataSize()];

        if(json !=null)
            System.arraycopy(json, 0, p, 0, json.length);


        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送获取IPC在线升级状态命令
     */
    public static byte[] getIPCUpgradeStatusStr(){
        // Upgrade-status query: header only, with data size 0.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_UpgradeStatus);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送IPC恢复出厂命令
     */
    public static byte[] getIPCResetStr(){
        // Factory-reset command: header only; its effect depends solely on the command constant.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_Reset);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送获取IPC的SD卡存储空间大小
     */
    public static byte[] getIPCSDSizeStr(){
        // SD-card size query: header only, with data size 0.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_SDSize);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送IPC重启命令
     */
    public static byte[] getIPCRestartStr(){
        // Restart command: header only, built like the other zero-payload IPC commands.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_Restart);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送设置IPC视频参数
     */
    public static byte[] getIPCSetVideoStr(int channelID, int attrMode,
                                           int attrVideo1, int attrVideo2,
                                           int attrVideo3, int attrVideo4,
                                           int attrVideo5, int attrVideo6,
                                           int attrVideo7, int attrVideo8,
                                           int attrVideo9, int attrVideo10){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_SetVideo);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // 48 bytes = channel (4) + mode (4) + ten 4-byte video attributes (40).
        head.setDataSize(48);

        byte[] t = getHeadBytes(head);

        byte[] p = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(channelID), 0, p, 0, 4);
        System.arraycopy(PublicFuns.intToByte(attrMode), 0, p, 4, 4);

        // The ten parameters are gathered into an array so one loop can place them in argument
        // order.
        int[] attrVideo = {attrVideo1,attrVideo2,attrVideo3,attrVideo4,attrVideo5,attrVideo6,attrVideo7,attrVideo8,attrVideo9,attrVideo10};
        for(int i = 0; i<attrVideo.length; i++) {
            // Attribute i goes to payload offset 8+4i. For example, attrVideo10 (i = 9) lands at
            // bytes 44..47, the last four bytes of the payload.
            System.arraycopy(PublicFuns.intToByte(attrVideo[i]), 0, p, (i * 4 + 8), 4);
        }

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送设置IPC视频参数
     */
    public static byte[] getIPCSetVideoStr(int channelID, int attrMode,
                                           int[] attrVideo){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_SetVideo);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 48-byte layout as the ten-argument overload, but the attribute values come from the
        // caller's array.
        head.setDataSize(48);

        byte[] t = getHeadBytes(head);

        byte[] p = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(channelID), 0, p, 0, 4);
        System.arraycopy(PublicFuns.intToByte(attrMode), 0, p, 4, 4);

        // The loop runs to attrVideo.length. Fewer than ten values leave the trailing slots zero.
        // An eleventh value would start at offset 48 and throw ArrayIndexOutOfBoundsException, and
        // a null array throws NullPointerException.
        for(int i = 0; i<attrVideo.length; i++) {
            System.arraycopy(PublicFuns.intToByte(attrVideo[i]), 0, p, (i * 4 + 8), 4);
        }

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-获取设置IPC视频相关参数
     */
    public static byte[] getIPCVideoAttr(int channelID){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_GetVideoAttr);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // The request carries just the channel number in payload bytes 0..3.
        head.setDataSize(4);

        byte[] t = getHeadBytes(head);

        byte[] p = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(channelID), 0, p, 0, 4);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送设置IPC音频参数
     */
    public static byte[] getIPCSetAudioStr(int channelID,int attrMode, byte attrVideo ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_SetAudio);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送设置IPC移动侦测参数设置（报警配置）
     */
    public static byte[] getIPCSetDetectionConfigStr(int mode,int sentive,int tstart,int tend,int repeat){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_SetMotion);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // 20 bytes = five 4-byte fields: mode, sentive, tstart, tend and repeat, at offsets 0, 4,
        // 8, 12 and 16.
        head.setDataSize(20);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        // Field order here puts sentive second; the night-vision builder below puts it last, so
        // the two layouts are not interchangeable.
        System.arraycopy(PublicFuns.intToByte(mode), 0, p, 0, 4);
        System.arraycopy(PublicFuns.intToByte(sentive), 0, p, 4, 4);
        System.arraycopy(PublicFuns.intToByte(tstart), 0, p, 8, 4);
        System.arraycopy(PublicFuns.intToByte(tend), 0, p, 12, 4);
        System.arraycopy(PublicFuns.intToByte(repeat), 0, p, 16, 4);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送设置IPC报警消息推送
     */
    public static byte[] getIPCAlarmStr(int tstart,int tend){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_Alarm);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Two 4-byte fields: tstart at bytes 0..3 and tend at bytes 4..7.
        head.setDataSize(8);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(tstart), 0, p, 0, 4);
        System.arraycopy(PublicFuns.intToByte(tend), 0, p, 4, 4);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送获取IPC移动侦测配置命令
     */
    public static byte[] getIPCDetectionConfigStr(){
        // Detection-config query: header only, with data size 0.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_GetDetectionConfig);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送设置IPC红外夜视参数设置
     */
    public static byte[] getIPCSetSwitchConfigStr(int mode,int tstart,int tend,int sentive){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_SwitchConfig);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // 16 bytes: mode, tstart, tend and sentive at offsets 0, 4, 8 and 12.
        head.setDataSize(16);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(mode), 0, p, 0, 4);
        System.arraycopy(PublicFuns.intToByte(tstart), 0, p, 4, 4);
        System.arraycopy(PublicFuns.intToByte(tend), 0, p, 8, 4);
        System.arraycopy(PublicFuns.intToByte(sentive), 0, p, 12, 4);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送获取IPC红外夜视配置
     */
    public static byte[] getIPCSwitchConfigStr(){
        // Night-vision config query: header only, with data size 0.
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_IPC);
        head.setCmdType(YunCtrlDataConst.Cmd_IPC_GetSwitchConfig);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);

        byte[] data = new byte[t.length];

        System.arraycopy(t, 0, data, 0, t.length); //合并数据

        return data;
    }
    /***
     * 设备控制-发送打开命令（E家居相关）
     */
    public static byte[] getEhomeOpenStr(String roomNo, byte eType, int eIndex, byte param1 ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Ehome_Open);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // 31-byte layout: room number in 0..19, marker byte at 20, six 0xFF bytes at 21..26, then
        // type, index and two parameter bytes at 27..30.
        head.setDataSize(31);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        byte[] room = PublicFuns.StringToByte(roomNo);
        // The room bytes must fit in 20 bytes. Longer input runs into the marker and fill fields,
        // and over 31 bytes it throws ArrayIndexOutOfBoundsException; shorter input leaves zeros
        // up to byte 19.
        System.arraycopy(room,0,p,0,room.length); //房间号

        // Written after the room copy, so this byte holds 0x13 regardless of the room bytes.
        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        p[27] = eType;
        // The cast keeps only the low 8 bits; for example, eIndex 300 is sent as 44.
        p[28] = (byte)eIndex;
        // param1 is sent only when eType is 0x00; every other type gets 0xFF in byte 29.
        if(eType == 0x00)
            p[29] = param1;
        else
            p[29] = (byte)0xFF;
        p[30] = (byte)0xFF;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送关闭命令（E家居相关）
     */
    public static byte[] getEhomeCloseStr(String roomNo, byte eType, int eIndex, byte param1 ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Ehome_Close);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 31-byte layout as the open command; only the command constant and the byte-29 rule
        // differ.
        head.setDataSize(31);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        p[27] = eType;
        p[28] = (byte)eIndex;
        // For close, param1 is sent only when eType is 0x02, and the fallback is 0x00 rather than
        // the open command's 0xFF.
        if(eType == 0x02)
            p[29] = param1;
        else
            p[29] = (byte)0x00;

        p[30] = (byte)0xFF;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-发送场景命令（E家居相关）
     */
    public static byte[] getEhomeSceneStr(String roomNo, byte eType, byte eIndex  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Ehome_Scene);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 31-byte layout, but eIndex is already a byte, and bytes 29 and 30 are both fixed at
        // 0xFF.
        head.setDataSize(31);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        p[27] = eType;
        p[28] = eIndex;
        p[29] = (byte)0xFF;
        p[30] = (byte)0xFF;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-启动报警
     */
    public static byte[] getAlarmBf(String roomNo  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Alarm_Bf);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // 27 bytes: the same room, marker and 0xFF-fill prefix as the 31-byte commands, without
        // the type, index and parameter bytes.
        head.setDataSize(27);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        // Fills bytes 21..26, which end exactly at the last index of the 27-byte payload.
        SetDeviceMac(p,21);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-取消报警
     */
    public static byte[] getAlarmCf(String roomNo){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Alarm_Cf);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 27-byte room-only payload as getAlarmBf; only the command constant differs.
        head.setDataSize(27);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-警报解除
     */
    public static byte[] getAlarmJf(String roomNo){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Alarm_Jf);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 27-byte room-only layout, under another alarm command constant.
        head.setDataSize(27);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-取消警报
     */
    public static byte[] getAlarmClean(String roomNo){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Ehome);
        head.setCmdType(YunCtrlDataConst.Cmd_Alarm_Clean);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 27-byte room-only layout, under another alarm command constant.
        head.setDataSize(27);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /**
     * Builds a batch of appliance records. A 7-byte prefix (eType, eMode, isFinish, then the
     * 4-byte nCount) is followed by nCount fixed-length records. nCount must not exceed
     * elecData.size(), or get(i) throws; any list entries beyond nCount are ignored.
     */
    public static byte[] getSetElecConfig(byte eType, byte eMode, byte isFinish,int nCount, ArrayList<YunElecCtrlData> elecData){
        YunCtrlDataHead head = new YunCtrlDataHead();
        // This instance is used only to read the fixed record length from getLength(); none of its
        // field values are sent.
        YunElecCtrlData elec = new YunElecCtrlData();

        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_SetElecConfig);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Example: if getLength() returns 40 and nCount is 3, the data size is 7 + 40*3 = 127, and
        // records start at offsets 7, 47 and 87.
        head.setDataSize(7+elec.getLength() * nCount);    //所以总长度为7+N*elecDatalen

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        p[0] = eType;
        p[1] = eMode;
        p[2] = isFinish;

        // The count goes into bytes 3..6 after the three flag bytes, so record data always begins
        // at offset 7.
        System.arraycopy(PublicFuns.intToByte(nCount), 0, p, 3, 4);

        for(int i = 0 ; i < nCount;i++) {//i为下标

            // Each record is assembled in its own zeroed buffer, so any bytes not written below
            // stay 0.
            byte[] temp = new byte[elec.getLength()];
            temp[0] = elecData.get(i).getJdType();
            temp[1] = elecData.get(i).getIndex();
            temp[2] = elecData.get(i).getIsUsed();
            temp[3] = elecData.get(i).getIsTune();
            temp[4] = elecData.get(i).getAddr();
            temp[5] = elecData.get(i).getReserver1();

            // reserver2 takes record bytes 6..7; exactly two bytes are copied from the short's
            // encoding.
            System.arraycopy(PublicFuns.shortToByte(elecData.get(i).getReserver2()), 0, temp, 6, 2);

            // The name starts at record byte 8 and is copied at its full length, so it must fit
            // within getLength()-8 bytes or the copy throws.
            System.arraycopy(elecData.get(i).getName(), 0, temp, 8, elecData.get(i).getName().length);    //名字

            // Record i lands at 7 + recordLength*i; this matches the size computed above only
            // because each temp has length getLength().
            System.arraycopy(temp, 0, p, (temp.length)*i+7, temp.length);

        }
        byte[] data = new byte[t.length + p.length];   //发送的数据 = 头部+内容

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-获取电器配置
     */
    public static byte[] getGetElecConfig(byte eType, int eStart,int eEnd  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetElecConfig);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Integer.SIZE / 8 is 4, so the size is 1 + 4 + 4 = 9: a type byte, then eStart at bytes
        // 1..4 and eEnd at bytes 5..8.
        head.setDataSize(1 + Integer.SIZE / 8 + Integer.SIZE / 8);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        p[0] = eType;
        System.arraycopy(PublicFuns.intToByte(eStart), 0, p, 1, 4);
        System.arraycopy(PublicFuns.intToByte(eEnd), 0, p, 5, 4);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-获取插座状态
     */
    public static byte[] getGetElecState(byte eType, byte eMode){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetElecState);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Two single-byte fields: eType at byte 0 and eMode at byte 1.
        head.setDataSize(1 + 1);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        p[0] = eType;
        p[1] = eMode;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);


        return data;
    }
    /***
     * 设备控制-红外学习
     */
    public static byte[] getIRLearning(byte eType, byte eIndex, byte eState){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_IRLearning);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Three single-byte fields in order: type, index and learning state.
        head.setDataSize(3);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        p[0] = eType;
        p[1] = eIndex;
        p[2] = eState;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-获得红外状态
     */
    public static byte[] getGetIRState(byte eType){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetIRState);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // The payload is the one type byte.
        head.setDataSize(1);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        p[0] = eType;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }

    /***
     * 设备控制-获取报警状态
     */
    public static byte[] getGetAlarmState(String roomNo  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetAlarmState);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Same 27-byte room payload as the alarm commands above, but sent under Ssc_Gateway
        // instead of Ssc_Ehome.
        head.setDataSize(27);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 设备控制-获取警报打印
     */
    public static byte[] getGetAlarmRecord(String roomNo  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetAlarmRecord);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Another 27-byte room payload under Ssc_Gateway, differing from the alarm-state request
        // only in its command constant.
        head.setDataSize(27);

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];


        byte[] room = PublicFuns.StringToByte(roomNo);
        System.arraycopy(room,0,p,0,room.length); //房间号

        p[20] = (byte)0x13;

        SetDeviceMac(p,21);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 配对逻辑-网关室内机绑定
     */
    public static byte[] getIndoorBinding(int nAddr, int uid  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_IndoorBinding);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // nAddr goes in bytes 0..3 and uid in bytes 4..7.
        head.setDataSize(8); //两个int的长度

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        System.arraycopy(PublicFuns.intToByte(nAddr), 0, p, 0, 4);
        System.arraycopy(PublicFuns.intToByte(uid), 0, p, 4, 4);

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 配对逻辑-获取室内机信息
     */
    public static byte[] getGetInfoorInfo(){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetInfoorInfo);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Indoor-unit info request carries no payload; the "+0" length below just mirrors the
        // header-plus-payload pattern.
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);
        byte[] data = new byte[t.length +0];
        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        return data;
    }
    /***
     * 重启网关
     */

    public static byte[] getGatewayReboot(){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GatewayReboot);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Gateway reboot is header only, with data size 0.
        head.setDataSize(0);

        byte[] t = getHeadBytes(head);
        byte[] data = new byte[t.length +0];
        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        return data;
    }
    /***
     * 室内机命令I-获取各模块数据
     */

    public static byte[] getGetEnvirInfo(String nCode, byte eType, byte eIndex  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetEnvirInfo);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Integer.SIZE / 8 * 2 = 8 bytes: the code string in the leading bytes, then eType at 6
        // and eIndex at 7.
        head.setDataSize(Integer.SIZE / 8 * 2 );

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        byte[] code = PublicFuns.StringToByte(nCode);
        // The code bytes must fit in 6 bytes. Bytes 6 and 7 are written afterwards and overwrite
        // anything longer, and more than 8 bytes throws ArrayIndexOutOfBoundsException.
        System.arraycopy(code,0,p,0,code.length); //房间号

        p[6] = eType;
        p[7] = eIndex;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
    /***
     * 室内机命令I-配置各模块
     */

    public static byte[] getCGetEnvirState(String nCode, byte eType, byte eIndex  ){
        YunCtrlDataHead head = new YunCtrlDataHead();
        head.setSystemType(YunCtrlDataConst.Ssc_Gateway);
        head.setCmdType(YunCtrlDataConst.Cmd_New_Ehome_GetEnvirState);
        head.setDirectFlag(YunCtrlDataConst.Df_Send);
        head.setSeqPacket(GetNextPacketNo());
        // Byte layout is identical to getGetEnvirInfo; only the command constant differs.
        head.setDataSize(Integer.SIZE / 8 * 2 );

        byte[] t = getHeadBytes(head);

        byte p[] = new byte[head.getDataSize()];

        byte[] code = PublicFuns.StringToByte(nCode);
        // The same 6-byte limit on the code applies here, since eType and eIndex are written at
        // bytes 6 and 7 after the copy.
        System.arraycopy(code,0,p,0,code.length); //房间号

        p[6] = eType;
        p[7] = eIndex;

        byte[] data = new byte[t.length + p.length];

        System.arraycopy(t, 0, data, 0, t.length);  //合并数据
        System.arraycopy(p, 0, data, t.length, p.length);

        return data;
    }
}
