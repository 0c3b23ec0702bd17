/*
 * One row of the playtime table: id is _id, state is column s, and the other fields match
 * starttime, elapsetime, startcount and suspendtime. id has a setter only.
 */
package com.belrerel.ad;

public class PlayTime {
	private long startTime;
	private long elapseTime;
	private int startCount;
	private long suspendTime;
	
	private long id;
	
	/**
	 * Starts null, so a PlayTime inserted without a state leaves column s empty.
	 */
	private String state = null;

	public long getStartTime() {
		return startTime;
	}

	public void setStartCount(int startCount) {
		this.startCount = startCount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getElapseTime() {
		return elapseTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getStartCount() {
		return startCount;
	}

	public void setElapseTime(long elapseTime) {
		this.elapseTime = elapseTime;
	}

	public long getSuspendTime() {
		return suspendTime;
	}

	public void setSuspendTime(long suspendTime) {
		this.suspendTime = suspendTime;
	}

	public String getState() {
		return state;
	}
	
	
	
}
