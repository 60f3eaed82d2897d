/*
 * Turns the box's byte stream into app state. parseData buffers each notification and cuts out the
 * frames whose checksum matches. parseFrame decodes each frame by its command byte into the
 * CarInfo singleton, the preferences or the handlers, and notifyCarInfo hands the result to the
 * registered listeners. setContext must have run before any 0xF3 or 0x6A frame arrives, since both
 * of those use preferences.
 */
package com.eldatro.youzicarhelper.parsedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.eldatro.youzicarhelper.bt_util.UtilityClass;
import com.eldatro.youzicarhelper.interfaceutil.CarInfoDataChengeListener;
import com.eldatro.youzicarhelper.parcelable.CarInfo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 解析盒子发来的数据帧（单例）。
 *
 * 双向的帧都是 5A A5 LEN CMD P1..PLEN CS，CS 为 UtilityClass.addCheckSum 对 LEN..PLEN 的计算结果，
 * 多字节数值高位在前。盒子的帧可能被拆成几段，也可能两帧同在一次通知里：收集字节，找 5A A5，
 * 等整帧到齐，校验和错的帧丢掉，接着解析下一帧。
 *
 * 盒子发来的帧：
 * 0xD3 发动机，LEN 7：车速 km/h(1)，转速 rpm(2)，冷却液温度 ℃(1，有符号)，电瓶电压 x10(1)，剩余油量 %(1)，
 *      有效位(1：bit0 电压，bit1 转速，bit2 油量，bit3 冷却液)
 * 0xD8 行程，LEN 9：启动后分钟数(2)，启动后里程 km(2)，启动后平均车速 km/h(1)，总里程 km(3)，有效(1)
 * 0x48 胎压，LEN 15：支持TPMS，数据中断，连接1，连接2，报警等级(0 黄 1 红 2 无)，轮胎位(bit0 左前，bit1 右前，
 *      bit2 左后，bit3 右后)，胎压保存状态(0 已保存)，左前、右前、左后、右后轮速 x100(各 2)
 * 0xF3 软件版本，LEN n：ASCII，如 T1-170301；后六位数字存为 vissIapVersion
 * 0x6A，LEN 3：05 00 cmd，盒子对 sendMcuCmd 的应答；未绑定时即为匹配成功
 * 0x4F，LEN 6：IAP 包序号(2) 与四个 0，交给 ParseIAPData.parseIapCmd
 */
