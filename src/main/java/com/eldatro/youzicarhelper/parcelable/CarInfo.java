/*
 * Plain holder of car readings, with a getter and setter for every field. getInstance returns one
 * shared object, and the public constructor still allows fresh ones, which InstrumentFragment uses
 * when disconnected. A new object starts with every number at 0, so each Able flag reads as
 * invalid until a setter stores 1. The software version starts as "--".
 */
package com.eldatro.youzicarhelper.parcelable;

/**
 * 车辆数据；...Able 为 1 时对应数值有效
 */
public class CarInfo {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final CarInfo INSTANCE = new CarInfo();

	// 车速 km/h
	private int m_instantSpeed;
	// 发动机转速 rpm
	private int m_engineSpeed;
	/**
	 * 1 when m_engineSpeed holds a reading; InstrumentFragment shows "--" for any other value.
	 */
	private int m_engineSpeedAble;
	// 冷却液温度 ℃
	private int m_coolantTemperature;
	/**
	 * The same rule, where 1 means valid, applies to m_coolantTemperature.
	 */
	private int m_coolantTemperatureAble;
	// 电瓶电压 V
	private float m_batteryVoltage;
	/**
	 * Validity of m_batteryVoltage. Being a float, the voltage prints with a decimal point, e.g.
	 * 12.0 V.
	 */
	private int m_batteryVoltageAble;
	// 剩余油量 %
	private int m_residualOil;
	/**
	 * Validity of m_residualOil, shown on the dashboard with a percent sign.
	 */
	private int m_residualOilAble;
	// 本次行驶时间 min
	private int m_drivingTimeSinceStart;
	// 本次行驶里程 km
	private int m_mileageSinceStart;
	// 本次平均车速 km/h
	private int m_averageSpeedSinceStart;
	// 总里程 km
	private int m_totalMileage;
	/**
	 * Validity flag paired with m_totalMileage, despite the different name.
	 */
	private int m_totalDistanceAble;
	// 胎压
	private int m_iSupportTpms;
	private int m_iTpmsDataOn;
	private int m_iTpmsLink1;
	private int m_iTpmsLink2;
	// 0 黄色 1 红色 2 无
	private int m_warnLevel;
	/**
	 * Four tire pressure values, one per wheel, stored as whole numbers with no validity flag of
	 * their own.
	 */
	private int m_leftFrontTP;
	private int m_rightFrontTP;
	private int m_leftRearTP;
	private int m_rightRearTP;
	// 0 已保存
	private int m_tirePressureSaveState;
	// 轮速
	private float m_lfWheelSpeed;
	/**
	 * Wheel speeds are floats, unlike m_instantSpeed, which is a whole number.
	 */
	private float m_rfWheelSpeed;
	private float m_lrWheelSpeed;
	private float m_rrWheelSpeed;
	// 盒子软件版本
	private String m_sofewareVersion = "--";

	/**
	 * Returns the same object on every call, so a value written through its setters is seen by
	 * every holder.
	 */
	public static CarInfo getInstance() {
		return INSTANCE;
	}

	public int getM_instantSpeed() {
		return m_instantSpeed;
	}

	/**
	 * Speed has no Able flag, so nothing here marks it invalid; InstrumentFragment uses the
	 * connection state instead.
	 */
	public void setM_instantSpeed(int m_instantSpeed) {
		this.m_instantSpeed = m_instantSpeed;
	}

	public int getM_engineSpeed() {
		return m_engineSpeed;
	}

	public void setM_engineSpeed(int m_engineSpeed) {
		this.m_engineSpeed = m_engineSpeed;
	}

	public int getM_engineSpeedAble() {
		return m_engineSpeedAble;
	}

	/**
	 * Store 1 for a valid reading; any other number reads as invalid on the instrument page.
	 */
	public void setM_engineSpeedAble(int m_engineSpeedAble) {
		this.m_engineSpeedAble = m_engineSpeedAble;
	}

	public int getM_coolantTemperature() {
		return m_coolantTemperature;
	}

	public void setM_coolantTemperature(int m_coolantTemperature) {
		this.m_coolantTemperature = m_coolantTemperature;
	}

	public int getM_coolantTemperatureAble() {
		return m_coolantTemperatureAble;
	}

	public void setM_coolantTemperatureAble(int m_coolantTemperatureAble) {
		this.m_coolantTemperatureAble = m_coolantTemperatureAble;
	}

	public float getM_batteryVoltage() {
		return m_batteryVoltage;
	}

	/**
	 * Stored as given: no setter in this class checks ranges or rounds values.
	 */
	public void setM_batteryVoltage(float m_batteryVoltage) {
		this.m_batteryVoltage = m_batteryVoltage;
	}

	public int getM_batteryVoltageAble() {
		return m_batteryVoltageAble;
	}

	public void setM_batteryVoltageAble(int m_batteryVoltageAble) {
		this.m_batteryVoltageAble = m_batteryVoltageAble;
	}

	public int getM_residualOil() {
		return m_residualOil;
	}

