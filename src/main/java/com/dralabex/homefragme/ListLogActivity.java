package com.dralabex.homefragme;

import com.dralabex.ifragme.BadyStateActivity;

/**
 * 浏览历史：即"我的足迹"，BadyStateActivity 不带 indexclass 时显示的列表
 */
public class ListLogActivity extends BadyStateActivity {
}
