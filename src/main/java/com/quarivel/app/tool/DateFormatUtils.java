package com.quarivel.app.tool;

/**
 * Utility for date format.
 *
 * 日期格式化工具类
 */
public class DateFormatUtils {

}
