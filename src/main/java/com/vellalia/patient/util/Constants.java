package com.vellalia.patient.util;

/**
 * 常量接口（BaseActivity / BaseFragmentActivity 实现）。
 * 不得声明与 ApiUrl 同名的常量，否则子类中的引用会有歧义。
 */
public interface Constants {
}
