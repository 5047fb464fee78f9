/*
 * Turns Bluetooth adapter state-change broadcasts into calls on one StateListener, with one
 * callback per adapter state. setListener must be called before a state-change broadcast arrives,
 * since onReceive calls the listener without a check. Broadcasts with any other action are
 * ignored.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothStateReceiver extends BroadcastReceiver {
    public StateListener listener;

    // Fallback when the intent carries no state; matches no known state
    public static int defaultState = 1000;

    /**
     * Replaces any earlier listener, so later broadcasts reach only the new one.
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // An intent without the extra yields defaultState, here 1000, which falls to the
            // default branch and only logs an error.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, defaultState)) {
                case BluetoothAdapter.STATE_OFF:
                    listener.onTurnedOff();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    listener.onTurningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    listener.onTurnedOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    listener.onTurningOff();
                    break;
                default:
                    Log.e("BlueToothError", "蓝牙状态未知");
                    break;
            }
        }
    }

    public interface StateListener {

        void onTurningOn();

        void onTurningOff();

        void onTurnedOn();

        void onTurnedOff();
    }
}
