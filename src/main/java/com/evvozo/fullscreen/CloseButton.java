/*
 * Decodes the close-button PNG from this class's own package resources on every call, so each
 * button in AddictiveActivity gets a new Drawable.
 */
package com.evvozo.fullscreen;

import android.graphics.drawable.Drawable;

/**
 * The close button of fullscreen ads and end cards, from the image shipped beside this class.
 */
public class CloseButton
{
	public static Drawable getCloseButton()
	{
		return Drawable.createFromStream(CloseButton.class.getResourceAsStream("close_button.png"), "close_button.png");
	}
}
