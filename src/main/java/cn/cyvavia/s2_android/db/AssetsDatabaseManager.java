package cn.cyvavia.s2_android.db;

public class AssetsDatabaseManager {
}