	public void setM_residualOil(int m_residualOil) {
		this.m_residualOil = m_residualOil;
	}

	public int getM_residualOilAble() {
		return m_residualOilAble;
	}

	public void setM_residualOilAble(int m_residualOilAble) {
		this.m_residualOilAble = m_residualOilAble;
	}

	public int getM_drivingTimeSinceStart() {
		return m_drivingTimeSinceStart;
	}

	public void setM_drivingTimeSinceStart(int m_drivingTimeSinceStart) {
		this.m_drivingTimeSinceStart = m_drivingTimeSinceStart;
	}

	public int getM_mileageSinceStart() {
		return m_mileageSinceStart;
	}

	public void setM_mileageSinceStart(int m_mileageSinceStart) {
		this.m_mileageSinceStart = m_mileageSinceStart;
	}

	public int getM_averageSpeedSinceStart() {
		return m_averageSpeedSinceStart;
	}

	public void setM_averageSpeedSinceStart(int m_averageSpeedSinceStart) {
		this.m_averageSpeedSinceStart = m_averageSpeedSinceStart;
	}

	public int getM_totalMileage() {
		return m_totalMileage;
	}

	public void setM_totalMileage(int m_totalMileage) {
		this.m_totalMileage = m_totalMileage;
	}

	public int getM_totalDistanceAble() {
		return m_totalDistanceAble;
	}

	public void setM_totalDistanceAble(int m_totalDistanceAble) {
		this.m_totalDistanceAble = m_totalDistanceAble;
	}

	public int getM_iSupportTpms() {
		return m_iSupportTpms;
	}

	public void setM_iSupportTpms(int m_iSupportTpms) {
		this.m_iSupportTpms = m_iSupportTpms;
	}

	public int getM_iTpmsDataOn() {
		return m_iTpmsDataOn;
	}

	public void setM_iTpmsDataOn(int m_iTpmsDataOn) {
		this.m_iTpmsDataOn = m_iTpmsDataOn;
	}

	public int getM_iTpmsLink1() {
		return m_iTpmsLink1;
	}

	public void setM_iTpmsLink1(int m_iTpmsLink1) {
		this.m_iTpmsLink1 = m_iTpmsLink1;
	}

	public int getM_iTpmsLink2() {
		return m_iTpmsLink2;
	}

	public void setM_iTpmsLink2(int m_iTpmsLink2) {
		this.m_iTpmsLink2 = m_iTpmsLink2;
	}

	public int getM_warnLevel() {
		return m_warnLevel;
	}

	/**
	 * Stored unchecked, so values other than the three listed in the field comment are kept as
	 * given.
	 */
	public void setM_warnLevel(int m_warnLevel) {
		this.m_warnLevel = m_warnLevel;
	}

	public int getM_leftFrontTP() {
		return m_leftFrontTP;
	}

	public void setM_leftFrontTP(int m_leftFrontTP) {
		this.m_leftFrontTP = m_leftFrontTP;
	}

	public int getM_rightFrontTP() {
		return m_rightFrontTP;
	}

	public void setM_rightFrontTP(int m_rightFrontTP) {
		this.m_rightFrontTP = m_rightFrontTP;
	}

	public int getM_leftRearTP() {
		return m_leftRearTP;
	}

	public void setM_leftRearTP(int m_leftRearTP) {
		this.m_leftRearTP = m_leftRearTP;
	}

	public int getM_rightRearTP() {
		return m_rightRearTP;
	}

	public void setM_rightRearTP(int m_rightRearTP) {
		this.m_rightRearTP = m_rightRearTP;
	}

	public int getM_tirePressureSaveState() {
		return m_tirePressureSaveState;
	}

	public void setM_tirePressureSaveState(int m_tirePressureSaveState) {
		this.m_tirePressureSaveState = m_tirePressureSaveState;
	}

	public float getM_lfWheelSpeed() {
		return m_lfWheelSpeed;
	}

	public void setM_lfWheelSpeed(float m_lfWheelSpeed) {
		this.m_lfWheelSpeed = m_lfWheelSpeed;
	}

	public float getM_rfWheelSpeed() {
		return m_rfWheelSpeed;
	}

	public void setM_rfWheelSpeed(float m_rfWheelSpeed) {
		this.m_rfWheelSpeed = m_rfWheelSpeed;
	}

	public float getM_lrWheelSpeed() {
		return m_lrWheelSpeed;
	}

	public void setM_lrWheelSpeed(float m_lrWheelSpeed) {
		this.m_lrWheelSpeed = m_lrWheelSpeed;
	}

	public float getM_rrWheelSpeed() {
		return m_rrWheelSpeed;
	}

	public void setM_rrWheelSpeed(float m_rrWheelSpeed) {
		this.m_rrWheelSpeed = m_rrWheelSpeed;
	}

	public String getM_sofewareVersion() {
		return m_sofewareVersion;
	}

	/**
	 * Null is accepted and replaces the "--" default.
	 */
	public void setM_sofewareVersion(String m_sofewareVersion) {
		this.m_sofewareVersion = m_sofewareVersion;
	}

}
