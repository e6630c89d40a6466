/*
 * Edits six thermoshift offsets of one device: heat, cool and tank, each with an eco and a
 * powerful value. onCreate loads the device and its status map from the database and reads the six
 * values into signed working fields. It then shows only the sections whose bits are set in the
 * operating mode map. Plus and minus buttons move a value by 10, and each set method redraws its
 * text and enables only the buttons that keep that value in range. Nothing is sent until
 * onSaveClick pushes the magnitudes of all six values through TCPServer; onCancelClick just closes
 * the screen.
 */
package com.pelvetor.intesishome.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Convert;
import com.pelvetor.intesishome.utils.DeviceUtils;

/**
 * Main class to handle the Thermoshift functionality
 */
public class ThermoshiftActivity extends BaseActivity {
    /**
     * Combined in onResume into the analytics item name SCREEN_thermoshifts.
     */
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "thermoshifts";

    /**
     * Labels for the six values, each refreshed by its matching set method.
     */
    private TextView mTextHeatEco;
    private TextView mTextHeatPowerful;
    private TextView mTextCoolEco;
    private TextView mTextCoolPowerful;
    private TextView mTextTankEco;
    private TextView mTextTankPowerful;

    /**
     * Loaded in onCreate. Its id addresses every value sent in onSaveClick.
     */
    private Device mDevice;

