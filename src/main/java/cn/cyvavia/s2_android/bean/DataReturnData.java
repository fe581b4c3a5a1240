package cn.cyvavia.s2_android.bean;

public class DataReturnData {
}
