package com.dalsato.mobile_shared.model.networkStats;

import java.io.Serializable;

/**
 * One running process: pid, parent pid, uid and name; deleted marks a process that has gone since
 * the last collection.
 */
public class ProcessData implements Serializable {

	private static final long serialVersionUID = 2195745005452386315L;

	private int pid;
	private int ppid;
	private int uid;
	private String name;
	private long timestamp;
	private boolean deleted;

	public ProcessData() {

	}

	public int getPid() {
		return pid;
	}

	public int getPpid() {
		return ppid;
	}

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Names the process by pid, parent, uid and name only, so the same process gives the same text
	 * in every collection.
	 */
	@Override
	public String toString() {
		return "ProcessData{pid=" + pid + ", ppid=" + ppid + ", uid=" + uid + ", name='" + name + "'}";
	}
}
