/*
 * Integer and byte codes for a device control protocol, in groups: the direction of a message, the
 * subsystem it targets, command codes for cameras, home devices and alarms, device types and
 * sub-indices, scene types and executor types. A value only means something within its own group,
 * since groups reuse the same numbers; Executor_Manager and Cmd_Ehome_Open are both 0x10, for
 * example. Nothing here is computed at runtime; every field is a compile-time constant.
 */
package com.smarthome.ipcsheep.control;

public class YunCtrlDataConst {

    /**
     * Direction flag of a message: 0 for an echo, 1 for a send.
     */
    public static final int Df_Echo = 0;
    public static final  int Df_Send = 1;

    /**
     * Subsystem codes run from 1 to 6 with no gaps.
     */
    public static final  int Ssc_IPC = 1;
    public static final  int Ssc_Ehome = 2;
    public static final  int Ssc_Gateway = 3;
    public static final  int Ssc_Mobile = 4;
    public static final  int Ssc_OutDoor = 5;
    public static final  int Ssc_InDoor = 6;

    /**
     * Camera commands run from 0x01 to 0x0D, with 0x0A not assigned; across every Cmd_ group in
     * this class, no two constants share a value.
     */
    public static final  int Cmd_IPC_StartRecord = 0x01;
    public static final  int Cmd_IPC_StopRecord = 0x02;
    public static final  int Cmd_IPC_StartPlay = 0x03;
    public static final  int Cmd_IPC_StopPlay = 0x04;
    public static final  int Cmd_IPC_RecordSeek = 0x05;
    public static final  int Cmd_IPC_RecordList = 0x06;
    public static final  int Cmd_IPC_IPCVersion = 0x07;
    public static final  int Cmd_IPC_RemoteUpgrade = 0x08;
    public static final  int Cmd_IPC_UpgradeStatus = 0x09;
    public static final  int Cmd_IPC_Reset = 0x0B;
    public static final  int Cmd_IPC_SDSize = 0x0C;
    public static final  int Cmd_IPC_Restart = 0x0D;


    /**
     * Camera configuration commands occupy 0x30 to 0x37, just below the newer home device range
     * that starts at 0x40.
     */
    public static final  int Cmd_IPC_SetVideo = 0x30;
    public static final  int Cmd_IPC_SetAudio = 0x31;
    public static final  int Cmd_IPC_SetMotion = 0x32;
    public static final  int Cmd_IPC_Alarm = 0x33;
    public static final  int Cmd_IPC_GetVideoAttr = 0x34;
    public static final  int Cmd_IPC_GetDetectionConfig = 0x35;
    public static final  int Cmd_IPC_SwitchConfig = 0x36;
    public static final  int Cmd_IPC_GetSwitchConfig = 0x37;

    /**
     * Older home device commands fall in 0x10 to 0x12.
     */
    public static final  int Cmd_Ehome_Open = 0x10;
    public static final int Cmd_Ehome_Close = 0x11;
    public static final int Cmd_Ehome_Scene = 0x12;

    /**
     * These commands are not in numeric order; they come in clusters at 0x40, 0x4a, 0x50, 0x61,
     * 0xa0 and 0xb0.
     */
    public static final  int Cmd_New_Ehome_IRLearning = 0x4a;
    public static final  int Cmd_New_Ehome_GetIRState = 0x4b;
    public static final  int Cmd_New_Ehome_SetElecConfig = 0x40;
    public static final  int Cmd_New_Ehome_GetElecConfig = 0x41;
    public static final  int Cmd_New_Ehome_GetElecState = 0x42;
    public static final  int Cmd_New_Ehome_GetAlarmState = 0x50;
    public static final  int Cmd_New_Ehome_GetAlarmRecord = 0x51;
    public static final  int Cmd_New_Ehome_IndoorBinding = 0x61;
    public static final  int Cmd_New_Ehome_GetInfoorInfo = 0x62;
    public static final  int Cmd_New_Ehome_GetEnvirInfo = 0xb0;
    public static final  int Cmd_New_Ehome_GetEnvirState = 0xb1;
    public static final  int Cmd_New_Ehome_GatewayReboot = 0xa0;



    /**
     * Device type codes 0 to 5 are stored as bytes, as they would appear in a single byte field.
     */
    public static final byte Ehome_Type_Light = 0;
    public static final byte Ehome_Type_AirCondition = 1;
    public static final byte Ehome_Type_Curtain = 2;
    public static final byte Ehome_Type_Power = 3;
    public static final byte Ehome_Type_Gas = 4;
    public static final byte Ehome_Type_Other = 5;

    /**
     * The sub-index numbering restarts for each device type, so Ehome_Subscript_Curtain and
     * Ehome_Subscript_Droplight are both 1.
     */
    public static final int Ehome_Subscript_Droplight = 1;

    public static final int Ehome_Subscript_Kinglight = 2;
    public static final int Ehome_Subscript_Tubelight1 = 3;
    public static final int Ehome_Subscript_Tubelight2 = 4;
    public static final int Ehome_Subscript_Ropelight = 5;
    public static final int Ehome_Subscript_Curtain = 1;

    /**
     * Alarm commands occupy 0x20 to 0x23; Executor_Short_Msg below reuses 0x20 in another group.
     */
    public static final int Cmd_Alarm_Bf = 0x20;
    public static final int Cmd_Alarm_Cf = 0x21;
    public static final int Cmd_Alarm_Jf = 0x22;
    public static final int Cmd_Alarm_Clean = 0x23;

    /**
     * These values exceed 127, so the cast stores them as negative bytes: 0x84 becomes -124 and
     * 0x80 becomes -128. Comparing one with an int such as 0x84 only matches after masking with &
     * 0xFF.
     */
    public static final byte Scene_Type_General = (byte) 0x84;
    public static final byte Scene_Type_Meals = (byte) 0x81;
    public static final byte Scene_Type_Night = (byte) 0x82;
    public static final byte Scene_Type_PowerSaving = (byte) 0x83;
    public static final byte Scene_Type_Reception = (byte) 0x80;

    /**
     * Every scene sub-index is 0x01, so only the scene type tells the scenes apart.
     */
    public static final byte Scene_Subscript_General = 0x01;
    public static final byte Scene_Subscript_Meals = 0x01;
    public static final byte Scene_Subscript_Night = 0x01;
    public static final byte Scene_Subscript_PowerSaving = 0x01;
    public static final byte Scene_Subscript_Reception = 0x01;

    //Executor Type
    public static final byte Executor_Local_Host = 0x01;
    /**
     * Executor types come in three ranges: 0x01 and 0x02 for hosts and devices, 0x10 to 0x13 for
     * management, stair, area and user entries, and 0x20 to 0x21 for message and phone targets.
     */
    public static final byte Executor_Remote_Device = 0x02;
    public static final byte Executor_Manager = 0x10;
    public static final byte Executor_Stair = 0x11;
    public static final byte Executor_Area = 0x12;
    public static final byte Executor_Ie_User = 0x13;
    public static final byte Executor_Short_Msg = 0x20;
    public static final byte Executor_Phone_User = 0x21;

}
