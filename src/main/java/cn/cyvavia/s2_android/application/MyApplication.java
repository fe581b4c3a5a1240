package cn.cyvavia.s2_android.application;

public class MyApplication extends android.app.Application {
}