public class ParseData {
	private static final ParseData INSTANCE = new ParseData();
	/**
	 * Set true by every 0x6A acknowledge; nothing in this class clears it.
	 */
	public boolean returnMCU = false;
	private SharedPreferences preferences;
	private Handler mcuHandler;
	private Handler btIconHandler;
	private CarInfoDataChengeListener homeListener;
	private CarInfoDataChengeListener instrumentListener;
	private CarInfoDataChengeListener mirrorListener;
	private CarInfoDataChengeListener tpmsListener;
	private CarInfoDataChengeListener softWareVersionListener;
	/**
	 * Bytes of an unfinished frame, kept from one parseData call to the next; used only inside the
	 * synchronized parseData.
	 */
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public static ParseData getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		preferences = context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
	}

	public void setConnectContext(Context context) {
		setContext(context);
	}

	public void setMcuhandler(Handler handler) {
		mcuHandler = handler;
	}

	public void setBtIconHandler(Handler handler) {
		btIconHandler = handler;
	}

	public void sethomeDataChangedListener(CarInfoDataChengeListener listener) {
		homeListener = listener;
	}

	public void setInstrumentDataChangedListener(CarInfoDataChengeListener listener) {
		instrumentListener = listener;
	}

	public void setMirrorDataChangedListerer(CarInfoDataChengeListener listener) {
		mirrorListener = listener;
	}

	public void settpmsDataChangedListener(CarInfoDataChengeListener listener) {
		tpmsListener = listener;
	}

	public void setSofeWareVersionListener(CarInfoDataChengeListener listener) {
		softWareVersionListener = listener;
	}

	/**
	 * 收集一次通知的字节，解析其中每一个完整的帧
	 */
	public synchronized void parseData(byte[] data) {
		if (data == null) {
			return;
		}
		// Appends the new bytes and then rescans the whole backlog, so a frame split across
		// notifications is parsed once its last byte arrives.
		buffer.write(data, 0, data.length);
		byte[] bytes = buffer.toByteArray();
		int pos = 0;
		while (pos + 3 <= bytes.length) {
			if ((bytes[pos] & 0xff) != 0x5A || (bytes[pos + 1] & 0xff) != 0xA5) {
				pos++;
				continue;
			}
			int len = bytes[pos + 2] & 0xff;
			// A frame is LEN + 5 bytes: header, LEN, CMD, LEN parameters, CS. A 0xD3 frame with
			// LEN 7 needs 12 bytes, and if fewer are here the scan stops and waits.
			if (pos + len + 5 > bytes.length) {
				break;
			}
			// LEN through the last parameter, LEN + 2 bytes, is both the checksum input and what
			// parseFrame indexes.
			byte[] frame = Arrays.copyOfRange(bytes, pos + 2, pos + len + 4);
			if (UtilityClass.addCheckSum(frame, frame.length) == bytes[pos + len + 4]) {
				parseFrame(frame);
				pos += len + 5;
			} else {
				// On a bad checksum only the header is skipped, so a real frame that starts inside
				// the rejected bytes can still be found.
				pos += 2;
			}
		}
		// Keeps the bytes from pos on; everything before pos, whether parsed or skipped, is
		// dropped.
		buffer.reset();
		buffer.write(bytes, pos, bytes.length - pos);
	}

	/**
	 * frame 为 LEN CMD P1..PLEN
	 */
	private void parseFrame(byte[] frame) {
		CarInfo carInfo = CarInfo.getInstance();
		// Indexes are offset by two from the wire: 0 is LEN, 1 is CMD, and parameter Pn sits at n
		// + 1.
		int len = frame[0] & 0xff;
		switch (frame[1] & 0xff) {
		case 0xD3:
			// Only bits 0 to 3 are read, so sign extension does not matter; 0x0B (1011) marks
			// voltage, rpm and coolant as valid but not oil.
			int valid = frame[8];
			carInfo.setM_instantSpeed(frame[2] & 0xff);
			carInfo.setM_engineSpeed(number(frame, 3, 2));
			// Kept signed, so a raw 0xF6 means -10 ℃.
			carInfo.setM_coolantTemperature(frame[5]);
			// Tenths of a volt: a raw 125 becomes 12.5f.
			carInfo.setM_batteryVoltage((frame[6] & 0xff) / 10f);
			carInfo.setM_residualOil(frame[7] & 0xff);
			carInfo.setM_batteryVoltageAble(valid & 1);
			carInfo.setM_engineSpeedAble((valid >> 1) & 1);
			carInfo.setM_residualOilAble((valid >> 2) & 1);
			carInfo.setM_coolantTemperatureAble((valid >> 3) & 1);
			notifyCarInfo();
			break;
		case 0xD8:
			carInfo.setM_drivingTimeSinceStart(number(frame, 2, 2));
			carInfo.setM_mileageSinceStart(number(frame, 4, 2));
			carInfo.setM_averageSpeedSinceStart(frame[6] & 0xff);
			// Three bytes big-endian: 00 30 39 is 12345.
			carInfo.setM_totalMileage(number(frame, 7, 3));
			carInfo.setM_totalDistanceAble(frame[10]);
			notifyCarInfo();
			break;
		case 0x48:
			// Each of the low four bits flags one tyre; 0x02 flags the right front.
			int tyres = frame[7];
			carInfo.setM_iSupportTpms(frame[2]);
			carInfo.setM_iTpmsDataOn(frame[3]);
			carInfo.setM_iTpmsLink1(frame[4]);
			carInfo.setM_iTpmsLink2(frame[5]);
			carInfo.setM_warnLevel(frame[6]);
			carInfo.setM_leftFrontTP(tyres & 1);
			carInfo.setM_rightFrontTP((tyres >> 1) & 1);
			carInfo.setM_leftRearTP((tyres >> 2) & 1);
			carInfo.setM_rightRearTP((tyres >> 3) & 1);
			carInfo.setM_tirePressureSaveState(frame[8]);
			// Hundredths: 10100 becomes 101.0f.
			carInfo.setM_lfWheelSpeed(number(frame, 9, 2) / 100f);
			carInfo.setM_rfWheelSpeed(number(frame, 11, 2) / 100f);
			carInfo.setM_lrWheelSpeed(number(frame, 13, 2) / 100f);
			carInfo.setM_rrWheelSpeed(number(frame, 15, 2) / 100f);
			notifyCarInfo();
			break;
		case 0xF3:
			String version = new String(frame, 2, len).trim();
			carInfo.setM_sofewareVersion(version);
			// Only a version ending in six digits is stored, so T1-170301 is stored as 170301;
			// otherwise the stored number stays unchanged.
			if (version.length() >= 6 && version.substring(version.length() - 6).matches("\\d{6}")) {
				preferences.edit().putInt("vissIapVersion",
						Integer.parseInt(version.substring(version.length() - 6))).commit();
			}
			// Only this listener hears a version frame; the four CarInfo listeners are not called.
			if (softWareVersionListener != null) {
				softWareVersionListener.onCarInfoDataChangedListener(carInfo);
			}
			break;
		case 0x6A:
			returnMCU = true;
			// state is 1 when the box was already bound, and 2 when this acknowledge is the first
			// to set bondSuccess.
			int state = 1;
			if (!preferences.getBoolean("bondSuccess", false)) {
				preferences.edit().putBoolean("bondSuccess", true).commit();
				state = 2;
			}
			if (mcuHandler != null) {
				mcuHandler.obtainMessage(666, state).sendToTarget();
			}
			if (btIconHandler != null) {
				btIconHandler.sendEmptyMessage(888);
			}
			break;
		case 0x4F:
			// Passes CMD and the parameters, LEN + 1 bytes: for LEN 6 that is 4F, the two-byte
			// packet number and four zeros.
			ParseIAPData.getInstance().parseIapCmd(Arrays.copyOfRange(frame, 1, len + 2), len + 1);
			break;
		// Unknown commands are still consumed by parseData and are otherwise ignored.
		default:
			break;
		}
	}

	/**
	 * Joins count bytes big-endian, each read as unsigned: 08 34 gives 2100.
	 */
	private static int number(byte[] frame, int start, int count) {
		int value = 0;
		for (int i = start; i < start + count; i++) {
			value = (value << 8) | (frame[i] & 0xff);
		}
		return value;
	}

	private void notifyCarInfo() {
		CarInfo carInfo = CarInfo.getInstance();
		// Listeners are called in this fixed order, each with the same CarInfo singleton; unset
		// ones are skipped.
		CarInfoDataChengeListener[] listeners = { homeListener, instrumentListener, mirrorListener, tpmsListener };
		for (CarInfoDataChengeListener listener : listeners) {
			if (listener != null) {
				listener.onCarInfoDataChangedListener(carInfo);
			}
		}
	}
}
