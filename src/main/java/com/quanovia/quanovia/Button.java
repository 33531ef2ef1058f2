/*
 * Copies the type, text, link and go_to fields of a server DialogButton into a plain object.
 */
package com.quanovia.quanovia;

import com.quanovia.quanovia.data.model.api.responses.DialogButton;

class Button {
	public String type;
	public String text;
	public String link;
	public Integer go_to;
	
	public Button(DialogButton dbutton) {
		type = dbutton.type;
		text = dbutton.text;
		link = dbutton.link;
		go_to = dbutton.go_to;
	}
}
