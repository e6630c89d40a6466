package com.pelvetor.intesishome.api;

/**
 * The app's session with the cloud service, and the uids of the values a unit reports.
 */
public class Api {
    public static final String ISH_API_VERSION = "1";

    /**
     * The uid of each value of a unit's status. AMBIENT_TEMP (10), OUTDOOR_TEMP (37) and
     * TANK_WATER_TEMPERATURE (45) are the signed ones (Status.inHonorOfNataly).
     */
    public enum UID {
        ON_OFF(1),
        USER_MODE(2),
        FAN_SPEED(3),
        VANE_UD(4),
        VANE_LR(5),
        VANE_PULSE_UD(6),
        VANE_PULSE_LR(7),
        SETPOINT_TEMP(8),
        QUIET_MODE(9),
        AMBIENT_TEMP(10),
        ERROR_CODE(11),
        ALARM_STATUS(12),
        RSSI(13),
        FAHRENHEIT_TYPE(14),
        CONFIG_QUIET(15),
        CONFIG_CONFIRM_OFF(16),
        CONFIG_SETPOINT_UPPER_LIMIT(17),
        CONFIG_SETPOINT_LOWER_LIMIT(18),
        CONFIG_MODE_MAP(19),
        CONFIG_VERTICAL_VANES(20),
        CONFIG_HORIZONTAL_VANES(21),
        CONFIG_FAN_MAP(22),
        CONFIG_OPERATING_MODE(23),
        CONFIG_VANES_PULSE(24),
        CONFIG_BINARY_INPUT(25),
        RUNTIME_MODE_RESTRICTIONS(26),
        CLIMA_WORKING_MODE(27),
        TANK_WORKING_MODE(28),
        OPERATING_MODE(29),
        SOLAR_STATUS(30),
        INSTANT_POWER_CONSUMPTION(31),
        ACCUMULATED_POWER_CONSUMPTION(32),
        WEEKLY_POWER_CONSUMPTION(33),
        AQUAREA_HEAT_CONSUMPTION(34),
        AQUAREA_COOL_CONSUMPTION(35),
        AQUAREA_TANK_CONSUMPTION(36),
        OUTDOOR_TEMP(37),
        ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810(38),
        EXTRA_FEATURES_CHAR_MAP(39),
        EXTREMES_PROTECTION(40),
        EXTREMES_PROTECTION_STATUS(41),
        THERMOSHIFT_HEAT_ECO(42),
        THERMOSHIFT_HEAT_POWERFUL(43),
        THERMOSHIFT_COOL_ECO(44),
        TANK_WATER_TEMPERATURE(45),
        THERMOSHIFT_COOL_POWERFUL(46),
        THERMOSHIFT_TANK_ECO(47),
        THERMOSHIFT_TANK_POWERFUL(48),
        BINARY_INPUT(49),
        UID_BINARY_INPUT_WINDOW(50),
        UID_BINARY_INPUT_OCCUPANCY(51),
        UID_BINARY_INPUT_SLEEP_MODE(52),
        UID_BINARY_INPUT_ON_OFF(53),
        ZONING_ZONE_C_STATUS(54),
        ZONING_ZONE_1_STATUS(55),
        ZONING_ZONE_2_STATUS(56),
        ZONING_ZONE_3_STATUS(57),
        ZONING_ZONE_4_STATUS(58),
        ZONING_ZONE_5_STATUS(59),
        ZONING_ZONE_6_STATUS(60),
        ZONING_ZONE_7_STATUS(61),
        ZONING_ZONE_8_STATUS(62);

        private final int mVal;

        UID(int val) {
            mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }
}
