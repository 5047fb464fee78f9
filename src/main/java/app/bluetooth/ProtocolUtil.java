/*
 * Static helpers for the Bluetooth layer. describeCommand and describeState turn Command and
 * BleState constants into Chinese labels, and buildResultMap packs a state, an optional command, a
 * result, a device and an extra value into one string-keyed map that carries enum ordinals beside
 * those labels. The byte helpers copy a slice of an array (copyBytes), cut a payload into chunks
 * of a bounded size (splitBytes) and read a length-prefixed version string from a reply frame
 * (parseVersion, which calls copyBytes). getDfuPath returns a "dfu" folder under external storage
 * and creates it if it is missing.
 */
package app.bluetooth;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolUtil {
    /**
     * Looks up a fixed label for each command. A null cmd throws NullPointerException at the
     * switch. A constant with no case falls through to the empty string at the end;
     * motorLockStateReply is one such constant.
     */
    public static String describeCommand(Command cmd) {
        switch (cmd) {
            // 校准时间
            case calibrationTime:
                return "校准时间";
            // 询价单位
            case inquiryUnit:
                return "询价单位";
            // 询价单位结果回复
            case inquiryUnitReply:
                return "询价单位结果回复";
            // 修改单位
            case modifyUnit:
                return "修改单位";
            // 仪表固件
            case displayFirmware:
                return "仪表固件";
            // 仪表硬件
            case displayHardware:
                return "仪表硬件";
            // 电机驱动固件
            case ecuFirmware:
                return "电机驱动固件";
            // 电机驱动硬件
            case ecuHardware:
                return "电机驱动硬件";
            // 电池固件
            case bmsFirmware:
                return "电池固件";
            // 电池硬件
            case bmsHardware:
                return "电池硬件";
            // 中央控制器固件
            case ccuFirmware:
                return "中央控制器固件";
            // 中央控制器硬件
            case ccuHardware:
                return "中央控制器硬件";
            // 电子锁固件
            case elkFirmware:
                return "电子锁固件";
            // 电子锁硬件
            case elkHardware:
                return "电子锁硬件";
            // rgb 固件
            case rgbFirmware:
                return "rgb固件";
            // rgb 硬件
            case rgbHardware:
                return "rgb硬件";
            // 蓝牙固件
            case bleFirmware:
                return "蓝牙固件";
            // 蓝牙硬件
            case bleHardware:
                return "蓝牙硬件";

            case batteryLevel:
                return "主电池电量";
            case totalData:
                return "存储数据总数";
            case readData:
                return "读取数据";
            case deleteData:
                return "删除数据";
            case clearing:
                return "清除特定数据";
            // ---------   陀螺仪   ----------
            case getGyro:
                return "获取陀螺仪";
            case setGyro:
                return "设置陀螺仪";
            case uploadGyro:
                return "上传陀螺仪";
            // ---------  屏幕强度    ----------
            case getScreenIntensity:
                return "获取屏幕强度";
            case setScreenIntensity:
                return "设置屏幕强度";
            // ---------   踩踏频率   ---------
            case getRpm:
                return "踩踏频率";
            case uploadRpm:
                return "上报踩踏频率";
            // ---------  功率   ----------
            case getMotorPower:
                return "功率";
            case uploadMotorPower:
                return "上报功率";
            // ---------  关机时长   ----------
            case getShutdownTime:
                return "获取关机时长";
            case getShutdownTimeReply:
                return "获取关机时长回复";
            case setShutdownTime:
                return "设置关机时长";

            case diagnosis:
                return "诊断";
            case bleOTA:
                return "蓝牙ota";
            case motorDiverOTA:
                return "电机驱动器OTA";
            case audioOTA:
                return "音频OTA";
            case displayOTA:
                return "仪表OTA";
            case bmsOTA:
                return "电池OTA";
            case ccuOTA:
                return "中央控制器OTA";
            case elkOTA:
                return "电子锁OTA";
            case rgbOTA:
                return "rgbOTA";

            case modifyBleNameBefor:
                return "修改蓝牙名称前9位";
            case modifyBleNameAfter:
                return "修改蓝牙名称后9位";

            // 电机驱动解锁
            case motorUnlock:
                return "电机驱动解锁";
            case hubUnlock:
                return "hub解锁";
            case chainUnlock:
                return "锁链解锁";

            case chainLock:
                return "锁链锁";
            case chainState:
                return "锁链状态";
            case chainStateReply:
                return "锁链状态回复";

            // 电池锁解锁
            case batteryUnlock:
                return "电池锁解锁";
            case batteryLock:
                return "电池锁锁";
            case batteryState:
                return "电池锁状态";

            case motorLock:
                return "电机驱动锁";
            case hubLock:
                return "hub锁";

            case motorLockState:
                return "电机驱动锁状态";
            case hubLockState:
                return "hub锁状态";
            case hubLockStateReply:
                return "hub锁状态回复";
            // 寻找自行车
            case bikeSearch:
                return "寻找自行车";
            // 查询工作模式
            case queryMode:
                return "查询工作模式";
            // 设置工作模式
            case settingMode:
                return "设置工作模式";
            // 灯状态
            case lightState:
                return "灯状态";
            case lightStateReply:
                return "灯状态回复";
            // 电机驱动实时数据
            case realTimeData:
                return "电机驱动实时数据";
            case lightControl:
                return "灯控开关";
            // 查询骑行数据上报
            case queryRidingData:
                return "查询骑行数据上报";
            case uploadRidingData:
                return "查询骑行数据";
            // 读取电机驱动限速
            case readSpeedLimit:
                return "读取电机驱动限速";
            case readSpeedLimitReply:
                return "读取电机驱动限速回复";
            // 设置电机驱动限速
            case writeSpeedLimit:
                return "设置电机驱动限速";
            // 电机驱动器电源开关
            case onOffECU:
                return "电机驱动器电源开关";
            // 获取密钥
            case getToken:
                return "获取密钥";
            // 修改根密钥
            case modifyRootKey:
                return "修改根密钥";
            // 查询档位
            case getGear:
                return "查询档位";
            case gearReply:
                return "查询档位回复";
            // 设置档位
            case setGear:
                return "设置档位";
            // 查询轮经
            case getWheelDiameter:
                return "查询轮经";
            // 设置轮经
            case setWheelDiameter:
                return "设置轮经";

            case simCardSIM:
                return "sim卡状态";
            case CSQ:
                return "网络信号强度值";

            case setupNavigation:
                return "导航开关";

            case goNavigation:
                return "导航数据";

            case bmsBasic:
                return "电池基本信息一次";
            case bmsBasicRegularUpload:
                return "电池基本信息持续上传";
            case bmsStatus:
                return "电池状态一次";
            case bmsStatusRegularUpload:
                return "电池状态持续上传";
            case bmsPara:
                return "电池参数一次";
            case bmsParaRegularUpload:
                return "电池参数持续上传";
            case bmsMaintain:
                return "电池维护信息一次";
            case bmsMaintainRegularUpload:
                return "电池维护信息持续上传";
            case bmsCell:
                return "电池单元信息一次";
            case bmsCellRegularUpload:
                return "电池单元信息持续上传";
            case inquirySystemPara:
                return "系统参数 光带限制，光带使用，模式数…";
            case inquiryBeltPara:
                return "灯带参数 LED 总数，LED 使用，模式，流明，带速";
            case inquiryRGB:
                return "灯带rgb值";
            case setLightBeltNUM:
                return "灯带数量";

            case setLedNum:
                return "设置灯带数量";
            case setMode:
                return "设置模式";
            case setRGB:
                return "设置rgb";
            case seIumen:
                return "设置亮度";
            case setSpeed:
                return "设置速度";
            case saveParameters:
                return "保存参数";

            case other:
                return "其他";
        }

        return "";
    }

    /**
     * "state" and "cmd" hold ordinal numbers, so their meaning depends on the declaration order of
     * BleState and Command. Inserting or reordering constants changes what a receiver decodes.
     * "stateDes" and "cmdDes" carry the readable labels beside those numbers.
     */
    public static Map<String, Object> buildResultMap(BleState state, BleDevice device, Command command, Object commandResult, Object ext) {
        Map<String, Object> stateDicMap = new HashMap<>();
        // state must be non-null, because ordinal() on null throws NullPointerException. Every
        // other argument may be null, and a null argument just leaves its key out of the map.
        stateDicMap.put("state", state.ordinal());
        stateDicMap.put("stateDes", describeState(state));

        if (command != null) {
            stateDicMap.put("cmd", command.ordinal());
            stateDicMap.put("cmdDes", describeCommand(command));
        }

        if (commandResult != null) {
            stateDicMap.put("cmdResult", commandResult);
        }


        if (device != null) {
            // The device is nested as its own map under "scanResult", e.g. {"state": 2,
            // "stateDes": "发现设备", "scanResult": {"mac": "AABBCCDDEEFF", "rssi": -1, ...}}.
            Map<String, Object> scanDicMap = device.toMap();
            stateDicMap.put("scanResult", scanDicMap);
        }

        if (ext != null) {
            stateDicMap.put("ext", ext);
        }

        return stateDicMap;
    }

    /**
     * Follows the same pattern as describeCommand. Every BleState constant has a case here, so a
     * non-null state never reaches the final empty string.
     */
    public static String describeState(BleState state) {
        switch (state) {
            case startScan:
                return "开始扫描";
            case stopScan:
                return "停止扫描";
            case discover:
                return "发现设备";
            case discoverService:
                return "发现到指定服务";
            case discoverCharacteristic:
                return "发现到指定特征值";
            case didConnect:
                return "开始连接";
            case connectSuccess:
                return "连接成功";
            case connectFailed:
                return "连接失败";
            case disConnect:
                return "断开连接";
            case sendCmd:
                return "发送指令";
            case sendCmdSuccess:
                return "发送指令成功";
            case sendCmdFailed:
                return "发送指令失败";
            case updateValue:
                return "数据更新";
            case updateValueFailed:
                return "数据更新失败";
            case connectError:
                return "蓝牙未连接";
            case firmwarePrepareUpgrade:
                return "固件准备进入升级状态";

            case firmwareDuringUpgrade:
                return "固件升级中";
            case firmwareUpgradeSuccess:
                return "固件升级成功";
            case firmwareUpgradeFailed:
                return "固件升级失败";
        }

        return "";
    }

    /**
     * Returns a new array of exactly length bytes, copied from position start. A negative length
     * throws NegativeArraySizeException before the copy. If start + length runs past the source,
     * System.arraycopy throws IndexOutOfBoundsException.
     */
    public static byte[] copyBytes(byte[] bytes, int start, int length) {
        byte[] tmp = new byte[length];
        System.arraycopy(bytes, start, tmp, 0, length);

        return tmp;
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /**
     * The path ends with a slash, so callers can append a file name straight to it. mkdirs also
     * creates missing parents. Its result is not checked, so the path is returned even when the
     * folder could not be made.
     */
    public static String getDfuPath() {
        final String path = Environment.getExternalStorageDirectory().toString() + "/dfu/";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return path;
    }

    /**
     * Assumes byte 2 of the frame is the payload length and the text begins at byte 3. Returns a
     * two-element list: first a map whose "version" is the text with pre prepended when pre is
     * non-null, then a Boolean that is false only when the length is exactly 13.
     */
    public static List<Object> parseVersion(byte[] data, String pre) {
        boolean isReplaceBle = true;
        // The length byte is signed, so a raw value above 127 reads as negative. copyBytes then
        // throws NegativeArraySizeException before any branch below runs.
        byte length = data[2];


        byte[] tmp = copyBytes(data, 3, length);
        String value = "";
        // Worked cases: a frame {x, x, 3, '1', '.', '0'} gives "1.0" with the flag true. A 13-byte
        // payload gives the flag false. Lengths 14 to 127 match no branch, so value stays empty,
        // although the copy still needs that many bytes. new String uses the platform default
        // charset.
        if (length == 13) {
            value = new String(tmp);
            isReplaceBle = false;
        } else if (length < 13 && length > 0) {
            value = new String(tmp);
        } else if (length == 0) {   // 0 字符
            value = "";
        }

        List<Object> all = new ArrayList<>();
        Map<String, Object> resultMap = new HashMap<>();
        if (pre != null) {
            resultMap.put("version", pre + value);
        } else {
            resultMap.put("version", value);
        }

        all.add(resultMap);

        all.add(isReplaceBle);

        return all;
    }

    /**
     * Cuts data into ceil(length / max) chunks of max bytes each, with the remainder in the last
     * chunk. For example, 45 bytes with max 20 gives chunks of 20, 20 and 5. Empty data gives an
     * outer array of length zero.
     */
    public static byte[][] splitBytes(byte[] data, int max) {
        // Converting max to double keeps the division fractional, so Math.ceil rounds up instead
        // of truncating. max must be positive: zero makes the quotient infinite, or NaN when data
        // is empty.
        double maxDouble = Double.parseDouble(max + "");

        //需要分割的包的个数
        int groupCount = (int) Math.ceil(data.length / maxDouble);

        byte[][] result = new byte[groupCount][];
        for (int i = 0; i < result.length; i++) {
            // Chunk i starts at i * max, so the chunks are contiguous and never overlap.
            int start = (int) (i * maxDouble);
            int end = (int) (start + maxDouble);
            // Only the final chunk can overrun the data, so this clamp makes that chunk the
            // shorter remainder rather than throwing from copyOfRange.
            if (end > data.length) {
                end = data.length;
            }

            result[i] = Arrays.copyOfRange(data, start, end);
        }

        return result;
    }


}
