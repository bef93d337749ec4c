/*
 * Minimal holder of an integer status and a text message, both public fields with no methods.
 */
package com.gallafen.panzijia.view;

public class SimpleMessage{
	
	public int status;
	
	public String message;
}
