package com.sytanix.tejianyuan.bean;

/** 与 exam.bean.AnSwerInfo 相同 */
public class AnSwerInfo extends exam.bean.AnSwerInfo {

}
