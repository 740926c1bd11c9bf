package com.quarivel.app.app;

/**
 * 常用提示
 */
public class Prompt {
}
