package com.lanvaro.v900.eventbus;

/**
 * 数据传送成功标志
 */

public class WriteEvent {
}
