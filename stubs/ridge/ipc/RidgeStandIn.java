// Stand-in for "Ridge", the car's MCU bridge service (ServiceManager name
// "cn.norlelin.ridge.RidgeService", interface cn.norlelin.ridge.IRidgeService): the service side of
// RidgeService.RidgeServiceStub.Proxy, answering its transaction codes over a real Binder/Parcel.
package ridge.ipc;

import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.norlelin.hondamaster.MyApplication;

/**
 * Holds the car data a run or test sets and keeps what the app asked, both as a log of calls
 * ("connect", "setRange 6 0", "requestDisplay 66", ...) and as the state those calls leave.
 */
public class RidgeStandIn extends Binder {
    /** The one Ridge service, as ServiceManager hands it out. */
    public static final RidgeStandIn INSTANCE = new RidgeStandIn();

    /** Car data answered to getCarData, in the units CarData documents. */
    public volatile int speed, rpm, throttle, coolantTemp, distanceToEmpty, currentDistance, avgFuelEff, avgFuelEffA;
    public volatile float voltage;
    /** The MCU version answered to getVersion. */
    public volatile int version = 1;

    /** Calls received, in order, as "name args". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean connected;
    /** Display id held by the app (66 for the meter), 0 when released. */
    public volatile int displayId;
    public volatile boolean audioEnabled = true;
    /** Current media source index, set by switchTo; sendCommand only logs its command. */
    public volatile int currentIndex;
    public volatile boolean playing;
    /** Toggled by reset(), which the app uses to toggle the rear camera. */
    public volatile boolean rearCamera;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(RidgeService.RidgeServiceStub.DESCRIPTOR);
        String call;
        switch (code) {
            case RidgeService.RidgeServiceStub.TRANSACTION_connect:
                connected = true;
                call = "connect";
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_getState:
                reply.writeNoException();
                reply.writeInt(connected ? 1 : 0);
                return true;
            case RidgeService.RidgeServiceStub.TRANSACTION_getCarData:
                reply.writeNoException();
                // Marker, then the fields in the order CarData.CREATOR reads them
                reply.writeInt(1);
                reply.writeInt(speed);
                reply.writeInt(rpm);
                reply.writeInt(throttle);
                reply.writeInt(coolantTemp);
                reply.writeFloat(voltage);
                reply.writeInt(distanceToEmpty);
                reply.writeInt(currentDistance);
                reply.writeInt(avgFuelEff);
                reply.writeInt(avgFuelEffA);
                return true;
            case RidgeService.RidgeServiceStub.TRANSACTION_getVersion:
                reply.writeNoException();
                reply.writeInt(version);
                return true;
            case RidgeService.RidgeServiceStub.TRANSACTION_getCurrentIndex:
                reply.writeNoException();
                reply.writeInt(currentIndex);
                return true;
            case RidgeService.RidgeServiceStub.TRANSACTION_setRange:
                call = "setRange " + data.readInt() + " " + data.readInt();
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_reset:
                rearCamera = !rearCamera;
                call = "reset";
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_requestDisplay:
                displayId = data.readInt();
                call = "requestDisplay " + displayId;
                notifyDisplay();
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_releaseDisplay:
                displayId = 0;
                call = "releaseDisplay";
                notifyDisplay();
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_setAudioEnabled:
                audioEnabled = data.readInt() != 0;
                call = "setAudioEnabled " + audioEnabled;
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_sendCommand:
                call = "sendCommand " + data.readInt();
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_switchTo:
                currentIndex = data.readInt();
                call = "switchTo " + currentIndex;
                break;
            case RidgeService.RidgeServiceStub.TRANSACTION_setPlaying:
                playing = data.readInt() != 0;
                call = "setPlaying " + playing;
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        calls.add(call);
        reply.writeNoException();
        return true;
    }

    /** Tells the app which id now owns the meter display, as the real service does by broadcast. */
    private void notifyDisplay() {
        if (MyApplication.appContext != null) {
            MyApplication.appContext.sendBroadcast(new Intent("cn.norlelin.hondamaster.pro.ACTION_NOTIFY_DISPLAY_STATUS")
                    .putExtra("id", displayId));
        }
    }
}
