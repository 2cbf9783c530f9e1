/*
 * Runs an Android service that owns the link to an RFID reader, either over a serial port or over
 * Bluetooth LE through Comm_Bluetooth, and hands clients an in-process MyBinder. Connect and
 * disconnect broadcasts update the connection flags, notify the registered EventListeners and
 * drive an optional ConnectionDaemon that retries a lost Bluetooth link. createReader discovers
 * the BLE service, wraps the result in a raw reader and attaches it by reflection to the one
 * shared RfidReader. It then reapplies region and frequency-hop settings, which come from shared
 * preferences on serial devices or from device flash after a BLE connect. Trigger-key and
 * inventory broadcasts reach listeners as onRfidTriggered. The listener set is guarded by its own
 * monitor, and the daemon fields by the service instance.
 */
package com.honeywell.rfidservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bth.api.cls.BlueTooth4_C;
import com.bth.api.cls.Comm_Bluetooth;
import com.honeywell.HoneyCMDHelper;
import com.honeywell.rfidservice.rfid.FreqHopTable;
import com.honeywell.rfidservice.rfid.Region;
import com.honeywell.rfidservice.rfid.RfidReader;
import com.honeywell.rfidservice.rfid.RfidReaderException;
import com.honeywell.rfidservice.rfid.SilionBleReader;
import com.honeywell.rfidservice.rfid.SilionSerialReader;
import com.honeywell.rfidservice.utils.FotaUtil;
import com.honeywell.rfidservice.utils.Log;
import com.silionmodule.HardWareDetector;
import com.silionmodule.ParamNames;
import com.silionmodule.Reader;
import com.silionmodule.ReaderType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RfidService extends Service {
	
	private static final String TAG = "RfidService";

	private static final int AUTH_PHASE_SEND_AUTH_DATA = 1;
	private static final int AUTH_PHASE_SEND_VARIABLE = 0;
	
	/**
	 * These three UUIDs are passed together to SetServiceUUIDs, whose success is what every
	 * reader-building path waits for after FindServices.
	 */
	public static final String SERVICE_STR = "e093f3b5-00a3-a9e5-9eca-40016e0edc24";
    public static final String WRITE_CHAR_STR = "e093f3b5-00a3-a9e5-9eca-40036e0edc24";
    public static final String READ_CHAR_STR = "e093f3b5-00a3-a9e5-9eca-40026e0edc24";

	/**
	 * Written by setState on connect and disconnect events; getConnectionState ignores it and
	 * queries the link or the serial flag instead.
	 */
	private ConnectionState mState;
	private MyBinder mBinder;
	private Handler mHandler;
	/**
	 * Every add, remove and iteration synchronizes on this set, because callbacks fire from the
	 * main thread and from worker threads.
	 */
	private Set<EventListener> mEventListenerSet;
	/**
	 * The one reader object clients receive; connecting swaps its backing raw reader through
	 * setRawReader, and only createReader(true) or a null check replaces the object itself.
	 */
	private RfidReader mReader;
	public Comm_Bluetooth mComm_Bluetooth;
	/**
	 * mAutoReconnect, mConnDaemonRunning and mConnDaemon are read and written under
	 * synchronized(RfidService.this).
	 */
	private boolean mAutoReconnect;
	private boolean mConnDaemonRunning;
	private ConnectionDaemon mConnDaemon;
	/**
	 * True only between a connected event and a disconnect, so a Bluetooth link that is up but not
	 * yet announced reports as connecting.
	 */
	private boolean mDeviceVerified;
	/**
	 * Serializes each FindServices plus SetServiceUUIDs pair, since the connect handler,
	 * createReader and the firmware path each run one on different threads.
	 */
	private Object mFindServicesLock;

    private final String TRIGGER_MODE_PROP = "persist.vendor.hsm.trigger.mode";
    /**
     * The two values accepted in the trigger-mode broadcast extra.
     */
    private final String TRIGGER_MODE_INTERNAL = "internal";
    private final String TRIGGER_MODE_RFID = "rfid";

    private LocalBroadcastManager mLocalBroadcastMgr;

	private ConnectionListener mConnListener = new ConnectionListener() {
		@Override
		public void onConnected(Object dev) {
			setState(ConnectionState.STATE_CONNECTED);
			mDeviceVerified = true;
			synchronized(mEventListenerSet) {
				if (mEventListenerSet.size() > 0) {
					for (EventListener listener: mEventListenerSet) {
						listener.onDeviceConnected(dev);
					}
				}
			}
		}

		@Override
		public void onDisconnected(Object dev) {
			setState(ConnectionState.STATE_DISCONNECTED);
			mDeviceVerified = false;
			synchronized(mEventListenerSet) {
				if (mEventListenerSet.size() > 0) {
					for (EventListener listener: mEventListenerSet) {
						listener.onDeviceDisconnected(dev);
					}
				}
			}
		}
	};

	/**
	 * Reconnect loop for a Bluetooth MAC. It is created after a reader comes up while auto
	 * reconnect is on. A disconnect broadcast arms a 3000 ms retry that repeats until connect
	 * succeeds. The following connect broadcast then rebuilds the reader in place.
	 */
	private class ConnectionDaemon {

		private static final int RECONNECT_RETRY_INTERVAL = 3000;

		/**
		 * Volatile because stop() clears it from a caller thread while the retry runnable reads it
		 * on the handler thread.
		 */
		private volatile boolean run;
		private String mac;
		private Handler handler;

		/**
		 * Construction arms no timer; the first retry is scheduled only by onDisconnected.
		 */
		private ConnectionDaemon(String mac, Handler handler) {
			if (mac == null) {
				throw new IllegalArgumentException("The MAC cannot be null!");
			}

			this.run = true;
			this.mac = mac;
			this.handler = handler;
		}

		private void stopTimer() {
			handler.removeCallbacks(mReconnectRunnable);
		}

		/**
		 * Removing any pending run first keeps at most one retry queued, so two disconnect events
		 * still give one attempt 3000 ms later.
		 */
		private void startTimer() {
			stopTimer();
			handler.postDelayed(mReconnectRunnable, RECONNECT_RETRY_INTERVAL);
		}

		private void stop() {
			this.run = false;
			stopTimer();
		}

		private Runnable mReconnectRunnable = new Runnable() {
			@Override
			public void run() {
				if (!run) {
					return;
				}

				Log.i(TAG, "======== Attempt to reconnect ========");

				// Drops any half-open link before dialling again. A false return from connect
				// re-arms the timer. On success nothing is re-armed, and the daemon waits for
				// ACTION_DEVICE_CONNECTED to call onConnected.
				mComm_Bluetooth.DisConnect();
				if (!connect(mac)) {
					startTimer();
				}
			}
		};

		private void onConnected() {
			if (run) {
				Log.i(TAG, "== Attempt to create reader ==");
				// Passing false keeps the existing mReader, so listeners that already hold it keep
				// a valid reference.
				createReader(false);
			}
		}

		private void onDisconnected() {
			if (run) {
				startTimer();
			}
		}
	}

	/**
	 * Serial-path connection flag, set by the connect worker thread after the port opens and
	 * cleared by disconnect.
	 */
	private boolean mSerialPortConnected;
	/**
	 * Set only on a successful Bluetooth connect; both daemon creation sites use it as the
	 * reconnect target.
	 */
	private String mPrevConnectedMac;
	/**
	 * Last raw reader attached to mReader, which setFreqHopTable calls into by reflection; it is
	 * set to null when a Bluetooth disconnect detaches it.
	 */
	private Object mRawReader;
	/**
	 * Gate for resetRegionFreq: it stays false while a flash read is pending or has failed.
	 */
	private boolean mHasReadFlash = false;
	/**
	 * One flag per FreqHopTable.ALL_AVAILABLE entry, in the same order, true when that frequency
	 * is enabled.
	 */
	private List<Boolean> mPropRegionFrequencies;

	public RfidService() {
		mBinder = new MyBinder();
		// new Handler() binds to the looper of the constructing thread, which for a service is the
		// main thread, so daemon retries and posted disconnect notices run there.
		mHandler = new Handler();
		mEventListenerSet = new HashSet<EventListener>();
		mReader = new RfidReader();
		mAutoReconnect = false;
		mConnDaemonRunning = false;
		mFindServicesLock = new Object();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the daemon first removes any queued reconnect before the service goes away.
		stopConnectionDaemon();
		// Each unregister has its own try, so a failure in one still lets the other run.
		try{
            mLocalBroadcastMgr.unregisterReceiver(mBroadcastReceiver);
        }catch(Exception ex){
            ex.printStackTrace();
        }
		try{
		    unregisterReceiver(mBroadcastReceiver);
        }catch(Exception ex){
            ex.printStackTrace();
        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Connection and inventory actions arrive through the local broadcast manager, while the
	 * trigger key uses a normal registration so broadcasts from outside the app reach it. Only
	 * serial devices load frequency settings here; BLE devices read them from flash after
	 * connecting.
	 */
	private void init() {
        Log.i(TAG, "RfidService    init()    " + android.os.Build.DEVICE);

		setState(ConnectionState.STATE_DISCONNECTED);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Common.ACTION_DEVICE_CONNECTED);
		intentFilter.addAction(Common.ACTION_DEVICE_DISCONNECTED);
        intentFilter.addAction(HoneyCMDHelper.ACTION_HONEY_BEGIN_INVENTORY);
        intentFilter.addAction(HoneyCMDHelper.ACTION_HONEY_STOP_INVENTORY);
        intentFilter.addAction(HoneyCMDHelper.ACTION_HONEY_MODE_SWITCH);

        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastMgr.registerReceiver(mBroadcastReceiver, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Common.ACTION_TRIGGER_KEY);
        registerReceiver(mBroadcastReceiver,filter);

        mComm_Bluetooth = new Comm_Bluetooth(this);

        if(isSerialDevice()) {
            readFrequencyInfo();
        }
	}

	/**
	 * On serial devices obj is ignored and the call returns true at once, because the port opens
	 * on a worker thread that reports through listeners. For BLE, obj must be a MAC String. A zero
	 * result from Connect counts as success, but readiness is announced later by
	 * ACTION_DEVICE_CONNECTED.
	 */
	private boolean connect(Object obj) {
		if (isSerialDevice()) {
			return connectSerialPortDevice(obj);
		}

		if (obj == null) {
			Log.e(TAG, "MAC address can't be null!");
			return false;
		}

		if (!(obj instanceof String)) {
			Log.e(TAG, "Parameter should be a String object.");
			return false;
		}

		String mac = (String)obj;
		Log.i(TAG, "connect(" + mac + ")");

		int ret = mComm_Bluetooth.Connect(mac, 4);
		if (ret != 0) {
			Log.e(TAG, "connect()    ret = " + ret);
			return false;
		}

		mPrevConnectedMac = mac;
		return true;
	}

	/**
	 * Always returns true; the real outcome is the onDeviceConnected(null) or
	 * onDeviceDisconnected(error text) callback, delivered on the worker thread.
	 */
	private boolean connectSerialPortDevice(Object obj) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();

				if (mReader == null) {
					mReader = new RfidReader();
				}

				com.uhf.api.cls.Reader r = new com.uhf.api.cls.Reader();
				com.uhf.api.cls.Reader.READER_ERR ret;

				// Blocking open of the serial port; the elapsed time is logged for tracing slow
				// opens.
				ret = r.InitReader_Notype(Common.getSerialPortAddress(), 1);
				Log.i(TAG, "Connect serial port, ret is: " + ret.toString() + "    spend time: " + (System.currentTimeMillis() - startTime) + " address="+Common.getSerialPortAddress());

				if (ret == com.uhf.api.cls.Reader.READER_ERR.MT_OK_ERR) {
					mSerialPortConnected = true;
					// The opened port is wrapped and attached to the existing mReader, so clients
					// keep the same RfidReader object across reconnects.
					SilionSerialReader rawReader = new SilionSerialReader(r, getApplication());
					setRawReader(rawReader);
                    synchronized(mEventListenerSet) {
                        for (EventListener listener: mEventListenerSet) {
                            listener.onDeviceConnected(null);
                        }
                    }
				} else {
					Log.e(TAG, "Failed to connected: " + ret.toString());
					synchronized(mEventListenerSet) {
				        for (EventListener listener: mEventListenerSet) {
				            listener.onDeviceDisconnected(ret.toString());
				        }
					}
				}
			}
		}).start();

		return true;
	}

	/**
	 * For serial, mReader is released but kept, and listeners are notified through mHandler on the
	 * main thread. For BLE, the daemon is stopped first so the resulting disconnect broadcast
	 * schedules no retry, and the raw reader is detached. The method returns true only when
	 * DisConnect returns 0.
	 */
	public boolean disconnect() {
		Log.i(TAG, "disconnect()");
		mDeviceVerified = false;
		if (isSerialDevice()) {
			mSerialPortConnected = false;
			mReader.release();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mEventListenerSet) {
                        for (EventListener listener : mEventListenerSet) {
                            listener.onDeviceDisconnected(null);
                        }
                    }
                }
            });
			return true;
		}

		stopConnectionDaemon();
		setRawReader(null);

		if (mComm_Bluetooth.DisConnect() == 0) {
			return true;
		}

		return false;
	}

	private void setState(ConnectionState state) {
		mState = state;
	}

	private ConnectionState getState() {
		return mState;
	}

	private void onTrigger(boolean pressed) {
		synchronized(mEventListenerSet) {
			if (mEventListenerSet.size() > 0) {
				for (EventListener listener: mEventListenerSet) {
					listener.onRfidTriggered(pressed);
				}
			}
		}
	}

	/**
	 * Binder returned from onBind; clients in the same process call these methods directly on
	 * their own thread.
	 */
	public class MyBinder extends Binder {
		public boolean connect(Object obj) {
			return RfidService.this.connect(obj);
		}

		public boolean disconnect() {
			return RfidService.this.disconnect();
		}

		/**
		 * Enabling creates a daemon only when a reader is already available; otherwise
		 * onReaderCreated creates one after the next successful build. Disabling stops any daemon.
		 */
		public void setAutoReconnect(boolean enabled) {
			Log.i(TAG, "setAutoReconnect(" + enabled + ")");
			synchronized(RfidService.this) {
				mAutoReconnect = enabled;
				if (mAutoReconnect) {
					// Serial connects keep no MAC, so they get no daemon.
					if (mReader.available() && !mConnDaemonRunning && mPrevConnectedMac != null) {
						Log.i(TAG, "Create connection daemon.");
						mConnDaemonRunning = true;
						mConnDaemon = new ConnectionDaemon(mPrevConnectedMac, mHandler);
					}
				} else {
					stopConnectionDaemon();
				}
			}
		}

		public void addEventListener(EventListener listener) {
			synchronized(mEventListenerSet) {
				mEventListenerSet.add(listener);
			}
		}

		public void removeEventListener(EventListener listener) {
			synchronized(mEventListenerSet) {
				mEventListenerSet.remove(listener);
			}
		}

		public ConnectionState getConnectionState() {
			return RfidService.this.getConnectionState();
		}

		public boolean isConnected() {
			return RfidService.this.isConnected();
		}

		/**
		 * Client requests always start from a fresh RfidReader, unlike daemon rebuilds.
		 */
		public void createReader() {
			RfidService.this.createReader(true);
		}

		public boolean readerAvailable() {
			return mReader!=null && mReader.available();
		}

		public void setTriggerMode(TriggerMode mode) {
			RfidService.this.setTriggerMode(mode);
		}

		public TriggerMode getTriggerMode() {
			// Mirrors setTriggerMode: device mode 0 means RFID and any other value means barcode
			// scanning.
			return mComm_Bluetooth.getCurrentMode() == 0 ? TriggerMode.RFID : TriggerMode.BARCODE_SCAN;
		}

		public boolean setBeeper(boolean open, int onTime, int offTime) {
			// onTime and offTime keep only their low 8 bits after the cast, so 300 becomes 44.
			return mComm_Bluetooth.setBeeper((byte)( open? 1 : 0 ), (byte)onTime, (byte)offTime);
		}

		public String getBatteryLevel() {
			return mComm_Bluetooth.getBatteryLevel();
		}

		public float getBatteryTemperature() {
			// A null or non-numeric reply, which makes Float.valueOf throw, yields 0f.
			String temp = mComm_Bluetooth.getBatteryTemperature();
			try {
				return Float.valueOf(temp);
			} catch(Exception e) {
			}
			return 0f;
		}

		public int getBatteryChargeCycle() {
			// The same fallback applies: a reply such as "12.5" or null yields 0.
			String cycle = mComm_Bluetooth.getBatteryChargeCycle();
			try {
				return Integer.valueOf(cycle);
			} catch(Exception e) {
			}
			return 0;
		}

		public String getBLEModuleSwVersion() {
			return mComm_Bluetooth.getBLEModuleSwVersion();
		}

		public String getBLEModuleHwVersion() {
			return mComm_Bluetooth.getBLEModuleHwVersion();
		}

		public boolean updateBluetoothFirmware() {
			return mComm_Bluetooth.doBluetoothFotaUpdate();
		}

		public boolean setLEDBlink(boolean isBlink) {
			return mComm_Bluetooth.setLEDBlink((byte)( isBlink? 1 : 0 ));
		}

		public boolean firmwareUpdate(String filePath, RfidFirmwareUpdateListener listener) {
			return RfidService.this.firmwareUpdate(filePath, listener);
		}

		public boolean isSerialDevice() {
			return RfidService.this.isSerialDevice();
		}
	}

	/**
	 * Serial devices report from mSerialPortConnected. On Bluetooth, a link that is up but not yet
	 * verified by a connect broadcast counts as connecting, and any unlisted link value counts as
	 * disconnected.
	 */
	private ConnectionState getConnectionState() {
		if (isSerialDevice()) {
			return mSerialPortConnected ? ConnectionState.STATE_CONNECTED : ConnectionState.STATE_DISCONNECTED;
		}

		// Bluetooth link state: 2 = connected, 1 = connecting, 0 = none
		int state = mComm_Bluetooth.ConnectState();
		if (state == 2) {
			if (mDeviceVerified) {
				return ConnectionState.STATE_CONNECTED;
			} else {
				return ConnectionState.STATE_CONNECTING;
			}
		} else if (state == 1) {
			return ConnectionState.STATE_CONNECTING;
		} else if (state == 0) {
			return ConnectionState.STATE_DISCONNECTED;
		}

		return ConnectionState.STATE_DISCONNECTED;
	}

	private boolean isConnected() {
		if (isSerialDevice()) {
			return mSerialPortConnected;
		}
		return mDeviceVerified;
	}

	/**
	 * Sets the device mode (0 for RFID, 1 otherwise) and then broadcasts the matching mode string
	 * to the rest of the system.
	 */
	private void setTriggerMode(TriggerMode mode) {
		mComm_Bluetooth.setCurrentMode(mode == TriggerMode.RFID ? 0 : 1);
        if(mode == TriggerMode.RFID) {
            setTriggerMode(TRIGGER_MODE_RFID);
        } else {
            setTriggerMode(TRIGGER_MODE_INTERNAL);
        }
	}

	/**
	 * Does nothing while disconnected. On serial devices, mReader was already attached during
	 * connect, so listeners are told at once and frequencies reapplied. On BLE, a worker thread
	 * tries service discovery up to three times, builds a Reader over Comm_Bluetooth, attaches it,
	 * and reports through onReaderCreated.
	 */
	private void createReader(boolean resetReader) {
		if (isConnected()) {
			if (isSerialDevice()) {
				synchronized(mEventListenerSet) {
					for (EventListener listener: mEventListenerSet) {
						listener.onReaderCreated(true, mReader);
					}
				}
				resetRegionFreq();
				return;
			}

			if (resetReader) {
				if (mReader != null) {
					mReader.release();
				}
				mReader = new RfidReader();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean created = false;
					int tries = 3;

					// The post-decrement test runs the body with tries at 3, 2 and 1, so there are
					// three attempts.
					while (tries-- > 0) {
						try {
							boolean found;
							synchronized(mFindServicesLock) {
								mComm_Bluetooth.FindServices(2000);
								found = mComm_Bluetooth.SetServiceUUIDs(SERVICE_STR, READ_CHAR_STR, WRITE_CHAR_STR);
							}
							if (found) {
								mComm_Bluetooth.Comm_SetParam(ParamNames.Communication_mode, 0);
                                mComm_Bluetooth.SetFrameParams(20, 100);
								Reader r = Reader.Create(ReaderType.AntTypeE.valueOf(1), mComm_Bluetooth );
								SilionBleReader rawReader = new SilionBleReader(r);
								setRawReader(rawReader);
								created = true;
								break;
							}
						} catch (Exception e) {
							Log.e(TAG, "Exception on create reader: " + e.toString());
							e.printStackTrace();
						}
					}

					try {
					    if (created) {
						    // Runs on this worker thread, so listener onReaderCreated callbacks
						    // arrive off the main thread on the BLE path.
						    onReaderCreated(true, mReader);
					    }else {
                            onReaderCreated(false, null);
                        }
					} catch (Exception e) {
						Log.e(TAG, "Exception on notify reader created: " + e.toString());
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * On success, any old daemon is replaced by a fresh one for mPrevConnectedMac when auto
	 * reconnect is on. On failure while a daemon runs, disconnect() stops the daemon and drops the
	 * link. The hop table is applied only after listeners have been handed the reader.
	 */
	private void onReaderCreated(boolean created, RfidReader rfidReader) {
		Log.i(TAG, "onReaderCreated()    succ=" + created + "    reader=" + rfidReader);
		synchronized(this) {
			if (created) {
				stopConnectionDaemon();
				if (mAutoReconnect) {
					Log.i(TAG, "Create connection daemon.");
					mConnDaemonRunning = true;
					mConnDaemon = new ConnectionDaemon(mPrevConnectedMac, mHandler);
				}
			} else {
				if (mConnDaemonRunning) {
					disconnect();
				}
			}
		}
		synchronized(mEventListenerSet) {
			if (mEventListenerSet.size() > 0) {
				for (EventListener listener: mEventListenerSet) {
					listener.onReaderCreated(created, rfidReader);
				}
			}
		}
		resetRegionFreq();
	}

	/**
	 * Safe to call repeatedly; it clears the flag even when no daemon exists.
	 */
	private void stopConnectionDaemon() {
		Log.i(TAG, "stopConnectionDaemon()");
		synchronized(this) {
			mConnDaemonRunning = false;
			if (mConnDaemon != null) {
				mConnDaemon.stop();
				mConnDaemon = null;
			}
		}
	}

	/**
	 * Copies the firmware file to temp_ota.bin in the app's external files directory. It then
	 * builds a dedicated firmware Reader and starts FirmwareLoad with the listener. Returns false
	 * if the copy, the reader build or the load call fails, and true once FirmwareLoad returns
	 * without throwing.
	 */
	private boolean firmwareUpdate(String firmwarePath, RfidFirmwareUpdateListener listener) {
		String newFilePath = getExternalFilesDir("").getPath() + "/temp_ota.bin";
		Log.d(TAG, "Try to save ota file to: " + newFilePath);
		boolean saved = FotaUtil.saveFirmwareToNewFile(firmwarePath, newFilePath);
		if (saved) {
			if (createReaderForFirmwareUpdate()) {
				try {
					mReaderForFirmwareUpdate.FirmwareLoad(newFilePath, listener);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "Failed to create reader for firmware update!");
			}

		} else {
			Log.e(TAG, "Failed to handle the firmware file!");
		}

		return false;
	}

	/**
	 * Kept apart from mReader, so the firmware session does not touch the regular raw reader.
	 */
	private Reader mReaderForFirmwareUpdate;
	/**
	 * Same discovery as createReader, but synchronous on the caller's thread with up to three
	 * tries, and with different communication parameters set before Reader.Create.
	 */
	private boolean createReaderForFirmwareUpdate() {
		if (isConnected()) {
			int tries = 3;
			while (tries-- > 0) {
				try {
					boolean found;
					synchronized(mFindServicesLock) {
						mComm_Bluetooth.FindServices(2000);
						found = mComm_Bluetooth.SetServiceUUIDs(SERVICE_STR, READ_CHAR_STR, WRITE_CHAR_STR);
					}
					if (found) {
						mComm_Bluetooth.Comm_SetParam(ParamNames.Communication_mode, 2);
						mComm_Bluetooth.Comm_SetParam(ParamNames.Communication_module, HardWareDetector.Module_Type.MODOULE_SLR5300);
                        mComm_Bluetooth.SetFrameParams(20, 100);
						mReaderForFirmwareUpdate = Reader.Create(ReaderType.AntTypeE.valueOf(1), mComm_Bluetooth );
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * A flash read is two steps: sendReadFlash issues the request and getFlashProcessResult later
	 * fetches the reply bytes.
	 */
	private boolean sendReadFlash() {
		return mComm_Bluetooth.sendReadFlash();
	}

	private boolean writeFlash(byte[] flash){
		return mComm_Bluetooth.wirteFlash(flash);
	}

	private byte[] getFlashProcessResult(){
		return mComm_Bluetooth.getFlashProcessResult();
	}

	/**
	 * Loads "__regionId" (default 0) and "__freqs", a comma-separated list of frequency values,
	 * from default preferences. It yields one flag per ALL_AVAILABLE entry. If the table holds {A,
	 * B, C} and the string lists only B, the flags are [false, true, false]. Non-numeric tokens
	 * are skipped. An empty string leaves an empty list, which resetRegionFreq treats as nothing
	 * to apply.
	 */
	private void readFrequencyInfo() {
		mHasReadFlash = true;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Common.regionId = sp.getInt("__regionId", 0);
		String freqs = sp.getString("__freqs", "");
		Log.i(TAG, "readFrequencyInfo()    regionId=" + Common.regionId + "    freqs=" + freqs);
		mPropRegionFrequencies = new ArrayList<Boolean>();
		if (freqs!=null && !freqs.isEmpty()) {
			String[] temp = freqs.split(",");
			int[] available = FreqHopTable.ALL_AVAILABLE;
			ArrayList<Integer> availableList = new ArrayList<Integer>();
			for (int k=0; k<temp.length; k++) {
				try {
					availableList.add(Integer.parseInt(temp[k]));
				} catch(NumberFormatException e) {
				}
			}
			for (int i=0; i<available.length; i++) {
				boolean frequencyEnabled = false;
				for (int freqVal: availableList) {
					if (available[i] == freqVal) {
						frequencyEnabled = true;
						break;
					}
				}
				mPropRegionFrequencies.add(frequencyEnabled);
			}
		}
	}

	/**
	 * Clears the gate and sets regionId to -1 so no stale settings are applied until a fresh read
	 * succeeds. After a 1000 ms delay a worker thread polls up to five times, waiting 10 ms before
	 * fetching and 100 ms after each rejected reply.
	 */
	private void readFrequencyInfoFromFlash() {
		Log.d(TAG, "readFrequencyInfoFromFlash()");
		mHasReadFlash = false;

		Common.regionId = -1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean ret = false;
						int tries = 5;

						byte[] data = null;
						while  (tries-- > 0) {
							sendReadFlash();
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							data = getFlashProcessResult();
							Log.hexViewer(TAG,data);

							// Accepted only as a 34-byte reply whose first two bytes are 0x55 and
							// 0xAA. If all five tries fail, regionId stays -1 and the gate stays
							// closed.
							if (data != null && data.length == 34
									&& (data[0]&0xff)==0x55 && (data[1]&0xff)==0xAA ) {
								ret = true;
								break;
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						int i;
						if (ret) {
							// Byte 2 is the index into Region.values(); an out-of-range value
							// returns before the gate opens, so no settings are applied.
							Common.regionId = data[2]&0xff; // get region id
							if (Common.regionId >= Region.values().length) {
								Log.e(TAG, "Invalid region id: " + Common.regionId);
								return;
							}

							mPropRegionFrequencies = new ArrayList<Boolean>();

							// Parse frequency
							int index = 0;
							// Ceiling of table length over 8: a 50-entry table needs 6 full bytes
							// plus 1 for the remaining 2 entries, so 7 bytes are read from byte 3
							// onward.
							int valueCount = FreqHopTable.ALL_AVAILABLE.length / 8;
							if (FreqHopTable.ALL_AVAILABLE.length % 8 != 0) {
								valueCount++;
							}
							int freqCount = 0;
							for (i=0; i<valueCount; i++) {
								int v = data[i+3]&0xff;

								for (int j=0; j<8; j++) {
									// Bits are read least significant first, so entry i*8+j is bit
									// j of byte i; a byte of 0x05 enables entries 0 and 2 of its
									// group. The list is padded to a multiple of 8, and
									// resetRegionFreq reads only the first ALL_AVAILABLE.length
									// flags.
									boolean frequencyEnabled = ((v >> j)&0x01) == 1;
									mPropRegionFrequencies.add(index, frequencyEnabled);
									freqCount += (frequencyEnabled ? 1 : 0);
									index++;
								}
							}

							Log.d(TAG, "Common.regionId = " + Common.regionId + "    Frequencies count = " + freqCount);
							mHasReadFlash = true;
						}
					}
				}).start();
			}
		}, 1000);
	}

	/**
	 * Runs after every reader creation but acts only once a preference or flash read has
	 * completed. It collects the table frequencies whose flags are true. An empty selection leaves
	 * the reader unchanged, and any exception, such as a flag list shorter than the table, is
	 * logged with the settings left as they were.
	 */
	private void resetRegionFreq() {
		Log.d(TAG, "resetRegionFreq()    mHasReadFlash=" + mHasReadFlash);
		if (!mHasReadFlash) {
			return;
		}
		try {
			int[] freqs = FreqHopTable.ALL_AVAILABLE;
			if (freqs.length < 1 || mPropRegionFrequencies.size() < 1) {
				return;
			}
			ArrayList<Integer> freqList = new ArrayList<Integer>();
			for (int k=0; k<freqs.length; k++) {
				if (mPropRegionFrequencies.get(k)) {
					Log.d(TAG, "available freq " + k + " : " + freqs[k]);
					freqList.add(freqs[k]);
				}
			}

			if (freqList.size() > 0) {
				Log.d(TAG, "Set freq hop table,    size=" + freqList.size());
				setFreqHopTable(freqList);
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG, "resetRegionFreq() Exception: " + e.getMessage());
		}
	}

	/**
	 * Sets the region first and then the hop list on the raw reader, calling its declared methods
	 * by reflection. getDeclaredMethod looks only at methods declared on the raw reader's own
	 * class, not inherited ones. regionId must index Region.values().
	 */
	private void setFreqHopTable(ArrayList<Integer> freqList) {
		if (mRawReader == null) {
			Log.e(TAG, "Raw reader not exist!");
			return;
		}

		try {
			Region region =  Region.values()[Common.regionId];
			Method doSetRegion = mRawReader.getClass().getDeclaredMethod("doSetRegion", Region.class);
			doSetRegion.setAccessible(true);
			doSetRegion.invoke(mRawReader, region);
			Method doSetFreqHopTable = mRawReader.getClass().getDeclaredMethod("doSetFreqHopTable", List.class);
			doSetFreqHopTable.setAccessible(true);
			doSetFreqHopTable.invoke(mRawReader, freqList);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchMethodException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Throwable cause = e.getCause();
			if (cause instanceof RfidReaderException) {
				Log.e(TAG, "RfidReaderException: " + cause.getMessage());
			}
		}
	}

	/**
	 * Calls mReader's private setRawReader(RawReader) by reflection; null detaches the current
	 * one. mRawReader changes only when the invoke succeeds, so after a failure it still names the
	 * previous raw reader.
	 */
	private void setRawReader(Object rawReader) {
		Log.d(TAG, "setRawReader(" + rawReader + ")");
		try {
	        Class<?> rawReaderClazz = Class.forName("com.honeywell.rfidservice.rfid.RawReader");
			Method setRawReader = mReader.getClass().getDeclaredMethod("setRawReader", rawReaderClazz);
			setRawReader.setAccessible(true);
			setRawReader.invoke(mReader, rawReader);
			mRawReader = rawReader;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "ClassNotFoundException: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchMethodException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Throwable cause = e.getCause();
			Log.e(TAG, "InvocationTargetException: " + cause.getMessage());
		}
	}

	private boolean isSerialDevice() {
		// Each call logs the result, so paths that check this repeatedly produce one log line per
		// check.
		Log.i(TAG, "isSerialDevice="+Common.isSerialDevice());
		return Common.isSerialDevice();
	}

    /**
     * One receiver serves both the local and the global registration, so a single handler sees
     * connection, inventory, mode-switch and trigger-key actions.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive " + action);

            // Marks the device verified, notifies listeners with the MAC extra, lets a running
            // daemon rebuild the reader, and schedules the flash read. A background thread then
            // makes up to eight 200 ms discovery attempts, under the shared lock so they cannot
            // interleave with a reader build.
            if (Common.ACTION_DEVICE_CONNECTED.equals(action)) {
                setState(ConnectionState.STATE_CONNECTED);
                mDeviceVerified = true;
                String mac = intent.getStringExtra("mac");
                Log.i(TAG, "Device connected: " + mac + "    listener.size=" + mEventListenerSet.size());
                synchronized(mEventListenerSet) {
                    if (mEventListenerSet.size() > 0) {
                        for (EventListener listener: mEventListenerSet) {
                            listener.onDeviceConnected(mac);
                        }
                    }
                }
                synchronized(RfidService.this) {
                    if (mConnDaemonRunning) {
                        mConnDaemon.onConnected();
                    }
                }
                readFrequencyInfoFromFlash();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int tries = 8;
                        while (tries-- > 0) {
                            try {
                                synchronized(mFindServicesLock) {
                                    List<BlueTooth4_C.BLEServices> services = mComm_Bluetooth.FindServices(200);
                                    if (services != null && services.size()>0) {
                                        if (mComm_Bluetooth.SetServiceUUIDs(SERVICE_STR, READ_CHAR_STR, WRITE_CHAR_STR)) {
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else if (Common.ACTION_DEVICE_DISCONNECTED.equals(action)) {
                // Detaches the raw reader and resets the trigger mode to RFID on the device and by
                // broadcast before listeners are told. A running daemon then arms its retry timer.
                setState(ConnectionState.STATE_DISCONNECTED);
                mDeviceVerified = false;
                setRawReader(null);
                setTriggerMode(TriggerMode.RFID);
                String mac = intent.getStringExtra("mac");
                Log.i(TAG, "Device disconnected: " + mac + "    listener.size=" + mEventListenerSet.size());
                synchronized(mEventListenerSet) {
                    if (mEventListenerSet.size() > 0) {
                        for (EventListener listener: mEventListenerSet) {
                            listener.onDeviceDisconnected(mac);
                        }
                    }
                }
                synchronized(RfidService.this) {
                    if (mConnDaemonRunning) {
                        mConnDaemon.onDisconnected();
                    }
                }
            } else if (HoneyCMDHelper.ACTION_HONEY_BEGIN_INVENTORY.equals(action)) {
                onTrigger(true);
            } else if (HoneyCMDHelper.ACTION_HONEY_STOP_INVENTORY.equals(action)) {
                onTrigger(false);
            } else if (HoneyCMDHelper.ACTION_HONEY_MODE_SWITCH.equals(action)) {
                // A missing extra defaults to 0, which is reported as RFID mode.
                int mode = intent.getIntExtra("mode", 0);
                    synchronized(mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener : mEventListenerSet) {
                                listener.onTriggerModeSwitched(mode == 0 ? TriggerMode.RFID : TriggerMode.BARCODE_SCAN);
                            }
                        }
                    }
            } else if (Common.ACTION_TRIGGER_KEY.equals(action)) {
                Log.i(TAG, "ACTION_TRIGGER_KEY");
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    // Key repeats are dropped, so a held trigger yields one press and one release.
                    if (event.getRepeatCount() != 0) {
                        return;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onTrigger(true);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        onTrigger(false);
                    }
                }
            }
        }
    };

    public final String ACTION_TRIGGER_MODE_CHANGE = "com.honneywell.action.TRIGGER_MODE_CHANGE";
    private final String TRIGGER_MODE_VALUE = "trigger_mode";
    /**
     * Only the internal and rfid strings are sent; null is ignored, and any other value is logged
     * and dropped. The intent goes out through sendBroadcast, so it reaches other apps, not only
     * this process.
     */
    private void setTriggerMode(String mode) {
        android.util.Log.i(TAG, "setTriggerMode mode="+mode);
        if(mode == null) return;
        Intent intent= new Intent(ACTION_TRIGGER_MODE_CHANGE);

        if(mode.equals(TRIGGER_MODE_INTERNAL)) {
            intent.putExtra(TRIGGER_MODE_VALUE, TRIGGER_MODE_INTERNAL);
        }else if(mode.equals(TRIGGER_MODE_RFID)) {
            intent.putExtra(TRIGGER_MODE_VALUE, TRIGGER_MODE_RFID);
        }else {
            android.util.Log.e(TAG,"Err trigger mode value");
            return;
        }
        sendBroadcast(intent);
    }
}
