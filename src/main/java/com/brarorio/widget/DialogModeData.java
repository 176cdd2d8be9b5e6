/*
 * Holds the settings for a dialog: button labels, a title, text content, a content resource id and
 * a type code. Each has a plain getter and setter with no checks. The button array is stored and
 * returned as the same reference, so changes made to it after setting show through.
 */
package com.brarorio.widget;

public class DialogModeData {
	private String[] dialog_btn;
	private int dialog_content_id;
	private int dialog_type;
	private String dialog_title;
	private String dialog_content;
	
	public String[] getDialog_btn() {
		return dialog_btn;
	}
	public void setDialog_btn(String[] dialog_btn) {
		this.dialog_btn = dialog_btn;
	}
	public int getDialog_content_id() {
		return dialog_content_id;
	}
	public void setDialog_content_id(int dialog_content_id) {
		this.dialog_content_id = dialog_content_id;
	}
	public int getDialog_type() {
		return dialog_type;
	}
	public void setDialog_type(int dialog_type) {
		this.dialog_type = dialog_type;
	}
	public String getDialog_title() {
		return dialog_title;
	}
	public void setDialog_title(String dialog_title) {
		this.dialog_title = dialog_title;
	}
	public String getDialog_content() {
		return dialog_content;
	}
	public void setDialog_content(String dialog_content) {
		this.dialog_content = dialog_content;
	}
	
}
