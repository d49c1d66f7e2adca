/*
 * Keeps screen density, width and height as mutable static globals, with defaults of 1, 0 and 0.
 */
package com.dalviren.photopicker.variable;

/**
 * 固定的变量
 */
public class Variable {

	public static float DESITY = 1f;
	//屏幕宽度
	public static int WIDTH = 0;
	//屏幕高度
	public static int HEIGHT = 0;

}
