package com.m95e.dailydeals;

import com.m95e.utils.ApplicationEx;

/**
 * 应用程序真实入口点
 * 
 */
public class MainApplication extends ApplicationEx {
}
