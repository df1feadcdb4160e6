/*
 * Parcelable snapshot of vehicle readings passed between processes. Values enter only through
 * CREATOR reading a Parcel, since the class has no setters and its fields otherwise stay 0.
 * writeToParcel emits the same nine fields in the same order (four ints, one float, then four
 * ints), so a CarData written and read back keeps every value.
 */
package cn.norlelin.hondamaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vehicle readings sent by the Ridge service. Distances are in 0.1 km and average fuel use in
 * 0.1 L/100 km; a negative trip distance means unknown. The parcel order below must match the
 * writer on the service side.
 */
public class CarData implements Parcelable {
    private int speed;
    private int rpm;
    private int throttle;
    private int coolantTemp;
    private float voltage;
    private int distanceToEmpty;
    private int currentDistance;
    private int avgFuelEff;
    private int avgFuelEffA;

    public static final Parcelable.Creator<CarData> CREATOR = new Parcelable.Creator<CarData>() {
        @Override
        public CarData createFromParcel(Parcel in) {
            // Built with the implicit no-argument constructor and filled field by field; each read
            // consumes the next value, so reordering any line here shifts every later field.
            CarData d = new CarData();
            d.speed = in.readInt();
            d.rpm = in.readInt();
            d.throttle = in.readInt();
            d.coolantTemp = in.readInt();
            d.voltage = in.readFloat();
            d.distanceToEmpty = in.readInt();
            d.currentDistance = in.readInt();
            d.avgFuelEff = in.readInt();
            d.avgFuelEffA = in.readInt();
            return d;
        }

        @Override
        public CarData[] newArray(int size) {
            // Used by Parcel when an array of CarData is unparcelled; the slots start out null.
            return new CarData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(speed);
        out.writeInt(rpm);
        out.writeInt(throttle);
        out.writeInt(coolantTemp);
        out.writeFloat(voltage);
        out.writeInt(distanceToEmpty);
        out.writeInt(currentDistance);
        out.writeInt(avgFuelEff);
        out.writeInt(avgFuelEffA);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /** km/h */
    public int getSpeed() {
        return speed;
    }

    public int getRpm() {
        return rpm;
    }

    public int getThrottle() {
        return throttle;
    }

    /** °C */
    public int getCoolantTemp() {
        return coolantTemp;
    }

    /** volts */
    public float getVoltage() {
        return voltage;
    }

    /** km */
    public int getDistanceToEmpty() {
        return distanceToEmpty;
    }

    public int getCurrentDistance() {
        return currentDistance;
    }

    public int getAvgFuelEff() {
        return avgFuelEff;
    }

    public int getAvgFuelEffA() {
        return avgFuelEffA;
    }
}
