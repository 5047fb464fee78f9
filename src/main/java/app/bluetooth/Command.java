package app.bluetooth;

/**
 * Command ids. Callers receive a command as its ordinal (see buildResultMap), so the declaration
 * order is part of the contract. Inserting, removing or moving a constant renumbers every constant
 * after it. Each constant also needs a case in ProtocolUtil.describeCommand to get a non-empty
 * label.
 */
enum Command {
    // ------  时间  -----
    calibrationTime,    // 校准时间
    // ------  单位  --------
    inquiryUnit,    // 询价单位
    inquiryUnitReply,   // 询价单位结果回复
    modifyUnit,     // 修改单位
    // ------  版本  --------
    displayFirmware,    // 仪表固件
    displayHardware,   // 仪表硬件
    ecuFirmware,        // 电机驱动固件
    ecuHardware,        // 电机驱动硬件
    bmsFirmware,        // 电池固件
    bmsHardware,        // 电池硬件
    ccuFirmware,        // 中央控制器固件
    ccuHardware,        // 中央控制器硬件
    elkFirmware,        // 电子锁固件
    elkHardware,        // 电子锁硬件
    rgbFirmware,        // rgb 固件
    rgbHardware,        // rgb 硬件
    bleFirmware,        // 蓝牙固件
    bleHardware,        // 蓝牙硬件
    // ------ 电池电量 ---------
    batteryLevel,   // 主电池电量
    // ------  数据  ---------
    // 存储数据总数，读取数据，删除数据，清除特定数据
    totalData,  // 存储数据总数
    readData,     // 读取数据
    deleteData,  // 删除数据
    clearing,    // 清除特定数据
    // ---------   陀螺仪   ----------
    getGyro,
    setGyro,
    uploadGyro,
    // ---------  屏幕强度    ----------
    getScreenIntensity,
    setScreenIntensity,
    // ---------   踩踏频率   ---------
    getRpm,
    uploadRpm,
    // ---------  功率   ----------
    getMotorPower,
    uploadMotorPower,
    // ---------  关机时长   ----------
    getShutdownTime,
    getShutdownTimeReply,
    setShutdownTime,

    // ---------  诊断   ----------
    diagnosis,
    // ---------  空中升级 ota  ----------
    bleOTA,
    motorDiverOTA,
    audioOTA,
    displayOTA,
    bmsOTA,
    ccuOTA,
    elkOTA,
    rgbOTA,


    // ---------  修改蓝牙名称 ----------
    modifyBleNameBefor,
    modifyBleNameAfter,
    motorUnlock,
    hubUnlock,
    chainUnlock,
    chainLock,
    chainState,
    chainStateReply,

    // 电池锁
    batteryUnlock,  // 电池锁解锁
    batteryLock,
    batteryState,   // 电池锁状态
    motorLock,      // 电机驱动锁
    hubLock,
    motorLockState,
    /**
     * Has no case in describeCommand, so its label is "".
     */
    motorLockStateReply,
    hubLockState,
    hubLockStateReply,

    // ---------  寻找自行车   ----------
    bikeSearch,

    // ---------  工作模式   ----------
    queryMode,
    settingMode,

    // ---------   灯状态  ----------
    lightState,
    lightStateReply,

    // ---------   电机驱动实时数据   ----------
    realTimeData,
    // --------- 灯控开关   ----------
    lightControl,

    // --------- 查询骑行数据上报  ----------
    queryRidingData,
    uploadRidingData,

    // ---------读取电机驱动限速    ----------
    readSpeedLimit,
    readSpeedLimitReply,

    // ---------设置电机驱动限速    ----------
    writeSpeedLimit,

    // ---------电机驱动器电源开关    ----------
    onOffECU,

    // ---------获取密钥   ----------
    getToken,

    // ---------修改根密钥   ----------
    modifyRootKey,

    // ---------查询档位   ----------
    getGear,
    gearReply,

    // ---------设置档位   ----------
    setGear,

    // ---------查询轮经   ----------
    getWheelDiameter,
    // ---------设置轮经   ----------
    setWheelDiameter,
    // sim卡状态
    simCardSIM,
    // 网络信号强度值
    CSQ,

    // ---------开启导航   ----------
    setupNavigation,
    // ---------发送导航   ----------
    goNavigation,

    // 一次
    bmsBasic,
    // 持续上传
    bmsBasicRegularUpload,
    // 一次
    bmsStatus,
    // 持续上传
    bmsStatusRegularUpload,

    /**
     * Same pattern as the pairs above, going by describeCommand's labels: the plain constant is a
     * single read and the RegularUpload constant is continuous upload.
     */
    bmsPara,
    bmsParaRegularUpload,
    bmsMaintain,
    bmsMaintainRegularUpload,
    bmsCell,
    bmsCellRegularUpload,

    // 查询系统参数
    inquirySystemPara,
    // 查询灯带参数
    inquiryBeltPara,
    // 查询rgb值
    inquiryRGB,
    setLightBeltNUM,
    // 设置灯带使用数量
    setLedNum,
    // 设置模式
    setMode,
    // 设置rgb灯光值
    setRGB,
    // 设置灯光亮度
    seIumen,
    // 设置灯带参数 修改速度
    setSpeed,
    // 设置参数 保存参数
    saveParameters,

    other   // 其他


}
