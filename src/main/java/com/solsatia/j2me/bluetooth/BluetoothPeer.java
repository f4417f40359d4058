package com.solsatia.j2me.bluetooth;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * 蓝牙对等点信息类
 * 用于存储发现的蓝牙设备相关信息
 */
public final class BluetoothPeer {
    /** 远程蓝牙设备对象 */
    RemoteDevice device;
    /** 设备的友好名称 */
    String friendlyName;
    /** 设备的蓝牙地址 */
    String address;
    /** 设备提供的蓝牙服务记录 */
    ServiceRecord serviceRecord;
    
    /**
     * 构造函数
     * @param d 远程蓝牙设备对象
     * @param n 设备的友好名称
     * @param u 设备的蓝牙地址
     */
    public BluetoothPeer(RemoteDevice d, String n, String u)
    {
         // serviceRecord is not set here and stays null until it is assigned elsewhere.
         device = d;
         friendlyName = n;
         address = u;
    }
}
