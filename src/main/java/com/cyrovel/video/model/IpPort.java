package com.cyrovel.video.model;

/**
 * 线路的 ip 与端口
 */
public class IpPort {
}
