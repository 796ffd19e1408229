package com.dalsato.mobile_shared.model.networkStats;

import java.io.Serializable;
import java.util.Date;

/**
 * One file of a device listing: full name, permissions string, owner, group, size, modification
 * time, and the time of the collection it belongs to.
 */
public class FileData implements Serializable {

	private static final long serialVersionUID = -5385040307468373547L;

	private String name;
	private String permissions;
	private String owner;
	private String group;
	private long size;
	private Date dateTime;
	private long timestamp;

	public FileData() {

	}

	public FileData(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
