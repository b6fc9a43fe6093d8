/*
 * Keeps one table row per supported protocol and answers lookups from it: by name for the type and
 * identification register, by type for the name, and by the family and model words read from a
 * device for the type. initProtocolList builds sProtocolList from the same rows, so the row order
 * also sets the order of the protocol list. Every lookup walks the table and returns the first
 * matching row.
 */
package com.lanmevia.solarassist.connect.util;

import android.content.Context;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.data.DeviceProtocol;
import com.lanmevia.solarassist.device.solar.Solar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 支持的设备协议列表：名称 -> 类型(Solar.MODEL_*) 和识别命令，以及由识别寄存器得出型号
 * <p>
 * 识别寄存器（FC04 0x8001~0x8003，或 FC03 0x8044~0x8046）共 6 字节，三个大端字：
 * 产品大类、大类内型号、子类型。大类 1 = 光伏逆变器，2 = UPS/储能类，3 = 电力产品，9 = 光伏智能汇流箱。
 */
public class ProtocolUnit {

    /**
     * Null until initProtocolList runs; each call replaces it with a new list.
     */
    public static List<DeviceProtocol> sProtocolList;

    /** 名称, 类型, 识别命令, 产品大类, 大类内型号（0 = 不看） */
    private static final Object[][] PROTOCOLS = {
            {"EA1.5-20KTLSI", Solar.MODEL_EA1_5KTLSI, 0x8001, 1, 1},
            {"EA1.5-20KTLSI II", Solar.MODEL_EA1_5KTLSI_II, 0x8001, 1, 2},
            {"EA20-40KTLSI", Solar.MODEL_EA20_40KTLSI, 0x8001, 1, 3},
            {"EA50KTLSI", Solar.MODEL_EA50KTLSI, 0x8001, 1, 4},
            {"EA3K HD", Solar.MODEL_EA3KHD, 0x8001, 1, 5},
            {"EA5K HD", Solar.MODEL_EA5KHD, 0x8001, 1, 6},
            {"GF500/3000W", Solar.MODEL_GF500_3000W, 0xFFFF, 1, 7},
            {"GF10-120K", Solar.MODEL_GF10_120K, 0x8000, 1, 8},
            {"HORNET", Solar.MODEL_HORNET, 0, 1, 9},
            {"BEE", Solar.MODEL_BEE, 0x8044, 1, 10},
            {"EA660", Solar.MODEL_EA660, 0x8001, 2, 1},
            {"EA900", Solar.MODEL_EA900, 0x8001, 2, 2},
            {"EA990", Solar.MODEL_EA990, 0x8001, 2, 3},
            {"EAKTF", Solar.MODEL_EAKTF, 0x8001, 2, 4},
            {"EAKMTCB", Solar.MODEL_EAKMTCB, 0x8000, 9, 0},
            {"EABGDY", Solar.MODEL_EABGDY, 0x8001, 3, 1},
    };

    public static void initProtocolList(Context context) {
        String[] describe = context.getResources().getStringArray(R.array.connect_protocol_describe);
        List<DeviceProtocol> list = new ArrayList<>();
        // Row i is paired with entry i of connect_protocol_describe, so that array must follow the
        // table's order and have at least as many entries.
        for (int i = 0; i < PROTOCOLS.length; i++) {
            // Family 9 rows get the box icon; all other rows get the inverter icon.
            int drawable = (int) PROTOCOLS[i][3] == 9 ? R.drawable.connect_protocol_box : R.drawable.connect_protocol_inverter;
            list.add(new DeviceProtocol(drawable, (String) PROTOCOLS[i][0], describe[i], (String) PROTOCOLS[i][1]));
        }
        sProtocolList = list;
    }

    private static Object[] byName(String name) {
        for (Object[] protocol : PROTOCOLS) {
            // Names must match exactly, including case; unknown names give null.
            if (protocol[0].equals(name)) {
                return protocol;
            }
        }
        return null;
    }

    /**
     * 名称 -> 类型；未知名称为 Solar.MODEL_UNIDENTIFIABLE
     */
    public static String getDeviceType(String name) {
        Object[] protocol = byName(name);
        return protocol == null ? Solar.MODEL_UNIDENTIFIABLE : (String) protocol[1];
    }

    /**
     * 识别该设备要读的寄存器：0x8000 / 0x8001 / 0x8044，0xFFFF 依次都试，0 无法识别（先提示）
     */
    public static int getCommandType(String name) {
        Object[] protocol = byName(name);
        // An unknown name gives 0, the same value as a listed model that cannot be identified.
        return protocol == null ? 0 : (int) protocol[2];
    }

    /**
     * 类型 -> 名称
     */
    public static String getProtocolNameByType(String type) {
        for (Object[] protocol : PROTOCOLS) {
            if (protocol[1].equals(type)) {
                return (String) protocol[0];
            }
        }
        // An unknown type is returned unchanged, so callers always get a string to display.
        return type;
    }

    /**
     * 由 6 字节识别数据得出类型
     *
     * @return Solar.MODEL_*，认不出为 Solar.MODEL_UNIDENTIFIABLE
     */
    public static String deviceIdentification(Context context, byte[] data) {
        // Only the first four bytes are read, as the family and model words; the sub-type word is
        // ignored.
        if (data == null || data.length < 4) {
            return Solar.MODEL_UNIDENTIFIABLE;
        }
        int family = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
        int model = (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
        for (Object[] protocol : PROTOCOLS) {
            // A row model of 0 matches any model. For example, bytes 00 02 00 03 give family 2,
            // model 3 and the EA990 row, while 00 09 00 05 give family 9 and the EAKMTCB row.
            if ((int) protocol[3] == family && ((int) protocol[4] == 0 || (int) protocol[4] == model)) {
                return (String) protocol[1];
            }
        }
        return Solar.MODEL_UNIDENTIFIABLE;
    }
}
