/*
 * A GridView with only the XML-inflation constructor, adding no behavior.
 */
package com.vallenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
