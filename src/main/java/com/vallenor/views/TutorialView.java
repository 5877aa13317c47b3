/*
 * An empty class with no fields or methods.
 */
package com.vallenor.views;

public class TutorialView {
	
}
