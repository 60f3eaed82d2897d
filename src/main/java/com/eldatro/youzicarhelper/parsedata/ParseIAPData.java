/*
 * Runs an IAP upgrade over Bluetooth. readAssetsFile loads a file from a filesystem path into
 * SharedPreferences as Base64 text, together with its size, packet count and XOR checksum.
 * sendIapCmd rebuilds each 127-byte frame from that stored state, and clickUpdateIap chains the
 * two and then sends header packet 0. parseIapCmd reads the device's 0x4f replies and either
 * records the next packet index or clears all state on completion. Every method relies on the
 * singleton's context, so setContext must be called before any of them.
 */
package com.eldatro.youzicarhelper.parsedata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.bt_util.UtilityClass;
import com.eldatro.youzicarhelper.interfaceutil.IapUpdateListener;

import java.io.FileInputStream;
import java.io.IOException;

public class ParseIAPData {

    private static final ParseIAPData INSTANCE = new ParseIAPData();
    private Context context;
    private SharedPreferences preferences;
    /**
     * Optional progress callback; parseIapCmd checks it for null before use.
     */
    private IapUpdateListener mListener;

    public static ParseIAPData getInstance() {
        return INSTANCE;
    }
    /**
     * 设置Context
     */
    public void setContext(Context context) {
        this.context = context;
        // This preferences file is used directly only in parseIapCmd's success branch; the
        // UtilityClass helpers are handed the context instead.
        preferences = context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
    }
    public void setCurrentProgressListener(IapUpdateListener mListener) {
        this.mListener = mListener;
    }
    /**
     * Returns 0 on every path, so a reply's effect shows only through the stored preferences, the
     * listener and the success intent.
     */
    public int parseIapCmd(byte[] response, int len) {
        // 解析IapCmd
        if (response == null || len <= 0) {
            return 0;
        }
        int cmd =  response[0]&0xff;
        switch (cmd) {
            case 0x4f:
                // Only a 7-byte reply is read; a 0x4f reply of any other length is ignored.
                if (len == 0x07) {
                    System.out.println("==========iap收到回复");
                    // The packet number is big-endian from bytes 1 and 2, e.g. 0x00 0x05 gives 5;
                    // 0xffff marks success and 0xfffe marks an error.
                    int index = (response[1]&0xff)*256 +(response[2]&0xff);
                    if (index == 0xffff) {
                        // Iap升级成功
                        preferences.edit().putBoolean("startUpdate", true).commit();
                        UtilityClass.setPrefrenceUpdate(context,"update",false);
                        UtilityClass.setPrefrenceIndex(context,"index",0);
                        UtilityClass.setPrefrenceIndex(context,"count", 0);
                        UtilityClass.setPrefrenceIndex(context,"check",0);
                        UtilityClass.setPrefrenceBytes(context,"data","");
                        //通知UI升级成功
                        Intent intent = new Intent();
                        intent.setAction("com.eldatro.updatesuccessed");
                        context.startActivity(intent);
                    }  else if (index == 0xfffe) {
                        // Points the stored position back at packet 0, the header, but keeps the
                        // cached image data.
                        UtilityClass.setPrefrenceIndex(context,"index",0);
                        System.out.println("=========iap接受出错");
                    } else {
                        // 记录下一包序号
                        UtilityClass.setPrefrenceIndex(context,"index",index+1);
                        if (mListener != null) {
                            mListener.getCurrentProgress(index + 1);
                        }
                        System.out.println("======iap正常接收");
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }
    /*
    打开Iap升级
     */
    public void clickUpdateIap(String path) {
        UtilityClass.setPrefrenceUpdate(context, "update", true);
        UtilityClass.setPrefrenceBytes(context, "path", path);
        readAssetsFile(path);
        sendIapCmd(0);
    }

    public void sendIapCmd(int index) {
        // 发送一个IAP包
        if (index < 0) {
            return;
        } else {
            int mCount = UtilityClass.getPrefrenceIndex(context, "count");
            if (index > mCount) {
                return;
            }
        }
        // 读取序列
        String  encodedData = UtilityClass.getPrefrenceBytes(context, "data");
        byte [] dataIap = Base64.decode(encodedData, Base64.DEFAULT);
        int len = UtilityClass.getPrefrenceIndex(context, "size");
        // A frame is built only when the decoded image exceeds 130 bytes; a smaller or empty image
        // sends nothing and leaves index unchanged.
        if (dataIap.length > 130) {
            byte [] cmd = new byte[127];
            cmd[0] = 0x7d;
            cmd[1] = 0x3f;
            // Bytes 2 and 3 hold the 16-bit packet index, high byte first.
            cmd[2] = (byte) ((index>>8)&0xff);
            cmd[3] = (byte) (index&0xff);
            if (index == 0) {
                // The header packet carries the file size in 24 bits, high byte first, then the
                // whole-file XOR checksum; its other payload bytes stay zero.
                cmd[4] = (byte) ((len>>16)&0xff);
                cmd[5] = (byte) ((len>>8)&0xff);
                cmd[6] = (byte) (len&0xff);
                // The stored int keeps the checksum byte's sign, and casting back to byte restores
                // the same 8 bits.
                cmd[7] = (byte) (UtilityClass.getPrefrenceIndex(context, "check"));
                System.out.println("=========iap校验" + (cmd[7]&0x0ff));
            } else {
                int mCount = UtilityClass.getPrefrenceIndex(context, "count");
                if (mCount ==  index) {
                    // 最后一包：拷贝剩余的全部数据
                    System.arraycopy(dataIap, (index - 1)*122, cmd,4, dataIap.length - (index - 1)*122);
                } else {
                    // Data packet n carries image bytes (n-1)*122 through n*122-1, e.g. packet 1
                    // carries bytes 0..121.
                    System.arraycopy(dataIap, (index - 1)*122, cmd,4, 122);
                }
            }
            // The trailer is the XOR of bytes 4..125, so the four header bytes are not covered.
            cmd[126] = addCheckByte(cmd, 122);
            BluetoothControl.getInstance().sendBytes(cmd,2);
            // Records the packet just sent; parseIapCmd later overwrites this with the
            // acknowledged index plus one.
            UtilityClass.setPrefrenceIndex(context,"index",index);
        }
    }
    /**
     * XORs len bytes starting at offset 4; the caller's len must keep i+4 inside the array.
     */
    private byte addCheckByte(byte[] bytes, int len) {
        byte checkSun = 0;
        for (int i = 0; i < len; i ++) {
            checkSun  = (byte) (bytes[i + 4]^checkSun);
        }
        return  checkSun;
    }
    /**
     * Returns the path unchanged; its results are seen only through the stored preferences.
     */
    public String readAssetsFile(String path) {
        // 以IO流方式读Iap数据
        try (FileInputStream fin = new FileInputStream(path)) {
            byte [] dataIap = null;
            String  encodedData = "";
            // available() sets the buffer size and a single read() fills it; the same size is
            // later sent in the header.
            int size = fin.available();
            dataIap = new byte[size];
            fin.read(dataIap);
            // The packet count rounds up: 250 bytes gives 2 full packets plus one of 6 bytes, so
            // 3.
            int mCount = dataIap.length / 122;
            if ((dataIap.length % 122) != 0) {
                mCount = mCount + 1;
            }
            //计算校验码
            byte checkCount = 0;
            // XOR of every image byte, later sent as header byte 7.
            for (int i = 0; i < dataIap.length; i ++) {
                checkCount  = (byte) (dataIap[i]^checkCount);
            }
            // 将byte[]数组转换成string字符串
            encodedData = Base64.encodeToString(dataIap, Base64.DEFAULT);
            UtilityClass.setPrefrenceBytes(context, "data", encodedData);
            UtilityClass.setPrefrenceIndex(context, "count", mCount);
            UtilityClass.setPrefrenceIndex(context, "size", size);
            // Index restarts at 0 so a new image begins with its header packet.
            UtilityClass.setPrefrenceIndex(context, "index", 0);
            UtilityClass.setPrefrenceIndex(context, "check", checkCount);
            Log.i("aaa","size ==进入发送=" + size + ", mCount =" + mCount + ", fileName =" + path + ", checkCount =" + checkCount);
        }catch (IOException e){
            e.printStackTrace();
            // Without this, packet 0 would be built from an earlier image still cached.
            UtilityClass.setPrefrenceBytes(context, "data", "");
        }
        return path;
    }
}
