package com.lanvaro.v900.eventbus;

/**
 * 数据获取成功标志
 */
public class SaveEvent {
}
