/*
 * A key of any type, paired with the text shown for it.
 */
package com.qc.support.interfaces;

/**
 * 通用选项：键和显示的文字
 */
public interface IOption {

    Object getKey();

    String getValue();
}