    /**
     * Signed working values. Heat eco, cool powerful and tank eco are negated when read and held
     * at or below zero, while the other three are held at or above zero. onSaveClick sends only
     * their absolute values.
     */
    private long heatEco;
    private long heatPowerful;
    private long coolEco;
    private long coolPowerful;
    private long tankEco;
    private long tankPowerful;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermoshift);

        // On a tablet-sized screen (App.isTabletInterface with 6.0), the window is set to 320 dp
        // wide and at most 640 dp tall, capped by the display height. For example, on a 1000 px
        // tall display where 640 dp comes to 1280 px, the window is 1000 px tall.
        if (App.isTabletInterface(getApplicationContext(), 6.0)) {
            android.view.WindowManager.LayoutParams params = getWindow().getAttributes();

            int maxHeightInPixels = (int) Convert.dpToPixel(640, getApplicationContext());

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int newHeight = Math.min(size.y, maxHeightInPixels);

            params.height = newHeight;
            params.width = (int) Convert.dpToPixel(320, getApplicationContext());
            getWindow().setAttributes(params);
        }

        setTitle(R.string.thermoshifts);

        // A missing deviceId extra falls back to 0. The status map must be attached before the
        // thermoshift getters below read from it.
        long deviceId = getIntent().getLongExtra("deviceId", 0);
        mDevice = DbUtils.getDevice(getApplicationContext(), deviceId);
        mDevice.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(getApplicationContext(), deviceId));

        mTextHeatEco = (TextView) findViewById(R.id.textHeatEco);
        mTextHeatPowerful = (TextView) findViewById(R.id.textHeatPowerful);
        mTextCoolEco = (TextView) findViewById(R.id.textCoolEco);
        mTextCoolPowerful = (TextView) findViewById(R.id.textCoolPowerful);
        mTextTankEco = (TextView) findViewById(R.id.textTankEco);
        mTextTankPowerful = (TextView) findViewById(R.id.textTankPowerful);

        // Each value is read in its own try block. A missing uid or invalid value sets only that
        // field to 0, and the others still load.
        try {
            // Negated so the screen shows it at or below zero: a stored 30 becomes -30, which lies
            // inside the -50 to 0 range that setHeatEco enforces.
            heatEco = mDevice.getStatusThermoshiftHeatEco() * (-1);
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            heatEco = 0;
            e.printStackTrace();
        }
        try {
            heatPowerful = mDevice.getStatusThermoshiftHeatPowerful();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            heatPowerful = 0;
            e.printStackTrace();
        }
        try {
            coolEco = mDevice.getStatusThermoshiftCoolEco();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            coolEco = 0;
            e.printStackTrace();
        }
        try {
            coolPowerful = mDevice.getStatusThermoshiftCoolPowerful() * (-1);
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            coolPowerful = 0;
            e.printStackTrace();
        }
        try {
            tankEco = mDevice.getStatusThermoshiftTankEco() * (-1);
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            tankEco = 0;
            e.printStackTrace();
        }
        try {
            tankPowerful = mDevice.getStatusThermoshiftTankPowerful();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            tankPowerful = 0;
            e.printStackTrace();
        }

        // Called once before the listeners are attached, so texts and enabled states match the
        // loaded values.
        setHeatEco();
        setHeatPowerful();
        setCoolEco();
        setCoolPowerful();
        setTankEco();
        setTankPowerful();

        findViewById(R.id.button_heatEcoMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click moves the value by 10, and the set method re-checks the range. For
                // example, -40 minus 10 gives -50, which disables the minus button.
                heatEco -= 10;
                setHeatEco();
            }
        });
        findViewById(R.id.button_heatEcoPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heatEco += 10;
                setHeatEco();
            }
        });
        findViewById(R.id.button_heatPowerfulMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heatPowerful -= 10;
                setHeatPowerful();
            }
        });
        findViewById(R.id.button_heatPowerfulPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heatPowerful += 10;
                setHeatPowerful();
            }
        });
        findViewById(R.id.button_coolEcoMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coolEco -= 10;
                setCoolEco();
            }
        });
        findViewById(R.id.button_coolEcoPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coolEco += 10;
                setCoolEco();
            }
        });
        findViewById(R.id.button_coolPowerfulMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coolPowerful -= 10;
                setCoolPowerful();
            }
        });
        findViewById(R.id.button_coolPowerfulPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coolPowerful += 10;
                setCoolPowerful();
            }
        });
        findViewById(R.id.button_tankEcoMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tankEco -= 10;
                setTankEco();
            }
        });
        findViewById(R.id.button_tankEcoPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tankEco += 10;
                setTankEco();
            }
        });
        findViewById(R.id.button_tankPowerfulMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tankPowerful -= 10;
                setTankPowerful();
            }
        });
        findViewById(R.id.button_tankPowerfulPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tankPowerful += 10;
                setTankPowerful();
            }
        });

        try {
            // Bit 0 of the mode map shows the heat rows, bit 2 the tank rows and bit 4 the cool
            // rows, each tested with DeviceUtils.checkBit.
            long mode = mDevice.getConfigOperatingModeMap();
            boolean isAutoHeat = DeviceUtils.checkBit(mode, 0);
            boolean isTank = DeviceUtils.checkBit(mode, 2);
            boolean isAutoCool = DeviceUtils.checkBit(mode, 4);

            findViewById(R.id.layout_heat).setVisibility(isAutoHeat ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_heatEco).setVisibility(isAutoHeat ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_heatPowerful).setVisibility(isAutoHeat ? View.VISIBLE : View.GONE);

            findViewById(R.id.layout_cool).setVisibility(isAutoCool ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_coolEco).setVisibility(isAutoCool ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_coolPowerful).setVisibility(isAutoCool ? View.VISIBLE : View.GONE);

            findViewById(R.id.layout_tank).setVisibility(isTank ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_tankEco).setVisibility(isTank ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_tankPowerful).setVisibility(isTank ? View.VISIBLE : View.GONE);
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    /**
     * Range -50 to 0: minus is enabled only above -50 and plus only below 0.
     */
    private void setHeatEco() {
        mTextHeatEco.setText(DeviceUtils.formatTempIncrement(getBaseContext(), heatEco));
        findViewById(R.id.button_heatEcoMinus).setEnabled(heatEco > -50);
        findViewById(R.id.button_heatEcoPlus).setEnabled(heatEco < 0);
    }

    /**
     * Range 0 to 50: minus is enabled only above 0 and plus only below 50.
     */
    private void setHeatPowerful() {
        mTextHeatPowerful.setText(DeviceUtils.formatTempIncrement(getBaseContext(), heatPowerful));
        findViewById(R.id.button_heatPowerfulMinus).setEnabled(heatPowerful > 0);
        findViewById(R.id.button_heatPowerfulPlus).setEnabled(heatPowerful < 50);
    }

    /**
     * Range 0 to 50, the same as heat powerful.
     */
    private void setCoolEco() {
        mTextCoolEco.setText(DeviceUtils.formatTempIncrement(getBaseContext(), coolEco));
        findViewById(R.id.button_coolEcoMinus).setEnabled(coolEco > 0);
        findViewById(R.id.button_coolEcoPlus).setEnabled(coolEco < 50);
    }

    /**
     * Range -50 to 0, held below zero like heat eco.
     */
    private void setCoolPowerful() {
        mTextCoolPowerful.setText(DeviceUtils.formatTempIncrement(getBaseContext(), coolPowerful));
        findViewById(R.id.button_coolPowerfulMinus).setEnabled(coolPowerful > -50);
        findViewById(R.id.button_coolPowerfulPlus).setEnabled(coolPowerful < 0);
    }

    /**
     * Range -100 to 0, twice the span of the heat and cool values.
     */
    private void setTankEco() {
        mTextTankEco.setText(DeviceUtils.formatTempIncrement(getBaseContext(), tankEco));
        findViewById(R.id.button_tankEcoMinus).setEnabled(tankEco > -100);
        findViewById(R.id.button_tankEcoPlus).setEnabled(tankEco < 0);
    }

    /**
     * Range 0 to 100, mirroring tank eco above zero.
     */
    private void setTankPowerful() {
        mTextTankPowerful.setText(DeviceUtils.formatTempIncrement(getBaseContext(), tankPowerful));
        findViewById(R.id.button_tankPowerfulMinus).setEnabled(tankPowerful > 0);
        findViewById(R.id.button_tankPowerfulPlus).setEnabled(tankPowerful < 100);
    }

    public void onCancelClick(View view) {
        // Closes without sending, so any edits made on this screen are dropped.
        finish();
    }

    /**
     * Sends all six values, including those of hidden sections, with Math.abs removing the sign: a
     * heat eco of -40 goes out as 40. The screen stays open afterwards.
     */
    public void onSaveClick(View view) {
        TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_COOL_ECO.getVal(), Math.abs(coolEco));
        TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_COOL_POWERFUL.getVal(), Math.abs(coolPowerful));
        TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_HEAT_ECO.getVal(), Math.abs(heatEco));
        TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_HEAT_POWERFUL.getVal(), Math.abs(heatPowerful));
        TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_TANK_ECO.getVal(), Math.abs(tankEco));
        TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_TANK_POWERFUL.getVal(), Math.abs(tankPowerful));
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,  analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        // Logs VIEW_ITEM on every resume, not only when the screen is first created.
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
