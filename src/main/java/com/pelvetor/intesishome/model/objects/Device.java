/*
 * Models one remote climate device: its name, numeric id, family code, display order and list of
 * widget ids come from a JSON object or from the constructor, while live readings are read from a
 * uid-to-value map supplied later through setStatusMap. Every status and config getter funnels
 * through getUidValue, which rejects uids missing from the map and values equal to the 0x8000
 * marker. Typed getters turn the raw long into an enum by using it as an array index, into a
 * Boolean by testing for non-zero, or return it unchanged. The nested enums hold the value tables
 * those getters index into, plus zone and zone-status tables that pair each entry with a string
 * resource.
 */
package com.pelvetor.intesishome.model.objects;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Device {
    /**
     * Family code that isAquarea compares mFamilyId against; no other member reads it.
     */
    private static final int FAMILY_AQUAREA = 0x1A00;
    /**
     * Widget id list kept as the raw JSON array and filtered only when getWidgetIds is called; may
     * be null when the JSON lacked a "widgets" array.
     */
    private JSONArray mWidgetsJsonArray;
    private String mName;
    private long mDeviceId;
    private int mFamilyId;
    private int mOrder;

    /**
     * Live uid-to-value readings, null until setStatusMap runs, so every getter that reads a uid
     * throws NullPointerException if called before the map is set; the caller's map instance is
     * stored by reference, so later changes the caller makes to it are seen here.
     */
    private HashMap<Long, Long> mUidValueMap;

    /**
     * Stores the given values as is and leaves the status map unset; the widget array is kept by
     * reference.
     */
    public Device(String name, long deviceId, int familyId, int order, JSONArray widgetIds) {
        mName = name;
        mOrder = order;
        mDeviceId = deviceId;
        mFamilyId = familyId;
        mWidgetsJsonArray = widgetIds;
        mUidValueMap = null;
    }

    /**
     * Reads the device fields with the org.json opt* accessors, so a missing "familyId" or "order"
     * becomes 0 and a missing "widgets" becomes null instead of failing.
     */
    public Device(JSONObject deviceJson) {
        mName = deviceJson.optString("name");
        // The id arrives as a string and is parsed here; a missing or non-numeric "id" makes
        // optString yield a non-number and Long.parseLong throws NumberFormatException, aborting
        // construction.
        mDeviceId = Long.parseLong(deviceJson.optString("id"));
        mFamilyId = deviceJson.optInt("familyId");
        mOrder = deviceJson.optInt("order");
        // Null when absent or not an array; getWidgetIds guards against that case.
        mWidgetsJsonArray = deviceJson.optJSONArray("widgets");
        mUidValueMap = null;
    }

    public JSONArray getWidgetsJsonArray() {
        return mWidgetsJsonArray;
    }

    public int getOrder() {
        return mOrder;
    }

    public long getId() {
        return mDeviceId;
    }

    public int getFamilyId() {
        return mFamilyId;
    }

    public boolean isAquarea() {
        return mFamilyId == FAMILY_AQUAREA;
    }

    public String getName() {
        return mName;
    }

    /**
     * getUidValue -- Obtiene el valor actual de un nodo de la mapa de valores
     *
     * @return El valor del uid
     *
     * @throws NullPointerException     Si el mapa de valores de la clase es nulo
     * @throws UidNotPresentException   Si el nodo no está en el mapa
     * @throws InvalidValueException    si el valor del nodo no es válido
     */
    public long getUidValue(long uid) throws UidNotPresentException, NullPointerException, InvalidValueException {

        //Comprobar si el nodo está en la mapa. Si no está no podemos obtener su valor
        if(!mUidValueMap.containsKey(uid)){
            // The uid is absent from the map, so there is no value to return; callers such as
            // getFahrenheitConversionType catch this case and fall back.
            String errorMsg = String.format("uid %d not present in this device(%d))", uid, getId());
            throw new UidNotPresentException(errorMsg);
        }

        //Si el valor del nodo es 0x8000 no es válido
        Long value = mUidValueMap.get(uid);
        // A present uid can still carry the 0x8000 marker, for example 32768 decimal, which is
        // reported as an invalid reading instead of being returned as a number; any other value,
        // including 0 and negatives, passes through.
        if(value==0x8000){
            String errorMsg = String.format("Invalid value %d on uid %d", value, uid);
            throw new InvalidValueException(errorMsg);
        }

        return value;
    }

    /**
     * hasUID -- Comprueba que la mapa de uids tenga el nodo
     * @param uid El uid del nodo
     * @return true si el nodo está en la mapa
     * @throws NullPointerException Si el mapa de valores de la clase es nulo
     */
    public boolean hasUID(long uid){
        //Comprobar si el nodo está en la mapa.
        return mUidValueMap.containsKey(uid);
    }

    /**
     * Application-level filter for widget ids: only id 23 is rejected, every other id is kept.
     */
    private boolean shouldAddWidget(int id) {
        // Se comprueban exclusiones a nivel de aplicación
        return id != 23;
    }

    /**
     * Builds a fresh list on each call, so callers may change it without touching the stored JSON;
     * with a null array the list is empty. Example: a widgets array of [1, 23, 60] yields [1, 60].
     */
    public ArrayList<Integer> getWidgetIds() {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        if(mWidgetsJsonArray != null) {
            for (int i = 0; i < mWidgetsJsonArray.length(); i++) {
                // optInt turns a non-numeric entry into 0, which then passes the filter and is
                // added as widget id 0.
                if (shouldAddWidget(mWidgetsJsonArray.optInt(i))) {
                    widgetIds.add(mWidgetsJsonArray.optInt(i));
                }
            }
        }
        return widgetIds;
    }

    /**
     * Must be called before any status or config getter, because they all dereference this map
     * through getUidValue or hasUID.
     */
    public void setStatusMap(HashMap<Long, Long> statusMap) {
        mUidValueMap = statusMap;
    }

    /**
     * The stored reading is an index into Mode's declaration order, so it only works while each
     * constant's position matches its value. Example: a reading of 4 gives Cool, while 5 equals
     * Mode.values().length and throws InvalidValueException.
     */
    public Mode getStatusMode() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.USER_MODE.getVal());
        if (valueUID >= Mode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            // The cast to int is safe for the upper end because the check above caps the value
            // below the enum size.
            return Mode.values()[(int) valueUID];
        }
    }

    /**
     * Same conversion as getStatusMode but for a value the caller already holds, such as a stored
     * scene setting; it never reads the map, so UidNotPresentException cannot actually be thrown
     * here.
     */
    public Mode getSceneStatusMode(long uidValue) throws UidNotPresentException, InvalidValueException {
        if (uidValue >= Mode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return Mode.values()[(int) uidValue];
        }
    }

    /**
     * Fan readings 0 to 6 map to Auto through SP6; 7 or more is rejected as unknown.
     */
    public Fan getStatusFan() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.FAN_SPEED.getVal());
        if (valueUID >= Fan.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return Fan.values()[(int) valueUID];
        }
    }

    /**
     * Converts a caller-supplied fan value with the same bounds rule, without reading the map.
     */
    public Fan getSceneStatusFan(long uidValue) throws UidNotPresentException, InvalidValueException {
        if (uidValue >= Fan.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return Fan.values()[(int) uidValue];
        }
    }

    /**
     * Climate working mode reading: 0 Comfort, 1 Eco, 2 Powerful; 3 or more throws
     * InvalidValueException.
     */
    public WorkingMode getStatusWorkingMode() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.CLIMA_WORKING_MODE.getVal());
        if (valueUID >= WorkingMode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return WorkingMode.values()[(int) valueUID];
        }
    }

    /**
     * Reads a separate tank uid but decodes it with the same WorkingMode table as the climate
     * working mode.
     */
    public WorkingMode getStatusNewTankMode() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.TANK_WORKING_MODE.getVal());
        if (valueUID >= WorkingMode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return WorkingMode.values()[(int) valueUID];
        }
    }

    /**
     * Decodes a caller-supplied tank working mode value without touching the map.
     */
    public WorkingMode getSceneStatusNewTankMode(long uidValue) throws UidNotPresentException, InvalidValueException {
        if (uidValue >= WorkingMode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return WorkingMode.values()[(int) uidValue];
        }
    }

    /**
     * Operating mode readings 0 to 7 map to the eight OperatingMode constants in declaration
     * order; 8 or more is rejected.
     */
    public OperatingMode getStatusOperatingMode() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.OPERATING_MODE.getVal());
        if (valueUID >= OperatingMode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return OperatingMode.values()[(int) valueUID];
        }
    }

    /**
     * Same OperatingMode conversion for a value passed in by the caller.
     */
    public OperatingMode getSceneStatusOperatingMode(long uidValue) throws UidNotPresentException, InvalidValueException {
        if (uidValue >= OperatingMode.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return OperatingMode.values()[(int) uidValue];
        }
    }

    /**
     * Horizontal vane readings run from 0 to 13 because VaneLR has fourteen constants, two more
     * than VaneUD; 14 or more is rejected.
     */
    public VaneLR getStatusVanesLR() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.VANE_LR.getVal());
        if (valueUID >= VaneLR.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return VaneLR.values()[(int) valueUID];
        }
    }

    /**
     * Decodes a caller-supplied horizontal vane value with the VaneLR table.
     */
    public VaneLR getScenesVanesLR(long uidValue) throws UidNotPresentException, InvalidValueException {
        if (uidValue >= VaneLR.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return VaneLR.values()[(int) uidValue];
        }
    }

    /**
     * Vertical vane readings run from 0 to 11; 12 or more is rejected.
     */
    public VaneUD getStatusVanesUD() throws UidNotPresentException, InvalidValueException {
        long valueUID = getUidValue(Api.UID.VANE_UD.getVal());
        if (valueUID >= VaneUD.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return VaneUD.values()[(int) valueUID];
        }
    }

    /**
     * Decodes a caller-supplied vertical vane value with the VaneUD table.
     */
    public VaneUD getScenesVanesUD(long uidValue) throws UidNotPresentException, InvalidValueException {
        if (uidValue >= VaneUD.values().length) {
            throw new InvalidValueException("unknown value");
        } else {
            return VaneUD.values()[(int) uidValue];
        }
    }

    /**
     * Temperature and consumption getters from here on return the raw stored number with no
     * scaling or unit conversion; only the 0x8000 marker and absent uids are filtered out.
     */
    public long getStatusSetPointTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.SETPOINT_TEMP.getVal());
    }

    public long getStatusAmbientTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AMBIENT_TEMP.getVal());
    }

    /**
     * Unlike the other getters this one never throws the two checked exceptions: an absent uid or
     * the 0x8000 marker prints a stack trace and returns 0. A null status map still throws
     * NullPointerException.
     */
    public long getFahrenheitConversionType(){
        long value=0L;
        try {
            value = getUidValue(Api.UID.FAHRENHEIT_TYPE.getVal());
        } catch (UidNotPresentException e) {
            e.printStackTrace();
        } catch (InvalidValueException e) {
            e.printStackTrace();
        }
        return value;
    }

    public long getStatusTankTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.TANK_WATER_TEMPERATURE.getVal());
    }

    public long getStatusInstantPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.INSTANT_POWER_CONSUMPTION.getVal());
    }

    public long getStatusAccumulatedPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ACCUMULATED_POWER_CONSUMPTION.getVal());
    }

    public long getStatusWeeklyPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.WEEKLY_POWER_CONSUMPTION.getVal());
    }

    public long getStatusOutdoorTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.OUTDOOR_TEMP.getVal());
    }

    /**
     * Flag getters treat any non-zero reading as true and 0 as false.
     */
    public Boolean getStatusPower() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.ON_OFF.getVal()) != 0);
    }

    public Boolean getStatusHeat810() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal()) != 0);
    }

    public Boolean hasNewExtremeProtection() throws UidNotPresentException, InvalidValueException {
        // Tests bit index 1 of the extra-features reading through DeviceUtils.checkBit, so the
        // other bits of that value do not affect the result.
        return DeviceUtils.checkBit(getUidValue(Api.UID.EXTRA_FEATURES_CHAR_MAP.getVal()),1);
    }

    public Boolean getStatusExtremes() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.EXTREMES_PROTECTION.getVal()) != 0);
    }

    /**
     * The raw status number is narrowed to int, so only its low 32 bits are kept.
     */
    public int getStatusExtremesStatus() throws UidNotPresentException, InvalidValueException {
        return (int) (getUidValue(Api.UID.EXTREMES_PROTECTION_STATUS.getVal()));
    }

    public Boolean getStatusQuiet() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.QUIET_MODE.getVal()) != 0);
    }

    public Boolean getStatusSolar() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.SOLAR_STATUS.getVal()) != 0);
    }

    public Boolean getStatusAlarm() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.ALARM_STATUS.getVal()) != 0);
    }

    public long getStatusAquareaHeatPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AQUAREA_HEAT_CONSUMPTION.getVal());
    }

    public long getStatusAquareaCoolPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AQUAREA_COOL_CONSUMPTION.getVal());
    }

    public long getStatusAquareaTankPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AQUAREA_TANK_CONSUMPTION.getVal());
    }

    public int getStatusErrorCode() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.ERROR_CODE.getVal());
    }

    public int getStatusRSSI() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.RSSI.getVal());
    }

    public long getStatusBinaryInput() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.BINARY_INPUT.getVal());
    }

    /**
     * The flag picks which binary input uid to read: true reads the window input, false the
     * occupancy input.
     */
    public int getStatusBinaryInput2(Boolean window) throws UidNotPresentException, InvalidValueException {
        long uid = window ? Api.UID.UID_BINARY_INPUT_WINDOW.getVal() : Api.UID.UID_BINARY_INPUT_OCCUPANCY.getVal();
        return (int) getUidValue(uid);
    }

    public boolean getSleepStatusBinaryInput2() throws UidNotPresentException, InvalidValueException {
        // Narrowed to int first, then any positive value counts as sleep mode active; 0 and
        // negative values give false.
        return (int) getUidValue(Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal()) > 0;
    }
    public boolean getOnOffBinaryInput2() throws UidNotPresentException, InvalidValueException {
        // Inverse test of the sleep getter: the result is true when the narrowed value is 0 or
        // negative and false when it is positive.
        return (int) getUidValue(Api.UID.UID_BINARY_INPUT_ON_OFF.getVal()) <= 0;
    }

    /**
     * The six thermoshift getters each return the raw reading of their own uid, unchanged.
     */
    public long getStatusThermoshiftHeatEco() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_HEAT_ECO.getVal());
    }

    public long getStatusThermoshiftHeatPowerful() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_HEAT_POWERFUL.getVal());
    }

    public long getStatusThermoshiftCoolEco() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_COOL_ECO.getVal());
    }

    public long getStatusThermoshiftCoolPowerful() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_COOL_POWERFUL.getVal());
    }

    public long getStatusThermoshiftTankEco() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_TANK_ECO.getVal());
    }

    public long getStatusThermoshiftTankPowerful() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_TANK_POWERFUL.getVal());
    }

    /**
     * Config flags follow the same non-zero-means-true rule as the status flags.
     */
    public Boolean getConfigQuiet() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.CONFIG_QUIET.getVal()) != 0);
    }

    public Boolean getConfigMustConfirmOff() throws UidNotPresentException, InvalidValueException {
        return (getUidValue(Api.UID.CONFIG_CONFIRM_OFF.getVal()) != 0);
    }

    public long getConfigSetpointUpperLimit() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_SETPOINT_UPPER_LIMIT.getVal());
    }

    public long getConfigSetpointLowerLimit() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_SETPOINT_LOWER_LIMIT.getVal());
    }

    /**
     * The map getters below return the raw long reading; none of them decodes it here.
     */
    public long getConfigModeMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_MODE_MAP.getVal());
    }

    public long getConfigVaneUDMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_VERTICAL_VANES.getVal());
    }

    public long getConfigVaneLRMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_HORIZONTAL_VANES.getVal());
    }

    public long getConfigModeRestrictions() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.RUNTIME_MODE_RESTRICTIONS.getVal());
    }

    public long getConfigFanMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_FAN_MAP.getVal());
    }

    public long getConfigOperatingModeMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_OPERATING_MODE.getVal());
    }

    public long getConfigPulseVaneMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_VANES_PULSE.getVal());
    }

    public long getConfigBinaryInputMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_BINARY_INPUT.getVal());
    }
    /**
     * Reads the same uid that Zone.CommonZone carries, so getStatusZone(Zone.CommonZone.getUID())
     * interprets this value's lowest bit.
     */
    public long getConfigZoneMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ZONING_ZONE_C_STATUS.getVal());
    }

    /**
     * The common zone's reading packs several bits, and only its lowest bit gives on or off.
     * Example: 6 is "110" in binary, so Off, and 7 is "111", so On. Every other zone uid holds a
     * plain code: 0 Off, 1 On, and any other value, such as 2, Spill.
     */
    public StatusZone getStatusZone(int zoneUid) throws UidNotPresentException, InvalidValueException {
        if(zoneUid == Zone.CommonZone.getUID()){
            // La zona común usa el bit más bajo como estado
            String binNumber = Long.toBinaryString(getUidValue(zoneUid));
            if(binNumber.endsWith("1")){
                return StatusZone.On;
            }else {
                return StatusZone.Off;
            }
        }else {
            // Narrowed to int before the switch, so only the low 32 bits decide the case.
            int statusZone = (int) getUidValue(zoneUid);
            switch (statusZone) {
                case 0:
                    return StatusZone.Off;
                case 1:
                    return StatusZone.On;
                default:
                    return StatusZone.Spill;
            }
        }
    }


    /**
     * Pairs each family name with its numeric family code, readable through getVal.
     */
    public enum DeviceFamily {
        PANASONIC( 0x1500),
        IR_WIFI( 0x2000);

        private int mVal;
        DeviceFamily(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Each constant's value equals its position, which the status getters rely on when they index
     * Mode.values() with a raw reading; inserting or reordering constants would change how stored
     * readings decode.
     */
    public enum Mode {
        Auto( 0),
        Heat( 1),
        Dry( 2),
        Fan( 3),
        Cool( 4);

        private int mVal;
        Mode(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Values match declaration positions, as getStatusFan and getSceneStatusFan require.
     */
    public enum Fan {
        Auto( 0),
        SP1( 1),
        SP2( 2),
        SP3( 3),
        SP4( 4),
        SP5( 5),
        SP6( 6);

        private int mVal;
        Fan(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Shared by the climate and tank working mode getters; values match positions.
     */
    public enum WorkingMode {
        Comfort( 0),
        Eco( 1),
        Powerful( 2);

        private int mVal;
        WorkingMode(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Values match declaration positions for the index lookup in the operating mode getters.
     */
    public enum OperatingMode {
        Manteinance( 0),
        Heat( 1),
        HeatTank( 2),
        Tank( 3),
        CoolTank( 4),
        Cool( 5),
        Auto( 6),
        AutoTank( 7);

        private int mVal;
        OperatingMode(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }
    /**
     * Values match positions; Wide and Spot exist only here, not in VaneUD.
     */
    public enum VaneLR {
        Auto( 0),
        POS1( 1),
        POS2( 2),
        POS3( 3),
        POS4( 4),
        POS5( 5),
        POS6( 6),
        POS7( 7),
        POS8( 8),
        Stop( 9),
        Swing( 10),
        Swirl( 11),
        Wide( 12),
        Spot( 13);

        private int mVal;
        VaneLR(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Values match positions for the vertical vane getters, with Swirl as the highest at 11.
     */
    public enum VaneUD {
        Auto( 0),
        POS1( 1),
        POS2( 2),
        POS3( 3),
        POS4( 4),
        POS5( 5),
        POS6( 6),
        POS7( 7),
        POS8( 8),
        Stop( 9),
        Swing( 10),
        Swirl( 11);

        private int mVal;
        VaneUD(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Numbered 0 to 3 like the other tables; no getter in this class indexes it.
     */
    public enum VanePulse {
        VPosition( 0),
        HPosition( 1),
        VPulse( 2),
        HPulse( 3);

        private int mVal;
        VanePulse(int val)
        {
            this.mVal = val;
        }

        public int getVal()
        {
            return mVal;
        }
    }

    /**
     * Each zone bundles a widget id, the uid holding its status and a string resource for its
     * label; widget ids run 60 for the common zone through 68 for zone 8. getStatusZone treats the
     * CommonZone uid differently from the rest.
     */
    public enum Zone {
        CommonZone(60, Api.UID.ZONING_ZONE_C_STATUS.getVal(), R.string.common_zone),
        Zone1(61, Api.UID.ZONING_ZONE_1_STATUS.getVal(), R.string.zone_1),
        Zone2(62, Api.UID.ZONING_ZONE_2_STATUS.getVal(), R.string.zone_2),
        Zone3(63, Api.UID.ZONING_ZONE_3_STATUS.getVal(), R.string.zone_3),
        Zone4(64, Api.UID.ZONING_ZONE_4_STATUS.getVal(), R.string.zone_4),
        Zone5(65, Api.UID.ZONING_ZONE_5_STATUS.getVal(), R.string.zone_5),
        Zone6(66, Api.UID.ZONING_ZONE_6_STATUS.getVal(), R.string.zone_6),
        Zone7(67, Api.UID.ZONING_ZONE_7_STATUS.getVal(), R.string.zone_7),
        Zone8(68, Api.UID.ZONING_ZONE_8_STATUS.getVal(), R.string.zone_8),;

        /**
         * Fields are final, so each zone's ids are fixed when the enum constants are built.
         */
        private final int mWidgetId;
        private final int mUID;
        private final int mStringId;
        Zone(int widgetId, int UID, int stringId)
        {
            this.mWidgetId = widgetId;
            this.mUID = UID;
            this.mStringId = stringId;
        }
        public int getWidgetId()
        {
            return mWidgetId;
        }
        public int getUID()
        {
            return mUID;
        }
        public int getStringId()
        {
            return mStringId;
        }
    }

    /**
     * Result type of getStatusZone, pairing each state with a status code and a string resource
     * for display.
     */
    public enum StatusZone {
        Off(0, R.string.off),
        On(1, R.string.on),
        Spill(2, R.string.spill),;

        private final int mStatus;
        private final int mStringId;
        StatusZone(int status, int stringId)
        {
            this.mStatus = status;
            this.mStringId = stringId;
        }
        public int getStatus()
        {
            return mStatus;
        }
        public int getStringId()
        {
            return mStringId;
        }
    }

    /**
     * Checked exception carrying only a message; raised for the 0x8000 marker and for readings
     * beyond an enum's range.
     */
    public static class InvalidValueException extends Exception{
        public InvalidValueException(String msg){
            super(msg);
        }
    }

    /**
     * Checked exception carrying only a message; raised by getUidValue when the uid is absent from
     * the status map.
     */
    public static class UidNotPresentException extends Exception{
        public UidNotPresentException(String msg){
            super(msg);
        }
    }

}
