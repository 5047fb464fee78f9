package app.bluetooth;

/**
 * Phases of a firmware upgrade, from the initial state through the end.
 */
public enum UpgradeState {
    start,   // 初始状态
    waitEnter, // 等待进入ota模式
    during, // 正在升级ota模式
    end,
    unknown
}
