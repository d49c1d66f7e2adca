/*
 * Holds one flag; hasNetwork stays false until a sender sets it.
 */
package com.dalviren.you.event;

public class NetworkChangeEvent {
	public boolean hasNetwork;
}
