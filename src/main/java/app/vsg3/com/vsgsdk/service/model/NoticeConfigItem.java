/*
 * Per-item notice settings: level bounds are open by default and preOpTime starts at -1.
 */
package app.vsg3.com.vsgsdk.service.model;

/**
 * 通知配置项: 不限等级、无重试间隔时可随时通知
 */
public class NoticeConfigItem {
    public String url;
    public int minLevel = 0;
    public int maxLevel = Integer.MAX_VALUE;
    public long retryTime = 0;
    public long preOpTime = -1;
}
