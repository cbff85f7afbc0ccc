/*
 * The letter is one of "A" to "Z" or "#", as SideBar lists them.
 */
package com.allador.ptt.ui.common;

/**
 * Told the letter touched on a SideBar.
 */
public interface LetterSelectListener {
	public void onLetterSelected(String letter);
}
