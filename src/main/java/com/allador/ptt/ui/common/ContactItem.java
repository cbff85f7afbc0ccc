/*
 * Holds a name and phone and works out a sort letter once in the constructor, from the name's
 * pinyin.
 */
package com.allador.ptt.ui.common;

/**
 * A phone contact, or with no phone the section entry of a letter.
 */
public class ContactItem {
	private final String name;
	private final String phone;
	private final String sortLetter;

	public ContactItem(String name, String phone) {
		this.name = name;
		this.phone = phone;
		String pinyin = name == null ? "" : PinyinConverter.getInstance().toPinyin(name);
		// E.g. a name spelled zhangsan gives "Z"; a name starting "3com" gives "3", which fails
		// the A–Z test and becomes "#", as do null and empty names.
		String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
		sortLetter = first.matches("[A-Z]") ? first : "#";
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public boolean isSection() {
		return phone == null;
	}
}
