/*
 * Mutable bean with no logic; every field starts null until set. MemberSorter reads sortLetters,
 * so it must hold at least one character before the list is sorted.
 */
package com.allador.ptt.ui.common;

/**
 * One row of the contacts page: lid is the user id, state the friend state ("0" friend, "1" the
 * other has not confirmed, "2" I have not), remark the prompt and sortLetters the catalog letter.
 */
public class MemberItem {
	private String name;
	private String lid;
	private String state;
	private String remark;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
