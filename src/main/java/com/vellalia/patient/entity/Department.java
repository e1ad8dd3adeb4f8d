/*
 * Holds a department as a tree node: id, pid, name, alias, translation and icon url strings, a
 * list of child departments and an optional decoded icon Bitmap. Nesting comes from child; pid is
 * stored as given, and nothing here links it to a parent.
 */
package com.vellalia.patient.entity;

import android.graphics.Bitmap;

import java.util.List;

public class Department {

	private String id;
	private String pid;
	private String name;
	private String alias;
	private String translation;
	private String iocUrl;
	/**
	 * Null until set; the list is held by reference, not copied.
	 */
	private List<Department> child;
	/**
	 * A decoded icon kept in memory next to the URL string; null until a caller sets it.
	 */
	private Bitmap icoBitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getIocUrl() {
		return iocUrl;
	}

	public void setIocUrl(String iocUrl) {
		this.iocUrl = iocUrl;
	}

	public List<Department> getChild() {
		return child;
	}

	public void setChild(List<Department> child) {
		this.child = child;
	}

	public Bitmap getIcoBitmap() {
		return icoBitmap;
	}

	public void setIcoBitmap(Bitmap icoBitmap) {
		this.icoBitmap = icoBitmap;
	}
}
