package com.pelvetor.intesishome.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaRelativeLayout;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.DeviceUtils;
import com.pelvetor.intesishome.utils.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;

/** Base class for the device widgets.
 * Includes a list of observers for a device */
public abstract class WAbstract extends AlphaRelativeLayout {
	private TextView mText;
    private TextView mDescription;
    private SendRunnable mSendRunnable;
    private Handler mSendHandler;
    private final boolean SHOW_TOAST_ON_SEND = false;

    protected Device mDevice;
    protected JSONArray mActions;
    protected boolean mIsScene;
    private Button mCancelButton;
    private AlphaRelativeLayout mLayout;
    private long mSendDelay;

    /**
     * Holds a snapshot of the device id, uid and value taken at send() time. Only the last one
     * posted within the delay window reaches TCPServer.
     */
    private class SendRunnable implements Runnable {
        private long mDeviceId;
        private long mUid;
        private long mValue;

        public SendRunnable(long deviceId, long uid, long value){
            super();
            mDeviceId = deviceId;
            mUid = uid;
            mValue = value;
        }

        @Override
        public void run() {
            TCPServer.getInstance().send(mDeviceId,mUid,mValue);
        }
    }

    protected static final float DIMMED_ALPHA = 0.4f, RESTRICTED_ALPHA = 0.1f;

    /** Observer that checks if any status change in the device, and if so, updates the widget */
    private class StatusObserver extends ContentObserver {

        public StatusObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Without a URI there is no uid to dispatch, so only the status map is refreshed.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Scene widgets show configured actions, not live status, so notifications are
            // ignored.
            if (mIsScene) //avoid action in all observers
                return;
            // The status map is reloaded before onUIDChange so that subclass handlers read the new
            // values.
            mDevice.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(getContext(), mDevice.getId()));
            if (uri!=null) {
                try {
                    // The last path segment is the uid appended in registerObservers(). A
                    // non-numeric segment throws, is logged, and leaves only the map refresh done.
                    int uid = Integer.parseInt(uri.getLastPathSegment());
                    onUIDChange(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private ArrayList<StatusObserver> mObserverList; // list of content observers
    private StatusObserver mPowerObserver;
    /**
     * Uids must be added before the widget is attached. Observers are built only on attach.
     */
    private ArrayList<Integer> mImportantUidList; // list of UID important to register

    /** Constructor of WAbstract */
    public WAbstract(Context context) {
        super(context);
        mLayout = (AlphaRelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_abstract, this, true);
        mText = (TextView) mLayout.findViewById(R.id.title);
        mDescription = (TextView) findViewById(R.id.text_description);
        mCancelButton = (Button) findViewById(R.id.button_cancel);
        // mIsScene only changes later through setmIsScene(), so its value here is the field's
        // state at construction time.
        mCancelButton.setVisibility(mIsScene?View.INVISIBLE:View.GONE);

        addContentView();
        if(mIsScene){
            hideCancelButton();
        }
        mDescription.setVisibility(View.GONE);
        mImportantUidList = new ArrayList<Integer>();
        mObserverList = new ArrayList<StatusObserver>();

        // The "delay" preference is in seconds and is converted to milliseconds, so 0.25 gives 250
        // ms. The cast truncates fractions of a millisecond. The default of 0 still posts the send
        // instead of running it inline.
        mSendDelay =(long) (Preferences.getFloat(getContext(),"delay",0.0f) * 1000);
        // This Handler binds to the constructing thread's Looper, so delayed sends run on that
        // thread.
        mSendHandler = new Handler();
    }

    /** Method of the final widget which tells the parent class to include the desired content and
     * layout specific of that widget.  Widget must return after inflating the desired views */
    protected abstract void addContentView();

    /** Method which *must be* implemented. Returns the desired title for the widget */
    protected abstract String getTitle();

    public JSONArray getNewActions(){
        return null; // overridden by subclasses that provide actions
    }

    public boolean sceneCompat() {
        return false;
    }

    /* Helper method to clear the important uid list */
    protected void clearRegisteredStatus(){
        mImportantUidList.clear();
    }

    /** Helper method to register important status change uids for this widget.
     * Not worried about unregistering them, since all will be at once and onDetachedFromWindow() */
    protected void registerStatusObserver(int uid){
        // Registering the same uid twice creates two observers on one URI, so onUIDChange fires
        // twice per change.
        mImportantUidList.add(uid);
    }

    /** mImportantUidList must be populated to be able to construct the specific Uris of each
     * status uid and register a StatusObserver for them */
	private void registerObservers(){
		if(mImportantUidList.size()>0) {
			// Observers are built only when none exist, so a second attach without a detach does
			// not register duplicates.
			if(mObserverList.size() == 0) {
				long devId = mDevice.getId();
				for (Integer uid : mImportantUidList) {
					Log.i("WAbstract", String.format("+ %s : %s registeringUid(%d)", mDevice.getName(),this.getClass().getSimpleName(), uid));
					// get the uri of the particular device status and uid
					Uri uri = ContentUris.withAppendedId(ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, devId), uid);
					// Each observer gets a Handler on the attaching thread, so onChange and the
					// view updates run there.
					StatusObserver observer = new StatusObserver(new Handler());
					// notifyForDescendants is true, so notifications on URIs below this one also
					// trigger the observer.
					getContext().getContentResolver().registerContentObserver(uri, true, observer);
					mObserverList.add(observer);
				}
			}
		}
		// also register power observer on the ON_OFF uid
		mPowerObserver = new StatusObserver (new Handler());
        Uri uri = ContentUris.withAppendedId(ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, mDevice.getId()), Api.UID.ON_OFF.getVal());
	    getContext().getContentResolver().registerContentObserver(uri, true, mPowerObserver);
	}

    /** Method to release the StatusObserver objects */
    private void unregisterObservers(){
        if(mObserverList.size()>0) {
            for (StatusObserver status_observer : mObserverList) {
                getContext().getContentResolver().unregisterContentObserver(status_observer);
                Log.i("WAbstract", String.format("- %s : %s unregisteringObserver", mDevice.getName(), this.getClass().getSimpleName()));
            }
            // allow the observers to be registered again on the next attach
            mObserverList.clear();
        }
        // also unregister power observer
        getContext().getContentResolver().unregisterContentObserver(mPowerObserver);
    }

    /** Method of the final widget which includes device specific default visual representation.
     * Includes checking common UID which *might* be of interest - as all widgets extends this class */
    protected void onUIDChange(int uid){
        // Every widget refreshes its background on ON_OFF. Subclasses that override this should
        // call super to keep that.
        if (uid == Api.UID.ON_OFF.getVal())
            setBackgroundResource(DeviceUtils.getDeviceBackgroundResource(getContext(),mDevice));
    }

    /** Register Uri corresponding to mDevice to listen for changes in their status Uris */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObservers();
    }

