package app.bluetooth;

/**
 * Scan, connection, command and upgrade states. buildResultMap sends the ordinal as "state", so
 * the order of constants is the value callers see. New constants also need a label in
 * ProtocolUtil.describeState.
 */
enum BleState {
    // 扫描状态
    startScan,      // 开始扫描
    stopScan,   // 停止扫描
    discover,   // 发现设备
    discoverService,    // 发现到指定服务
    discoverCharacteristic, // 发现到指定特征值

    // 连接状态
    didConnect,   // 开始连接
    connectSuccess,   // 连接成功
    connectFailed,    // 连接失败
    disConnect,

    // 指令发送状态
    sendCmd,    // 发送指令
    sendCmdSuccess, // 发送指令成功
    sendCmdFailed,  // 发送指令失败

    // 指令更新回调状态
    updateValue,            // 数据更新
    updateValueFailed,      // 数据更新失败
    connectError,   // 蓝牙没连接

    // 固件升级状态
    firmwarePrepareUpgrade,   // 固件准备进入升级状态
    firmwareDuringUpgrade,    // 固件升级中
    firmwareUpgradeSuccess,   // 固件升级成功
    firmwareUpgradeFailed  // 固件升级失败
}
