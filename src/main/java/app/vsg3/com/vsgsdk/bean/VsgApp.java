/*
 * Static fields shared by the whole process; tests set all five before calling any service.
 */
package app.vsg3.com.vsgsdk.bean;

/**
 * 游戏设置的当前游戏及用户信息
 */
public class VsgApp {
    public static String gameID;
    public static String thirdChannelID;
    public static String userName;
    public static String userUID;
    public static String openUID;
}
