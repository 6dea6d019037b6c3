package com.heytap.statistics.helper;

/**
 * 防止外部构造对象
 */
class InitToken {
}
