/*
 * Holds one SMS pay package's settings and counters as plain fields with final getters and
 * setters. RmsUtil fills and reads it in a fixed field order. The string fields start as empty
 * strings, so a new object, or one read back with only its version, returns non-null text.
 */
package com.dorrevik.j2me.smspack.util;

public class SMSPackInfoVO {
	/**
	 * RmsUtil compares this with the caller's version to decide whether the other fields are
	 * stored and read.
	 */
	private int version = 0;
	private String feeCode = "";
	private String feeContent = "";
	private String reminder = "";
	private int countdown;
	private int price;
	private String freeCode = "";
	private String freeContent = "";

	/**
	 * Flag, count and timestamp are saved by RmsUtil but are left out of toString.
	 */
	private boolean flag;
	private int count = 0;
	private long timestamp;

	public final int getCountdown() {
		return this.countdown;
	}

	public final String getFeeContent() {
		return this.feeContent;
	}

	public final String getFeeCode() {
		return this.feeCode;
	}

	public final int getPrice() {
		return this.price;
	}

	public final String getFreeContent() {
		return this.freeContent;
	}

	public final String getFreeCode() {
		return this.freeCode;
	}

	public final String getReminder() {
		return this.reminder;
	}

	public final void setFreeCode(String fc) {
		this.freeCode = fc;
	}

	public final void setFreeContent(String fc) {
		this.freeContent = fc;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public final void setFeeCode(String fc) {
		this.feeCode = fc;
	}

	public final void setFeeContent(String fc) {
		this.feeContent = fc;
	}

	public final void setCountdown(int cd) {
		this.countdown = cd;
	}

	public final void setReminder(String rmd) {
		this.reminder = rmd;
	}

	public final boolean getFlag() {
		return flag;
	}

	public final void setFlag(boolean flag) {
		this.flag = flag;
	}

	public final int getVersion() {
		return version;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Builds a labelled, multi-line summary of the free and fee codes and contents, the countdown,
	 * price and reminder, and ends with a blank line.
	 */
	public String toString() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("M\u00E3 s\u1ED1 mi\u1EC5n ph\u00ED:").append(this.freeCode).append("\n");
		sbf.append("N\u1ED9i dung mi\u1EC5n ph\u00ED:").append(this.freeContent).append("\n");
		sbf.append("M\u00E3 s\u1ED1 thu ph\u00ED:").append(this.feeCode).append("\n");
		sbf.append("N\u1ED9i dung thu ph\u00ED:").append(this.feeContent).append("\n");
		sbf.append("Thu ph\u00ED con \u0111\u1EBFm:").append(this.countdown).append("\n");
		sbf.append("\u0110\u01A1n gi\u00E1 thu ph\u00ED:").append(this.price).append("\n");
		sbf.append("Thu ph\u00ED nh\u1EAFc nh\u1EDF:").append(this.reminder).append("\n\n");
		return sbf.toString();
	}

}
