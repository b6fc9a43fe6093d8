/*
 * Builds a SolarDevice from an XML description in the app assets. getDocument loads the file for a
 * vendor, device key and language, and getDevice walks its root. The root attributes fill the
 * device's name fields first, then dictionaries are read before anything that refers to them by
 * id, then the rated model parameters. Each function04, function03, function02 and function01
 * section becomes an address-keyed signal map on the device, and is then split into
 * ModbusMessageContext groups of adjacent addresses that are appended to one shared list. Small
 * attribute helpers return defaults when an attribute is missing, empty or cannot be parsed.
 */
package com.lanmevia.solarassist.device.solar;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.model.SolarSignalDigital;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SolarDeviceFactory {
    /**
     * Modbus read function codes used to tag each group: 1 coils, 2 discrete inputs, 3 holding
     * registers, 4 input registers.
     */
    public static final int FUNCTION_CODE_01 = 1;
    public static final int FUNCTION_CODE_02 = 2;
    public static final int FUNCTION_CODE_03 = 3;
    public static final int FUNCTION_CODE_04 = 4;
    /**
     * Name of the root child element that holds the per-model parameter lists.
     */
    private static final String NODE_RATED = "rated";
    /**
     * Upper bound on registers per analog read group; initAnalogMessage starts a new group once
     * adding a signal would exceed it.
     */
    public static final int   MAX_REGISTERS=120;
    /**
     * 最大线圈数量
     */
    public static final int   MAX_COIL_OR_INPUT=1500;
    /**
     * Log tag for the debug and error messages below.
     */
    public static final String TAG=SolarDeviceFactory.class.getSimpleName();
    public static SolarDevice getDevice(Context context, String vendor, String devKey, String lang) {
        Document document = getDocument(context, vendor, devKey, lang);

        // getDocument returns null on any read or parse failure, in which case getRootElement
        // throws NullPointerException here.
        Element root = document.getRootElement();
        SolarDevice solarDevice = new SolarDevice(context);

        //初始化一些基本的品牌描述信息
        initDevice(solarDevice, root);

        //初始化字典对象，该段代码必须要在其他对象初始化之前，否则将会有部分对象初始化失败。
        Element dicts = root.element("dicts");
        // Dictionaries must be loaded before the function sections, because getBindDict looks them
        // up by id and throws if one is absent.
        if (dicts != null) {
            initDataDicts(solarDevice, dicts);
        }
        //初始化型号列表
        Element elemRated = root.element(NODE_RATED);
        if (elemRated != null) {
            initModels(solarDevice, elemRated);
        }
        //04 模拟量寄值存器
        Element elem = root.element("function04");
        if (elem != null) {
            // Only the signal map is cleared; groups pile up in modbusMessageContextList across
            // all four sections, in the order 04, 03, 02, 01.
            solarDevice.fSignal04.clear();
            initAnalogSignal(solarDevice, solarDevice.fSignal04, elem);
            // initAnalogMessage expects signals in ascending address order, which here comes from
            // the iteration order of the device's map; the digital calls below depend on it the
            // same way.
            initAnalogMessage(solarDevice.modbusMessageContextList, FUNCTION_CODE_04, new ArrayList<>(solarDevice.fSignal04.values()));
        }
        //03 模拟量保持寄存器
        elem = root.element("function03");
        if (elem != null) {
            solarDevice.fSignal03.clear();
            initAnalogSignal(solarDevice, solarDevice.fSignal03, elem);
            initAnalogMessage(solarDevice.modbusMessageContextList, FUNCTION_CODE_03, new ArrayList<>(solarDevice.fSignal03.values()));
        }
        //02 数字量离散量输出（线圈）
        elem = root.element("function02");
        if (elem != null) {
            solarDevice.fSignal02.clear();
            initDigitalSignal(solarDevice.fSignal02, elem);
            initDigitalMessage(solarDevice.modbusMessageContextList, FUNCTION_CODE_02, new ArrayList<>(solarDevice.fSignal02.values()));
        }
        //01 数字量离散量输入（线圈）
        elem = root.element("function01");
        if (elem != null) {
            solarDevice.fSignal01.clear();
            initDigitalSignal(solarDevice.fSignal01, elem);
            initDigitalMessage(solarDevice.modbusMessageContextList, FUNCTION_CODE_01, new ArrayList<>(solarDevice.fSignal01.values()));
        }

        return solarDevice;
    }



    /**
     * 从 assets 中读取关于设备的配置信息：
     * 中文时读取 vendor/[vendorAlias]/[devKey].xml，
     * 其他语言读取 vendor-en/[vendorAlias]/[devKey].xml。
     * 读取失败时返回 null。
     */
    public static Document getDocument(Context context, String vendorAlias, String devKey, String locale){
        Document document = null;
        SAXReader saxReader = new SAXReader();
        InputStream inputStream = null;
        try {
            // Only the exact string "zh" selects the Chinese folder; any other value, null
            // included, reads from vendor-en.
            if ("zh".equals(locale)) {
                inputStream = context.getAssets().open("vendor/" + vendorAlias + "/" + devKey + ".xml");
                document = saxReader.read(inputStream);
            }
            else {
                inputStream = context.getAssets().open("vendor-en/" + vendorAlias + "/" + devKey + ".xml");
                document = saxReader.read(inputStream);
            }
        }
        catch (Exception ex) {
            // A missing asset or malformed XML is logged, and document stays null.
            Log.e(TAG, ex.getMessage(), ex.getCause());
        }
        finally {
            // Closed in finally so the stream is released whether or not parsing succeeded.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return document;
    }


    /**
     * dom4j returns null from attribute() for an absent attribute, so a root missing name, desc or
     * vendor throws NullPointerException.
     */
    private static void initDevice(SolarDevice device, Element elemRoot) {
        device.name = elemRoot.attribute("name").getValue();
        device.desc = elemRoot.attribute("desc").getValue();
        device.vendor = elemRoot.attribute("vendor").getValue();
    }

    /**
     * Each child of dicts becomes an id-keyed SparseArray of SolarTextKVItem; a missing or
     * repeated id throws RuntimeException and stops loading.
     */
    private static void initDataDicts(SolarDevice device, Element elemDicts) {
        for(Iterator<Element> iterator = elemDicts.elementIterator(); iterator.hasNext(); ) {
            Element elemDict = iterator.next();
            //获取字典对象的ID号，用于后续直接根据ID号获取本字典对象
            int dictId = getAttributeIntValue(elemDict.attribute("id"), -1);

            // -1 is the missing-id marker, so an explicit id of -1 or a non-numeric id is rejected
            // as well.
            if(dictId == -1 || device.dataDicts.indexOfKey(dictId) >= 0) {
                throw new RuntimeException("dicts-dict必须要有一个id，且该id必须唯一");
            }

            SparseArray<SolarTextKVItem> sparseArray = new SparseArray<>();
            for(Iterator<Element> iterator1 = elemDict.elementIterator(); iterator1.hasNext(); ) {
                Element item = iterator1.next();

                SolarTextKVItem dictItem = new SolarTextKVItem();
                // An item without a key gets -1; items that share a key overwrite each other, and
                // the later one wins.
                dictItem.Key = getAttributeIntValue(item.attribute("key"), -1);
                dictItem.IsReserve = getAttributeBooleanValue(item.attribute("isReserve"), false);
                dictItem.Text = item.getTextTrim();

                Log.d(TAG, "增加新字典项，字典id=" + dictId + "，项key=" + dictItem.Key + "，项值=" + dictItem.Text);
                sparseArray.put(dictItem.Key, dictItem);
            }

            Log.d(TAG, "增加新字典，字典id=" + dictId);
            device.dataDicts.put(dictId, sparseArray);
        }
    }
    /**
     * 初始化model
     * @param device SolarDevice
     * @param elemRated Element
     */
    private static void initModels(SolarDevice device, Element elemRated) {
        device.models.clear();
        for (Iterator<Element> iterator = elemRated.elementIterator(); iterator.hasNext(); ) {
            Element mode = iterator.next();
            String key = mode.attributeValue("key");

            Map<String, String> params = new LinkedHashMap<>();
            for(Iterator<Element> param = mode.elementIterator(); param.hasNext(); ) {
                Element elmX = param.next();
                // A child without key or value puts null into the map, which LinkedHashMap
                // accepts.
                params.put(elmX.attributeValue("key"), elmX.attributeValue("value"));
            }
            device.models.put(key, params);
        }
    }

    /**
     * Turns each child of a function section into a SolarSignalAnalog keyed by address. It reads
     * the display and scaling attributes, resolves an enum or alert dictionary, then derives the
     * byte length and decimal digits. A later element with the same address replaces the earlier
     * one.
     */
    private static void initAnalogSignal(SolarDevice device, Map<Integer, SolarSignalAnalog> signals, Element element) {
        for (Iterator<Element> iterator = element.elementIterator(); iterator.hasNext(); ) {
            Element elem = iterator.next();

            // Integer.valueOf accepts only decimal here, unlike the hex-aware
            // getAttributeIntValue, and throws NumberFormatException when the address is missing.
            int address = Integer.valueOf(elem.attributeValue("address"));
            String name = elem.getText();

            SolarSignalAnalog signal = new SolarSignalAnalog(address, name);
            // Only presence counts, so reserved="false" still marks the signal reserved.
            String reserveVal = elem.attributeValue("reserved");
            //当reserved属性存在时即为true。
            signal.isReserve = reserveVal != null;
            signal.parse = elem.attributeValue("parse");

            signal.unit = getAttributeStringValue(elem.attribute("unit"), "no");
            signal.factor = getAttributeIntValue(elem.attribute("factor"), 1);

            signal.signalCode = getAttributeStringValue(elem.attribute("signalCode"), null);
            signal.unitFactor = getAttributeIntValue(elem.attribute("unitFactor"), 1);

            //处理当前信号是枚举值
            signal.isEnum = getAttributeBooleanValue(elem.attribute("isEnum"), false);
            //处理告警字信号
            signal.isAlertBits = getAttributeBooleanValue(elem.attribute("isAlertBits"), false);
            //处理枚举字典
            if (signal.isEnum) {
                // An enum signal needs list or data-dict; if both are present, list is used.
                if (elem.attribute("list") != null) {
                    signal.dataDict = new SparseArray<>();
                    //list 属性格式为 key,value,key,value...
                    String[] lsitMems = ((String) elem.attribute("list").getData()).split(",");
                    // Entries are read two at a time and a trailing unpaired entry is ignored, so
                    // "0,Off,1,On,2" yields keys 0 and 1; a non-numeric key throws
                    // NumberFormatException.
                    for(int index = 0; index * 2 + 1 < lsitMems.length; index++) {
                        int key = Integer.valueOf(lsitMems[index * 2]);
                        String value = lsitMems[index * 2 + 1];

                        SolarTextKVItem decItem = new SolarTextKVItem();
                        decItem.Key = key;
                        decItem.Text = value;

                        signal.dataDict.put(decItem.Key, decItem);
                    }
                } else if (elem.attribute("data-dict") != null){
                    //处理字典用于判断枚举值
                    signal.dataDict = getBindDict(elem, device, signal);

                } else{
                    throw new RuntimeException("模拟信号定义了isEnum，但是没有绑定list属性或data-dict属性");
                }
            }
            //处理报警位
            else if (signal.isAlertBits) {
                //处理字典用于判断位告警
                signal.dataDict = getBindDict(elem, device, signal);
            }
            //根据解析方式进行初始化
            initParseType(signal);
            // initParseType, called just before this, switches on parse, so it needs parse to be
            // set; initDigit then reads the factor set above.
            initDigit(signal);

            signals.put(address, signal);
        }
    }


    /**
     * Creates a SolarSignalDigital for each child, keyed by address, with optional v0 and v1
     * texts; isReserve depends only on whether the attribute is present, not on its value.
     */
    private static void initDigitalSignal(Map<Integer, SolarSignalDigital> signals, Element element) {
        for (Iterator<Element> iterator = element.elementIterator(); iterator.hasNext(); ) {
            Element elem = iterator.next();

            // Only decimal is accepted; a missing address throws NumberFormatException.
            int address = Integer.parseInt(elem.attributeValue("address"));
            String name = elem.getText();

            SolarSignalDigital signal = new SolarSignalDigital(address, name);

            if (elem.attribute("isReserve") != null) {
                signal.isReserve = true;
            }

            signal.v0 = elem.attributeValue("v0");
            signal.v1 = elem.attributeValue("v1");

            if (elem.attribute("isAlert") != null) {
                signal.isAlert = false;
            }
            signals.put(address, signal);
        }
    }

    /**
     * 设置解析字段的长度
     * @param analogSignal solar signal   analog
     */
    private static void initParseType(SolarSignalAnalog analogSignal) {
        // 16-bit types take 2 bytes (one register) and 32-bit types take 4 bytes (two registers);
        // an unknown type falls back to 2, and a null parse makes this switch throw
        // NullPointerException.
        switch (analogSignal.parse) {
            case "int16":
            case "uint16":
                analogSignal.length = 2;
                break;

            case "uint32":
            case "int32":
            case "bit32":
            case "uint32swap":
                analogSignal.length = 4;
                break;

            default:
                analogSignal.length = 2;
                break;
        }
    }

    /**
     * Counts decimal places by dividing factor by 10 until it is at most 1: 100 gives 2, 1000
     * gives 3, and 1 or less gives 0; a value like 50 also gives 2.
     */
    private static void initDigit(SolarSignalAnalog analogSignal) {
        analogSignal.digit = 0;
        for (int factor = analogSignal.factor; factor > 1; ) {
            factor /= 10;
            analogSignal.digit++;
        }
    }

    /**
     * 根据串联起来的模拟量，再次进行分组处理。
     * 例如 ：
     *      350-359
     *      80-89
     *      50-59
     * 会把上述三个模拟量分成三个报文，指令码可以相同
     * @param functionCode
     * @param signals
     */
    private static void initAnalogMessage(List<ModbusMessageContext> modbusMessageContextList, int functionCode, List<SolarSignalAnalog> signals){

        // The first signal seeds the group, so a section with no signals throws
        // IndexOutOfBoundsException here.
        ModbusMessageContext oneContext  =new ModbusMessageContext(functionCode);
        oneContext.offset = signals.get(0).address;
        oneContext.count = signals.get(0).length / 2;

        for (int index = 0; index < signals.size(); index++) {
            // With a single signal the seeded group is emitted at once; with more, index 0 only
            // seeds the group.
            if (index == signals.size() - 1 && index == 0) {
                //只有一个信号
                modbusMessageContextList.add(oneContext);
                break;
            }
            if( index == 0)
                continue;
            //地址有可能不连续
            if(oneContext.offset + oneContext.count < signals.get(index).address) {
                // A gap past the group's end starts a new group: offset 50 with count 10 ends at
                // 60, so a signal at 80 closes it. An address at or before the end counts as
                // adjacent, and its registers are added to the count.
                modbusMessageContextList.add(oneContext);
                oneContext  =new ModbusMessageContext(functionCode);
                oneContext.offset = signals.get(index).address;
                oneContext.count = signals.get(index).length / 2;
            }
            else {
                //check lens
                if(oneContext.count+ signals.get(index).length / 2>MAX_REGISTERS )
                {
                    // A run of adjacent signals is also split at MAX_REGISTERS: a count of 119
                    // plus a 2-register signal makes 121, so that signal starts its own group.
                    modbusMessageContextList.add(oneContext);
                    oneContext  =new ModbusMessageContext(functionCode);
                    oneContext.offset = signals.get(index).address;
                    oneContext.count = signals.get(index).length / 2;
                }
                else {
                    oneContext.count+=signals.get(index).length / 2;
                }

            }
            // The final group is flushed only here, or in the single-signal branch above.
            if (index == signals.size() - 1) {
                //结束了
                modbusMessageContextList.add(oneContext);
                break;
            }
        }
    }


    private static void initDigitalMessage(List<ModbusMessageContext> modbusMessageContextList, int functionCode, List<SolarSignalDigital> signals) {

        // Each coil or input counts as one, and only an exact match offset + count == address
        // extends a group.
        ModbusMessageContext oneContext  =new ModbusMessageContext(functionCode);
        oneContext.offset = signals.get(0).address;
        oneContext.count = 1;



        for (int index = 0; index < signals.size(); index++) {
        //验证数据
            if (index == 0 && index == signals.size() - 1)
            {
                //只有一个
                modbusMessageContextList.add(oneContext);
                break;
            }
            if(index == signals.size() - 1) {
                // The last signal is handled before the index-0 skip, so the final group is always
                // flushed: for addresses 10, 11, 13 the result is [10, count 2] followed by [13,
                // count 1].
                if (oneContext.offset + oneContext.count !=signals.get(index).address) {
                    modbusMessageContextList.add(oneContext);
                    oneContext = new ModbusMessageContext(functionCode);
                    oneContext.offset = signals.get(index).address;
                    oneContext.count = 1;
                    modbusMessageContextList.add(oneContext);
                }
                else {
                    oneContext.count += 1;
                    modbusMessageContextList.add(oneContext);
                }
                break;
            }
            if (index == 0) continue;


            // For example, a group at offset 10 with count 2 is extended only by address 12.
            if (oneContext.offset + oneContext.count ==signals.get(index).address) {
                oneContext.count += 1;
            }
            else//补齐当前信息并新建一个组
            {
                modbusMessageContextList.add(oneContext);
                oneContext  =new ModbusMessageContext(functionCode);
                oneContext.offset = signals.get(index).address;
                oneContext.count = 1;

            }
        }
    }


    /**
     * Resolves the data-dict id to a dictionary from initDataDicts and records the id on the
     * signal; a missing id, an id of -1, or an id with no loaded dictionary throws
     * RuntimeException.
     */
    private static SparseArray<SolarTextKVItem> getBindDict(Element elem, SolarDevice device, SolarSignalAnalog signal) {
        SparseArray<SolarTextKVItem> sparseArray = null;

        int dictId = getAttributeIntValue(elem.attribute("data-dict"), -1);
        if (dictId == -1) {
            throw new RuntimeException("模拟信号定义了AlertTable，但是没有设置正确的data-dict属性");
        }
        signal.dataDictId = dictId;
        sparseArray = device.dataDicts.get(dictId);

        if(sparseArray == null) {
            throw new RuntimeException("模拟信号定义了AlertTable，但是找不到对应的字典");
        }

        return sparseArray;
    }
    /**
     * Returns defaultValue when the attribute is absent or its value is null; an empty string is
     * returned as it is.
     */
    private static String getAttributeStringValue(Attribute attr, String defaultValue) {
        if(attr == null) {
            return defaultValue;
        }

        String value = attr.getStringValue();
        if(value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * A present attribute gives true only for "true" in any letter case, and false otherwise, even
     * when defaultValue is true.
     */
    private static boolean getAttributeBooleanValue(Attribute attr, boolean defaultValue) {
        if(attr == null) {
            return defaultValue;
        }

        return Boolean.parseBoolean(attr.getStringValue());
    }

    /**
     * Parses decimal or 0x/0X hex, so "0x1F" gives 31; an absent, empty or unparsable value gives
     * defaultValue, the last after its stack trace is printed.
     */
    private static int getAttributeIntValue(Attribute attr, int defaultValue) {
        if(attr == null) {
            return defaultValue;
        }

        String value = attr.getStringValue();
        if(value == null || value.equals("")) {
            return defaultValue;
        }

        int intValue = defaultValue;
        try {
            if(value.startsWith("0x") || value.startsWith("0X")) {
                intValue = Integer.decode(value);
            }
            else {
                intValue = Integer.parseInt(value);
            }
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return intValue;
    }
}