    /** Releases the status observers when the widget leaves the window */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObservers();
    }

    /** Sets and shows the text description of the widget */
    protected void setDescription(String text){
        mDescription.setVisibility(View.VISIBLE);
        mDescription.setText(text);
    }

    protected void send(long uid, long value) {
    	// In scene mode nothing is sent. Interacting only marks the widget as active in the scene.
    	if(mIsScene) {
            showCancelButton();
            return;
        }
        //buffer value prior to sending it to the unit:
        mSendHandler.removeCallbacks(mSendRunnable);
        mSendRunnable = new SendRunnable(mDevice.getId(),uid,value);
        mSendHandler.postDelayed(mSendRunnable,mSendDelay);
    }


    protected LinearLayout getContentLayout(){
        return ((LinearLayout)findViewById(R.id.layout));
    }

    public void setText(String text) {
        mText.setText(text);
    }

    protected String getText() {
        return mText.getText().toString();
    }

    /** Initializes the widget with the given device. If the device has an error with severity,
     * the widget is blocked and tapping it shows the error dialog */
    public void init(Device device) throws WidgetNotCompletedException {
        mDevice = device;
        setBackgroundResource(DeviceUtils.getDeviceBackgroundResource(getContext(),mDevice));
        setText(getTitle());
        com.pelvetor.intesishome.model.objects.Error firstError = DeviceUtils.getErrorIfAny(getContext(), mDevice);
        // Only errors with severity above 0 block the widget. Severity 0 or no error leaves it
        // usable.
        boolean showError = firstError!=null?firstError.getSeverity()>0:false;
        findViewById(R.id.blockingLayout).setVisibility(showError?View.VISIBLE:View.INVISIBLE);
        if(showError) {
            // The context is cast to Activity, so a widget whose device has a blocking error must
            // be created with an Activity context.
            final AlertDialog.Builder alertDialog = DeviceUtils.getErrorDialog((Activity) getContext(),mDevice,firstError);
            findViewById(R.id.blockingLayout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.show();
                }});
        }else{
            // Clears a listener left by an earlier init(), so a reused widget does not show a
            // stale error.
            findViewById(R.id.blockingLayout).setOnClickListener(null);
        }
        // Reset before subclasses run their own updates. WAmbientTemp may set the flag again right
        // after super.init().
        setInternalError(false);
    }
    /** Initialize the widget as scene */
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        // Set first, so observers and send() take the scene path from here on.
        setmIsScene(true);
        mDevice = device;
        // Scene widgets use a fixed off background rather than the device's status background.
        setBackgroundResource(R.drawable.widget_background_off);
        setText(getTitle());
        findViewById(R.id.blockingLayout).setVisibility(View.INVISIBLE);
        setInternalError(false);

        mActions = actions;

        // Tapping the body activates an inactive scene widget. Only the cancel button deactivates
        // it.
        mLayout.setOnClickListener(new AlphaRelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCancelButton.getVisibility()==View.INVISIBLE)
                    showCancelButton();
            }
        });
        mCancelButton.setOnClickListener(new AlphaRelativeLayout.OnClickListener() {

            public void onClick(View v) {
                if(mCancelButton.getVisibility()==View.VISIBLE)
                    hideCancelButton();
            }
        });
        // A scene widget starts active.
        showCancelButton();
    }

    public void setmIsScene(boolean scene){
    	mIsScene = scene;
    }
    
    protected boolean getmIsScene(){
    	return mIsScene;
    }


    protected void setInternalError(boolean isInternalError) {
        findViewById(R.id.internalError).setVisibility(isInternalError?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Each pair of type codes maps to the same widget. Callers must handle null for unknown types
     * and for 47/48 on unsupported devices. dev is only read for 47/48.
     */
    public static WAbstract getWidget(int type, Context context,Device dev) {
        switch (type) {
            case 3:
            case 4:
                return new WAmbientTemp(context); // wo background
            case 5:
            case 6:
                return new WSetpoint(context);
            case 7:
            case 8:
                return new WUserMode(context);
            case 9:
            case 10:
                return new WFan(context);
            case 11:
            case 12:
                return new WVaneLR(context);
            case 13:
            case 14:
                return new WVaneUD(context);
            case 15:
            case 16:
                return new WOnOffQuiet(context);
            case 17:
            case 18:
                return new WOutdoorTemp(context); // wo background
            case 21:
            case 22:
                return new WSolarStatus(context);
            case 23:
                return new WThermoshift(context);
            case 24:
            case 25:
                return new WWorkingMode(context);
            case 26:
            case 27:
                return new WNewOperatingMode(context);
            case 28:
                return new WNewTankMode(context);
            case 31:
            case 32:
                return new WidgetHeat810(context);
            case 37:
            case 38:
                return new WInstantPower(context);
            case 39:
                return new WAccumPower(context);
            case 42:
            case 43:
                return new WVanePulseLR(context);
            case 46:
                return new WAquareaConsumption(context);
            case 47:
            case 48:
                try {
                    boolean isIRWIFI = (dev.getFamilyId() == Device.DeviceFamily.IR_WIFI.getVal())?true:false;
                    boolean isPANASONIC = (dev.getFamilyId() == Device.DeviceFamily.PANASONIC.getVal())?true:false;
                    // new devices have the CHAR_MAP value, older ones need the antifrost uid on IR_WIFI or PANASONIC
                    if ((dev.hasUID(Api.UID.EXTRA_FEATURES_CHAR_MAP.getVal()) && dev.hasNewExtremeProtection())
                            || (!dev.hasUID(Api.UID.EXTRA_FEATURES_CHAR_MAP.getVal())
                            && (dev.hasUID(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal()))
                            && (isIRWIFI || isPANASONIC))) {

                        return new WExtremesProtection(context);
                    }
                    else
                        return null;

                } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
                    // A missing or invalid uid while checking support means no widget for this
                    // type.
                    return null;
                }
            case 49:
                return new WBinaryInput2(context);
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                // The zone types share one widget class, which receives the type to tell the zones
                // apart.
                return new WZone(type,context);
            default:
                return null; // not implemented yet
        }
    }

    public static class WidgetNotCompletedException extends Exception {
        public WidgetNotCompletedException(String message) {
            super(message);
        }
    }

    protected void setButtonBackgroundDrawableResource(Button button, String drawableName){
        // getIdentifier returns 0 for an unknown name, and setBackgroundResource(0) then removes
        // the background.
        int drawableResource = getContext().getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
        button.setBackgroundResource(drawableResource);
    }

    public void hideCancelButton() {
        mCancelButton.setVisibility(View.INVISIBLE);
        // Inactive scene widgets are dimmed to DIMMED_ALPHA (0.4).
        mLayout.setAlpha(DIMMED_ALPHA);
    }

    public void showCancelButton() {
        mCancelButton.setVisibility(View.VISIBLE);
        mLayout.setAlpha(1f);
    }

    protected boolean sceneWidgetIsActive() {
        // A scene widget's active state is kept only as the cancel button's visibility.
        return mCancelButton.getVisibility() == View.VISIBLE;
    }
}
