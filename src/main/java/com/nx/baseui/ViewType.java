package com.nx.baseui;

/**
 * Lists the kinds of widget a view item can be, from text views to lines.
 */
public enum ViewType {
    	TEXT_VIEW,
    	EDIT_TEXT,
    	BUTTON,
    	CHECK_BOX,
    	RADIIO_GROUP,
    	SPINNER, 
    	IMAGE_VIEW, 
    	WEB_VIEW,
    	LINE}
