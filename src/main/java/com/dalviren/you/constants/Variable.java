package com.dalviren.you.constants;

/**
 * 屏幕属性：与图片选择器共用 {@link com.dalviren.photopicker.variable.Variable} 的同一组字段
 */
public class Variable extends com.dalviren.photopicker.variable.Variable {
}
