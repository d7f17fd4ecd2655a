/*
 * Result object built from two layers of wrappers: each public field holds a DataValue subclass,
 * and that subclass's item is a BaseItem. BaseItem's subclasses fix the value type to Float, Long,
 * Integer, String, Boolean or a list of Float. Four of the wrappers, for tires, door closing, door
 * locks and windows, add per-position fields that start null and are filled through setters after
 * construction. The three nested enums give each door, lock or window a state, and their
 * NOT_AVAILABLE value is distinct from a null field. Every field is public and mutable.
 */
package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The vehicle data read by {@code KAAS.getVehicleData}: one field per known item, null when the
 * item was not read, and the items without a field of their own in {@link #generic}.
 */
public class VehicleDataResponse {

    /**
     * None of the named fields is final or has an initializer, so any caller can assign or
     * reassign them.
     */
    public FuelLevel fuelLevel;
    public GasLevel gasLevel;
    /**
     * IgnitionStatus, TransmissionPosition and the other plain wrappers hold no state of their
     * own; their content lies only in the item's value and unit.
     */
    public IgnitionStatus ignitionStatus;
    public TransmissionPosition transmissionPosition;
    public BatteryVoltage batteryVoltage;
    public BatteryCapacity batteryCapacity;
    public CoolantTemperature coolantTemperature;
    public EngineSpeed engineSpeed;
    public Odometer odometer;
    public StateOfCharge stateOfCharge;
    public TirePressure tirePressure;
    public VehicleSpeed vehicleSpeed;
    public GpsLocation gpsLocation;
    public RemainingEngineOilLife remainingEngineOilLife;
    public DoorsCloseStatus doorsCloseStatus;
    public DoorsLockStatus doorsLockStatus;
    /**
     * The field is named windowsStatus although its type is WindowsCloseStatus, so code that fills
     * or reads it must use this field name.
     */
    public WindowsCloseStatus windowsStatus;
    /**
     * The only field with an initializer, so generic is an empty list rather than null. It uses
     * the raw BaseItem type, so items with different value types can share the list.
     */
    public List<BaseItem> generic = new ArrayList<>();

    /**
     * A value as the vehicle sent it, with its time, unit and error code.
     */
    public static class BaseItem<T> {
        /**
         * All four parts are final and are set once by the constructor; any of them may be null,
         * including the value and the boxed error code.
         */
        private final T value;
        private final DateTime time;
        private final Unit unit;
        private final Integer error;

        public BaseItem(T value, DateTime time, Unit unit, Integer error) {
            this.value = value;
            this.time = time;
            this.unit = unit;
            this.error = error;
        }

        /**
         * Generic getter; on a raw BaseItem, such as DataValue.item or an entry of generic, it
         * returns Object.
         */
        public T getValue() {
            return value;
        }

        public DateTime getTime() {
            return time;
        }

        public Unit getUnit() {
            return unit;
        }

        public Integer getError() {
            return error;
        }

        @Override
        public String toString() {
            // Used by DataValue.toString. A float value of 42.5 with unit PERCENT and no time or
            // error prints as {value=42.5, time=null, unit=PERCENT, error=null}.
            return "{value=" + value + ", time=" + time + ", unit=" + unit + ", error=" + error + '}';
        }
    }

    /**
     * The typed subclasses only fix T and pass every argument on to BaseItem; they add no fields
     * or checks.
     */
    public static class FloatItem extends BaseItem<Float> {
        public FloatItem(Float value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    public static class LongItem extends BaseItem<Long> {
        public LongItem(Long value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    public static class IntegerItem extends BaseItem<Integer> {
        public IntegerItem(Integer value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    public static class StringItem extends BaseItem<String> {
        public StringItem(String value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    public static class BooleanItem extends BaseItem<Boolean> {
        public BooleanItem(Boolean value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show through
     * getValue.
     */
    public static class FloatArrayItem extends BaseItem<List<Float>> {
        public FloatArrayItem(List<Float> value, DateTime time, Unit unit, Integer error) {
            super(value, time, unit, error);
        }
    }

    /**
     * The item a field of the response holds.
     */
    public static class DataValue {
        /**
         * Raw BaseItem, so the value type is not checked here; reading the value needs a cast or
         * an instanceof test.
         */
        public final BaseItem item;

        public DataValue(BaseItem item) {
            this.item = item;
        }

        @Override
        public String toString() {
            // getClass() reports the runtime subclass, so a FuelLevel wrapping the item above
            // prints FuelLevel{value=42.5, ...}, and String.valueOf turns a null item into
            // FuelLevelnull.
            return getClass().getSimpleName() + String.valueOf(item);
        }
    }

    /**
     * FuelLevel through RemainingEngineOilLife add nothing but a constructor; the separate class
     * gives each response field its own type and its own name in toString.
     */
    public static class FuelLevel extends DataValue {
        public FuelLevel(BaseItem item) {
            super(item);
        }
    }

    public static class GasLevel extends DataValue {
        public GasLevel(BaseItem item) {
            super(item);
        }
    }

    public static class IgnitionStatus extends DataValue {
        public IgnitionStatus(BaseItem item) {
            super(item);
        }
    }

    public static class TransmissionPosition extends DataValue {
        public TransmissionPosition(BaseItem item) {
            super(item);
        }
    }

    public static class BatteryVoltage extends DataValue {
        public BatteryVoltage(BaseItem item) {
            super(item);
        }
    }

    public static class BatteryCapacity extends DataValue {
        public BatteryCapacity(BaseItem item) {
            super(item);
        }
    }

    public static class CoolantTemperature extends DataValue {
        public CoolantTemperature(BaseItem item) {
            super(item);
        }
    }

    public static class EngineSpeed extends DataValue {
        public EngineSpeed(BaseItem item) {
            super(item);
        }
    }

    public static class Odometer extends DataValue {
        public Odometer(BaseItem item) {
            super(item);
        }
    }

    public static class StateOfCharge extends DataValue {
        public StateOfCharge(BaseItem item) {
            super(item);
        }
    }

    public static class VehicleSpeed extends DataValue {
        public VehicleSpeed(BaseItem item) {
            super(item);
        }
    }

    public static class GpsLocation extends DataValue {
        public GpsLocation(BaseItem item) {
            super(item);
        }
    }

    public static class RemainingEngineOilLife extends DataValue {
        public RemainingEngineOilLife(BaseItem item) {
            super(item);
        }
    }

    public static class TirePressure extends DataValue {
        /**
         * The per-wheel pressures are separate from item. The constructor sets only item, so all
         * four start null, and DataValue.toString does not print them.
         */
        private Float frontLeft;
        private Float frontRight;
        private Float rearLeft;
        private Float rearRight;

        public TirePressure(BaseItem item) {
            // Passes the item to DataValue; the wheel values must be set afterwards through the
            // setters below.
            super(item);
        }

        public Float getFrontLeft() {
            return frontLeft;
        }

        public void setFrontLeft(Float frontLeft) {
            this.frontLeft = frontLeft;
        }

        public Float getFrontRight() {
            return frontRight;
        }

        public void setFrontRight(Float frontRight) {
            this.frontRight = frontRight;
        }

        public Float getRearLeft() {
            return rearLeft;
        }

        public void setRearLeft(Float rearLeft) {
            this.rearLeft = rearLeft;
        }

        public Float getRearRight() {
            return rearRight;
        }

        public void setRearRight(Float rearRight) {
            this.rearRight = rearRight;
        }
    }

    public static class DoorsCloseStatus extends DataValue {
        /**
         * oneDoor sits beside the four doors and two lids. Each of the seven fields is null until
         * its setter runs and is independent of item.
         */
        private DoorCloseState oneDoor;
        private DoorCloseState doorFrontLeft;
        private DoorCloseState doorFrontRight;
        private DoorCloseState doorRearLeft;
        private DoorCloseState doorRearRight;
        private DoorCloseState rearLid;
        private DoorCloseState frontLid;

        public DoorsCloseStatus(BaseItem item) {
            super(item);
        }

        public DoorCloseState getOneDoor() {
            return oneDoor;
        }

        public void setOneDoor(DoorCloseState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public DoorCloseState getDoorFrontLeft() {
            return doorFrontLeft;
        }

        public void setDoorFrontLeft(DoorCloseState doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public DoorCloseState getDoorFrontRight() {
            return doorFrontRight;
        }

        public void setDoorFrontRight(DoorCloseState doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public DoorCloseState getDoorRearLeft() {
            return doorRearLeft;
        }

        public void setDoorRearLeft(DoorCloseState doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public DoorCloseState getDoorRearRight() {
            return doorRearRight;
        }

        public void setDoorRearRight(DoorCloseState doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public DoorCloseState getRearLid() {
            return rearLid;
        }

        public void setRearLid(DoorCloseState rearLid) {
            this.rearLid = rearLid;
        }

        public DoorCloseState getFrontLid() {
            return frontLid;
        }

        public void setFrontLid(DoorCloseState frontLid) {
            this.frontLid = frontLid;
        }
    }

    public static class DoorsLockStatus extends DataValue {
        /**
         * Mirrors DoorsCloseStatus but uses DoorLockState values. The seven fields are likewise
         * null until set and are not printed by toString.
         */
        private DoorLockState oneDoor;
        private DoorLockState doorFrontLeft;
        private DoorLockState doorFrontRight;
        private DoorLockState doorRearLeft;
        private DoorLockState doorRearRight;
        private DoorLockState rearLid;
        private DoorLockState frontLid;

        public DoorsLockStatus(BaseItem item) {
            super(item);
        }

        public DoorLockState getOneDoor() {
            return oneDoor;
        }

        public void setOneDoor(DoorLockState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public DoorLockState getDoorFrontLeft() {
            return doorFrontLeft;
        }

        public void setDoorFrontLeft(DoorLockState doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public DoorLockState getDoorFrontRight() {
            return doorFrontRight;
        }

        public void setDoorFrontRight(DoorLockState doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public DoorLockState getDoorRearLeft() {
            return doorRearLeft;
        }

        public void setDoorRearLeft(DoorLockState doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public DoorLockState getDoorRearRight() {
            return doorRearRight;
        }

        public void setDoorRearRight(DoorLockState doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public DoorLockState getRearLid() {
            return rearLid;
        }

        public void setRearLid(DoorLockState rearLid) {
            this.rearLid = rearLid;
        }

        public DoorLockState getFrontLid() {
            return frontLid;
        }

        public void setFrontLid(DoorLockState frontLid) {
            this.frontLid = frontLid;
        }
    }

    public static class WindowsCloseStatus extends DataValue {
        /**
         * Six fields: oneWindow, four windows and roofOpen. All are typed WindowCloseState, so the
         * roof reports OPEN, CLOSED or NOT_AVAILABLE just as a window does.
         */
        private WindowCloseState oneWindow;
        private WindowCloseState windowFrontLeft;
        private WindowCloseState windowFrontRight;
        private WindowCloseState windowRearLeft;
        private WindowCloseState windowRearRight;
        private WindowCloseState roofOpen;

        public WindowsCloseStatus(BaseItem item) {
            super(item);
        }

        public WindowCloseState getOneWindow() {
            return oneWindow;
        }

        public void setOneWindow(WindowCloseState oneWindow) {
            this.oneWindow = oneWindow;
        }

        public WindowCloseState getWindowFrontLeft() {
            return windowFrontLeft;
        }

        public void setWindowFrontLeft(WindowCloseState windowFrontLeft) {
            this.windowFrontLeft = windowFrontLeft;
        }

        public WindowCloseState getWindowFrontRight() {
            return windowFrontRight;
        }

        public void setWindowFrontRight(WindowCloseState windowFrontRight) {
            this.windowFrontRight = windowFrontRight;
        }

        public WindowCloseState getWindowRearLeft() {
            return windowRearLeft;
        }

        public void setWindowRearLeft(WindowCloseState windowRearLeft) {
            this.windowRearLeft = windowRearLeft;
        }

        public WindowCloseState getWindowRearRight() {
            return windowRearRight;
        }

        public void setWindowRearRight(WindowCloseState windowRearRight) {
            this.windowRearRight = windowRearRight;
        }

        public WindowCloseState getRoofOpen() {
            return roofOpen;
        }

        public void setRoofOpen(WindowCloseState roofOpen) {
            this.roofOpen = roofOpen;
        }
    }

    /**
     * NOT_AVAILABLE is an explicit state, while a null field means no setter was called; code
     * reading these fields must handle both cases.
     */
    public enum DoorCloseState {
        OPEN, CLOSED, NOT_AVAILABLE
    }

    /**
     * Lock states follow the same pattern: two states plus NOT_AVAILABLE.
     */
    public enum DoorLockState {
        LOCKED, UNLOCKED, NOT_AVAILABLE
    }

    /**
     * Its constants have the same names as those of DoorCloseState, but it is a separate type, so
     * a value of one cannot be assigned to a field of the other.
     */
    public enum WindowCloseState {
        OPEN, CLOSED, NOT_AVAILABLE
    }

}
